/*
 * A ListView that shows a tree of SyncGridBean nodes as flat rows. initData stores every node,
 * resets the expanded flags and shows only the nodes without a parent. A click on a node that has
 * children either inserts its direct children right after it or removes every deeper row that
 * follows it. The adapter reads currentElements, which this class changes in place before
 * notifying the adapter. So initData must run first to supply that adapter.
 */
package com.lordelia.shqzyfw.android.gridtree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordelia.shqzyfw.android.bean.SyncGridBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表：显示当前展开的节点，点击一行展开或收起它的子节点
 */
public class TreeView extends ListView implements AdapterView.OnItemClickListener {
	/**
	 * 当前显示的节点，适配器直接使用这个列表
	 */
	public List<SyncGridBean> currentElements = new ArrayList<SyncGridBean>();
	/**
	 * Every node, searched for children each time a node is expanded.
	 */
	private List<SyncGridBean> allElements = new ArrayList<SyncGridBean>();
	private TreeViewAdapter treeViewAdapter;

	public interface RightLevelItemClickListener {
		void OnRightLevelItemClick(int position);
	}

	public TreeView(Context context) {
		super(context);
		setOnItemClickListener(this);
	}

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	/**
	 * 全部节点，开始只显示没有父节点的一级节点
	 */
	public void initData(Context context, List<SyncGridBean> elements, TreeViewAdapter adapter) {
		allElements = elements;
		treeViewAdapter = adapter;
		currentElements.clear();
		for (SyncGridBean element : elements) {
			// Reset so the flags match the freshly collapsed view.
			element.expanded = false;
			if (!element.hasParent) {
				currentElements.add(element);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SyncGridBean element = currentElements.get(position);
		if (!element.hasChild) {
			return;
		}
		if (element.expanded) {
			// 收起：去掉后面所有更深层级的节点
			element.expanded = false;
			// Descendants always sit right after their ancestor, so removal stops at the first row
			// at the same or a shallower level. E.g. A(0), B(1), C(2), D(0): collapsing A removes
			// B and C and stops at D. Their flags are cleared, so expanding A again shows only B.
			while (position + 1 < currentElements.size() && currentElements.get(position + 1).level > element.level) {
				SyncGridBean child = currentElements.remove(position + 1);
				child.expanded = false;
			}
		} else {
			// 展开：把直接子节点插到它的后面
			element.expanded = true;
			int i = position + 1;
			// Only direct children are added, in the order of allElements; grandchildren wait for
			// their own parent to be expanded.
			for (SyncGridBean child : allElements) {
				if (element.id.equals(child.parentId)) {
					currentElements.add(i++, child);
				}
			}
		}
		treeViewAdapter.notifyDataSetChanged();
	}
}
