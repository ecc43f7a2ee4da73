/*
 * One node of a tree kept as a flat list: it links to its parent through parentId, carries its
 * depth in level and records in expanded whether its children are shown.
 */
package com.lordelia.shqzyfw.android.bean;

/**
 * 基层党组织信息
 *
 */
public class SyncGridBean {
	public String id;// 编号
	public String name;// 内容
	public boolean hasParent;// 是否有父亲
	public boolean hasChild;// 是否有孩子
	public String parentId;// 父标签编号
	/**
	 * TreeViewAdapter indents the row icon by level * 25 pixels, so level 2 gives 50.
	 */
	public int level;// 标签等级
	/**
	 * Only affects the icon when hasChild is true; leaf rows ignore it.
	 */
	public boolean expanded;

	public SyncGridBean(String id, String name, boolean hasParent, boolean hasChild, String parentId, int level,
                        boolean expanded) {
        this.id = id;
        this.name = name;
        this.hasParent = hasParent;
        this.hasChild = hasChild;
        this.parentId = parentId;
        this.level = level;
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return "SyncGridBean [id=" + id + ", name=" + name + ", hasParent=" + hasParent + ", hasChild=" + hasChild
                + ", parentId=" + parentId + ", level=" + level + ", expanded=" + expanded + "]";
    }
}
