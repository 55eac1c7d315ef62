/*
 * A ListView with a footer row of a progress bar and text, which asks for more data by calling
 * OnMoreListener.toAddMore when scrolling stops with the last row in view. A caller wraps each
 * load in onMoreStart and onMoreComplete. isStop stays true in between, so further scroll stops do
 * not start duplicate requests. lessThanPage and setNoMore take the footer away once nothing
 * further should load.
 */
package com.zaldario.reading.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldario.reading.R;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private int lastItem;
	private int firstItemIndex;
	private LinearLayout bottomView;
	private ProgressBar bprogressBar;
	private TextView bottomText;
	private OnMoreListener moreListener;
	private boolean isStop;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		inflater = LayoutInflater.from(context);
		bottomView = (LinearLayout) inflater.inflate(R.layout.bottom, null);
		bprogressBar = (ProgressBar) bottomView
				.findViewById(R.id.bottom_progressBar);
		bottomText = (TextView) bottomView.findViewById(R.id.bottom_text);
		// Passing false makes the footer unselectable, so tapping it does nothing.
		addFooterView(bottomView, null, false);

		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visibleCount,
			int totalCount) {
		firstItemIndex = first;
		// Index of the last visible row. For example, first 5 with 4 visible gives 5 + 4 - 1 = 8.
		lastItem = first + visibleCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// After addFooterView the adapter returned here includes the footer in its count, so this
		// matches when the footer row itself is visible.
		if (lastItem == view.getAdapter().getCount() - 1
				&& state == OnScrollListener.SCROLL_STATE_IDLE && !isStop) {
			if (moreListener != null) {
				moreListener.toAddMore();
			}
		}
	}

	public void setOnMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	public void onMoreStart() {
		// Set here and cleared in onMoreComplete, which keeps one load in flight at a time.
		isStop = true;
		bottomText.setVisibility(View.GONE);
		bprogressBar.setVisibility(View.VISIBLE);
	}

	public void onMoreComplete() {
		isStop = false;
		bottomText.setVisibility(View.VISIBLE);
		bprogressBar.setVisibility(View.GONE);
	}

	public interface OnMoreListener {
		void toAddMore();
	}

	/**
	 * Stops paging when less is at least page. For example, less 20 with page 20 stops, while less
	 * 12 with page 20 keeps the footer.
	 */
	public void lessThanPage(int less, int page) {
		if (less > page || less == page) {
			isStop = true;
			removeFooterView(bottomView);
		}
	}

	public void setNoMore() {
		// getCount includes the footer while it is attached, so this removes it only when the list
		// has at least one row.
		if (getCount() != 0) {
			removeFooterView(bottomView);
		}
	}
}
