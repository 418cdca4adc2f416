/*
 * Stacks a hidden progress bar above a child view built by the subclass and turns a downward drag
 * from the child's top into a refresh request. onInterceptTouchEvent watches the gestures that
 * reach the child and takes a gesture over once the finger has moved down more than the touch
 * slop; onTouchEvent then shows the indicator during the drag and calls the listener on release.
 * The caller shows a refresh with setRefreshing and ends it with onRefreshComplete, and while
 * refreshing no drag counts.
 */
package com.jh.mvp.common.view.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A layout that holds a refreshable view under a progress indicator. A downward drag that starts
 * while the view is scrolled to its top calls onPullDownToRefresh when it is released.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final ProgressBar mIndicator;
	private final T mRefreshableView;
	/**
	 * Distance in pixels a finger must move before the motion counts as a drag.
	 */
	private final int mTouchSlop;
	/** No drag refreshes until a mode is set. */
	private Mode mMode;
	private OnRefreshListener2<T> mListener;
	/** Whether the indicator shows while the drag is made, before the refresh starts. */
	private boolean mShowIndicator = true;
	private boolean mRefreshing;
	private float mStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mIndicator = new ProgressBar(context);
		mIndicator.setVisibility(GONE);
		addView(mIndicator, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Called from this constructor, so a subclass's own fields are not yet set when it runs.
		mRefreshableView = createRefreshableView(context);
		// Zero height with weight 1 lets the child take all the space left under the indicator.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	/** True while the refreshable view shows its first row at the top. */
	protected abstract boolean isReadyForPullDown();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void setShowIndicator(boolean showIndicator) {
		mShowIndicator = showIndicator;
	}

	public void setRefreshing() {
		mRefreshing = true;
		mIndicator.setVisibility(VISIBLE);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mIndicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Remembers where the gesture started; the down event itself still goes to the child.
			mStartY = event.getY();
		}
		// For example, with a slop of 16 px, a move 20 px below the down point while the list is
		// at its top is taken from the child.
		return event.getAction() == MotionEvent.ACTION_MOVE && isPullingDown(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = event.getY();
			// Returning false at a scrolled position means no further events of this gesture
			// arrive here.
			return isReadyForPullDown();
		case MotionEvent.ACTION_MOVE:
			if (mShowIndicator && isPullingDown(event)) {
				mIndicator.setVisibility(VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			// This class neither starts nor ends the refresh; the listener must call setRefreshing
			// and later onRefreshComplete.
			if (isPullingDown(event) && mListener != null) {
				mListener.onPullDownToRefresh(this);
			} else if (!mRefreshing) {
				mIndicator.setVisibility(GONE);
			}
			return true;
		default:
			return false;
		}
	}

	private boolean isPullingDown(MotionEvent event) {
		// No mode, a refresh in progress or a child away from its top each rule the drag out.
		return mMode == Mode.PULL_DOWN_TO_REFRESH && !mRefreshing && isReadyForPullDown()
				&& event.getY() - mStartY > mTouchSlop;
	}
}
