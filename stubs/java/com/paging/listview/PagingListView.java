/*
 * Stand-in for the PagingListView library's list (com.paging.listview.PagingListView), which no
 * registry here serves. It pages as the app uses it: at the end of the list it asks its
 * Pagingable for the next page and shows a loading footer until onFinishLoading.
 */
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * 分页列表：滚动到底部时通过Pagingable加载下一页，加载期间底部显示“正在加载”
 */
public class PagingListView extends ListView {

	public interface Pagingable {
		void onLoadMoreItems();
	}

	private boolean isLoading;
	private boolean hasMoreItems;
	private Pagingable pagingableListener;
	private LinearLayout loadingView;

	public PagingListView(Context context) {
		super(context);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setPagingableListener(Pagingable pagingableListener) {
		this.pagingableListener = pagingableListener;
	}

	/**
	 * 没有更多数据时去掉底部的加载提示
	 */
	public void setHasMoreItems(boolean hasMoreItems) {
		this.hasMoreItems = hasMoreItems;
		if (!hasMoreItems) {
			removeFooterView(loadingView);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(loadingView, null, false);
		}
	}

	/**
	 * 一页加载结束时调用（必须调用），newItems追加到适配器
	 */
	@SuppressWarnings("unchecked")
	public void onFinishLoading(boolean hasMoreItems, List<? extends Object> newItems) {
		setHasMoreItems(hasMoreItems);
		isLoading = false;
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (newItems != null && adapter instanceof PagingBaseAdapter) {
			((PagingBaseAdapter<Object>) adapter).addMoreItems((List<Object>) newItems);
		}
	}

	public void init() {
		isLoading = false;
		if (loadingView == null) {
			// The footer is built in code here, a small progress bar and fixed text, where the
			// library inflates its own loading layout.
			loadingView = new LinearLayout(getContext());
			loadingView.setGravity(Gravity.CENTER);
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			loadingView.setPadding(padding, padding, padding, padding);
			loadingView.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
			TextView textView = new TextView(getContext());
			textView.setText("正在加载……");
			textView.setPadding(padding, 0, 0, 0);
			loadingView.addView(textView);
			setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 只在已有数据、滚动到最后一行时加载下一页
					int itemCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
					if (!isLoading && hasMoreItems && pagingableListener != null && itemCount > 0
							&& firstVisibleItem + visibleItemCount >= totalItemCount) {
						isLoading = true;
						pagingableListener.onLoadMoreItems();
					}
				}
			});
		}
		if (getFooterViewsCount() == 0) {
			addFooterView(loadingView, null, false);
		}
	}
}
