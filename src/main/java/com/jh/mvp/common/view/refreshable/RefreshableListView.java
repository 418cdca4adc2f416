/*
 * A pull-to-refresh layout around a plain ListView.
 */
package com.jh.mvp.common.view.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class RefreshableListView extends PullToRefreshBase<ListView> {
	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		// An empty list is always ready; otherwise the first item must be shown with its row not
		// scrolled above the top padding.
		return list.getChildCount() == 0
				|| list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}
}
