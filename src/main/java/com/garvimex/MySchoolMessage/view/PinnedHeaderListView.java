/*
 * Paints a section header over a ListView using a private TextView that is never added as a child.
 * The list measures and lays it out alongside itself and draws it after the rows in dispatchDraw.
 * On every layout, and on each call to the public controlPinnedHeader, the adapter's state for the
 * first visible row decides the header's placement. It is hidden, sits at the top, or is shifted
 * up and faded as the next group's first row reaches it. All of this works only when the adapter
 * implements PinnedHeaderAdapter; otherwise the list draws no header.
 */
package com.garvimex.MySchoolMessage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;

/**
 * 分组的 ListView: 顶部固定显示第一个可见行所在组的标题 (TextView R.id.header),
 * 下一组到来时把它推上去. 标题内容由 adapter (PinnedHeaderAdapter) 决定,
 * adapter 在滚动时调用 controlPinnedHeader(firstVisibleItem).
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		/** 0 不显示, 1 固定在顶部, 2 正被下一组推上去 */
		int getPinnedHeaderState(int position);

		/**
		 * alpha is MAX_ALPHA while the header is fully shown and shrinks toward 0 as the header is
		 * pushed out.
		 */
		void configurePinnedHeader(View headerView, int position, int alpha);
	}

	private static final int MAX_ALPHA = 255;
	private PinnedHeaderAdapter mAdapter;
	private ListAdapter mListAdapter;
	private TextView mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
		initHeader(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		mHeaderView = new TextView(context);
		mHeaderView.setId(R.id.header);
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		mHeaderView.setPadding(pad * 2, pad, pad * 2, pad);
		mHeaderView.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		mHeaderView.setTextColor(Color.DKGRAY);
		mHeaderView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mListAdapter = adapter;
		// A plain adapter leaves mAdapter null, which makes controlPinnedHeader return at once.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
		mHeaderViewVisible = false;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The header is not a child, so it has to be measured by hand here; its height drives the
		// push-up offset.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderViewWidth = mHeaderView.getMeasuredWidth();
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
		// Re-evaluates the header after every layout, so it matches the rows even before any
		// scroll happens.
		controlPinnedHeader(getFirstVisiblePosition());
	}

	/** position: 第一个可见行在列表中的位置 (含列表头) */
	public void controlPinnedHeader(int position) {
		if (mAdapter == null) {
			return;
		}
		// The adapter counts only its own rows, so list header views such as XListView's refresh
		// header are subtracted. A position past the adapter's end, such as the footer, gives
		// state 0 and hides the header.
		int pos = position - getHeaderViewsCount();
		int state = pos < mListAdapter.getCount() ? mAdapter.getPinnedHeaderState(pos) : 0;
		switch (state) {
		case 1:
			mAdapter.configurePinnedHeader(mHeaderView, pos, MAX_ALPHA);
			// Lays the header out again only when an earlier push left it offset.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderViewVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			if (first == null) {
				mHeaderViewVisible = false;
				break;
			}
			int bottom = first.getBottom();
			int y = 0;
			int alpha = MAX_ALPHA;
			// The push applies only once the first row's bottom is above the header's height.
			// Example: with a 40px header and a first-row bottom of 30px, y = -10 and alpha =
			// 255*30/40 = 191.
			if (bottom < mHeaderViewHeight) {
				y = bottom - mHeaderViewHeight;
				alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, pos, alpha);
			mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
			mHeaderViewVisible = true;
			break;
		default:
			mHeaderViewVisible = false;
			break;
		}
		// The header is painted in dispatchDraw, so a redraw is needed after any change to it.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// Drawn after the rows so it lies on top, at the offset set by the last layout call.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
