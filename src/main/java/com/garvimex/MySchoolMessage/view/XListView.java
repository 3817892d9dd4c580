/*
 * Adds pull-to-refresh and load-more to PinnedHeaderListView through a hand-built header and
 * footer whose size follows the finger. onTouchEvent tracks vertical movement. At the top it grows
 * the header container's height; at the bottom, when load-more is enabled, it grows the footer
 * content's bottom margin. Each grows by the drag divided by OFFSET_RADIO. On release the header
 * either opens at full height and refreshes or snaps shut, and the footer margin resets and may
 * start a load. mPullRefreshing and mPullLoading block repeats until the owner calls stopRefresh
 * or stopLoadMore.
 */
package com.garvimex.MySchoolMessage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新, 上拉(或点击底部)加载更多的 ListView.
 * 构造时加入自己的一个列表头 (第一个, 平时高度为0) 和一个列表尾;
 * 下拉超过列表头的高度后松开 → onRefresh, 上拉超过 PULL_LOAD_MORE_DELTA 后松开或点击列表尾 → onLoadMore.
 * 加载完后由使用者调用 stopRefresh / stopLoadMore.
 */
public class XListView extends PinnedHeaderListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RADIO = 1.8f; // 拖动距离与列表头/尾变化的比例
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉多少(dp)松开后加载更多
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	/**
	 * -1 marks that no gesture is in progress; the next event then seeds it, so that event's delta
	 * is zero.
	 */
	private float mLastY = -1;
	private float density;

	// 列表头
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Fixed height of the header content; pulling the container past it arms a refresh.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 列表尾
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Must be read before the first dp() call on the next line.
		density = context.getResources().getDisplayMetrics().density;
		mHeaderViewHeight = dp(60);

		// 列表头: 外层的高度随下拉变化, 内容固定高度靠底部
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.BOTTOM);
		// The container starts at height 0, so the header takes no space until dragged. Its bottom
		// gravity keeps the fixed-height content anchored at the bottom, so it is revealed from
		// below as the container grows.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		mHeaderContainer.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderViewHeight));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		headerContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(dp(10), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		texts.addView(mHeaderHint);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextSize(12);
		texts.addView(mHeaderTime);
		headerContent.addView(texts);
		// Added before any adapter, so this header sits at list position 0; onTouchEvent relies on
		// that through getFirstVisiblePosition() == 0.
		addHeaderView(mHeaderView);

		// 列表尾: 点击加载更多, 点击不会作为列表项的点击传出去
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setPadding(0, dp(10), 0, dp(10));
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(dp(10), 0, 0, 0);
		mFooterContent.addView(mFooterHint);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added with isSelectable false; taps on it reach its click listener or the
		// performItemClick override below.
		addFooterView(mFooterView, null, false);
		// Load-more starts disabled, which hides the footer content until the owner enables it.
		setPullLoadEnable(false);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, and adding 0.5 before
		// truncating gives 28.
		return (int) (value * density + 0.5f);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 是否可以加载更多 (显示列表尾) */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears mPullLoading, so a load that never got stopLoadMore no longer
			// blocks the next one.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/** 刷新完成 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// Collapsing the container to 0 hides the header until the next pull.
			setHeaderVisibleHeight(0);
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 列表头上显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新: " + time);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// A tap on the footer row starts a load instead of reaching the item click listener.
		if (view == mFooterView) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	private void startLoadMore() {
		// Refuses a second load while one runs, and any load while disabled; the listener is
		// optional.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Holds the header open at full content height for as long as the refresh runs.
		setHeaderVisibleHeight(mHeaderViewHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0 because an upward drag subtracts from the height.
		lp.height = height < 0 ? 0 : height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			mHeaderHint.setText("正在刷新...");
		} else if (state == STATE_READY) {
			mHeaderHint.setText("松开刷新数据");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0 because a downward drag at the bottom subtracts from the margin.
		lp.bottomMargin = margin < 0 ? 0 : margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			mFooterHint.setText("正在加载...");
		} else if (state == STATE_READY) {
			mFooterHint.setText("松开载入更多");
		} else {
			mFooterHint.setText("查看更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// After a reset, the current event seeds mLastY, so its delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen y is used so that scrolling the list itself does not move the reference
			// point.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The top branch also applies while the header is partly open and the finger moves up,
			// so pushing back shrinks the header.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉
				if (!mPullRefreshing) {
					// Example: a 90px downward move adds 90/1.8 = 50px of header. While a refresh
					// runs, the height is left alone.
					setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
					setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
				}
				// Keeps the list on its first row so the drag opens the header instead of
				// scrolling.
				setSelection(0);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在底部上拉
				setFooterBottomMargin(getFooterBottomMargin() + (int) (-deltaY / OFFSET_RADIO));
				// The margin still tracks the finger during a load; only the hint text stays as it
				// is.
				if (!mPullLoading) {
					setFooterState(getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		// Every other action, including up and cancel, ends the gesture and settles the header and
		// footer.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				// On release, a header taller than its content starts a refresh; a shorter one
				// snaps shut.
				if (getHeaderVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (getFooterBottomMargin() > 0) {
				// Decided before the margin is cleared on the next line, because the check reads
				// that margin.
				boolean load = getFooterBottomMargin() > dp(PULL_LOAD_MORE_DELTA);
				setFooterBottomMargin(0);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Every event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}
}
