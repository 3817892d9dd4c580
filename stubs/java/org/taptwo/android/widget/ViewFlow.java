/*
 * Stand-in for the ViewFlow widget of the outside "android-viewflow" library
 * (org.taptwo.android.widget.ViewFlow), which no registry serves. A small working version with what
 * the app calls: it shows one item of its adapter at a time (the app's ViewFlowAdapter, whose count is
 * effectively endless and which wraps the position itself), flips to the next item every time span
 * while its auto-flow timer runs (one timer at most; paused while the view is detached from its
 * window, resumed when it is attached again), and tells its ViewSwitchListener of every switch.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * This stub extends FrameLayout and holds one child, unlike the android-viewflow ViewFlow, which
 * is an AdapterView and also switches items when swiped; here nothing reacts to touch.
 */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrentPosition;
	private View mCurrentView;
	private long mTimeSpan = 3000;
	private boolean mAutoFlow;
	private ViewSwitchListener mViewSwitchListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFlip = new Runnable() {
		@Override
		public void run() {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				return;
			}
			int next = mCurrentPosition + 1;
			if (next >= mAdapter.getCount()) {
				next = 0;
			}
			setSelection(next);
		}
	};

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mCurrentPosition = 0;
		show(0);
	}

	/**
	 * How many views to keep ready on each side of the shown one. This version builds only the
	 * shown view and reuses it for the next item, so it keeps none.
	 */
	public void setmSideBuffer(int sideBuffer) {
	}

	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
		if (mAutoFlow) {
			schedule();
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	/** Shows the item at position and tells the listener; a running timer starts a new span. */
	public void setSelection(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		show(position);
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(mCurrentView, mCurrentPosition);
		}
		if (mAutoFlow) {
			schedule();
		}
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		schedule();
	}

	public void stopAutoFlowTimer() {
		mAutoFlow = false;
		mHandler.removeCallbacks(mFlip);
	}

	private void schedule() {
		mHandler.removeCallbacks(mFlip);
		if (isAttachedToWindow()) {
			mHandler.postDelayed(mFlip, mTimeSpan);
		}
	}

	private void show(int position) {
		mCurrentPosition = position;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			removeAllViews();
			mCurrentView = null;
			return;
		}
		View view = mAdapter.getView(position, mCurrentView, this);
		if (view != mCurrentView) {
			removeAllViews();
			addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mCurrentView = view;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			schedule();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mFlip);
	}
}
