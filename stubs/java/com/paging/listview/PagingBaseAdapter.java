/*
 * Stand-in for the PagingListView library's adapter (com.paging.listview.PagingBaseAdapter), which
 * no registry here serves.
 */
package com.paging.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的适配器，PagingListView每加载一页就追加到items
 */
public abstract class PagingBaseAdapter<T> extends BaseAdapter {
	protected List<T> items = new ArrayList<T>();
	protected LayoutInflater mInflater;

	public PagingBaseAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addMoreItems(List<T> newItems) {
		items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void removeAllItems() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
