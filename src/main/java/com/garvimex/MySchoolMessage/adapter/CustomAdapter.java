/*
 * Turns a list of row maps into hu_phone_list rows showing a picture, a type icon, title, join
 * count, comment count and a date label that appears only on the first row of each run of equal
 * "i" values. The same "i" comparison drives the pinned header. onScroll passes the first visible
 * position to PinnedHeaderListView. getPinnedHeaderState and configurePinnedHeader then report,
 * from the rows at and after a position, whether a group ends there and what text it carries. The
 * list is kept by reference, and setFlagBusy turns off image loading in getView while it is set.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CustomAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter{
	/** Remember our context so we can use it when constructing views. */
	private Context mContext;
	private List<Map<String, Object>> list;
	private ViewHolder viewHolder;
	private ImageLoader mImageLoader;//异步加载图片
	private LayoutInflater mLayoutInflater;
	/**
	 * Stores the caller's list itself, not a copy, so rows always read its current contents.
	 */
	public CustomAdapter(Context pContext, ArrayList<Map<String, Object>> data) {
		mContext = pContext;
		list = data;
		mImageLoader = new ImageLoader(mContext);
		mLayoutInflater = LayoutInflater.from(mContext);

	}

	
	static class ViewHolder {
		TextView t_title;
		TextView tjoin;
		TextView hu_phone_list_text_date;
		ImageView iv;
		ImageView hu_phone_list_leixing;
		TextView hu_pinglun_sum;
	}

	/**
	 * Every row map needs non-null "uri", "type", "join", "title" and "commentNums" values, and
	 * "i" wherever a date label shows, since each is read with toString or equals without a null
	 * check.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolader;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.hu_phone_list, null);
			viewHolader = new ViewHolder();
			viewHolader.iv = (ImageView) convertView
					.findViewById(R.id.hu_phone_show_image);
			viewHolader.tjoin = (TextView) convertView
					.findViewById(R.id.hu_phone_show_join);
			viewHolader.t_title = (TextView) convertView
					.findViewById(R.id.hu_phone_show_title);
			viewHolader.hu_phone_list_text_date = (TextView) convertView
					.findViewById(R.id.hu_phone_list_text_date);
			viewHolader.hu_phone_list_leixing = (ImageView) convertView
					.findViewById(R.id.hu_phone_list_leixing);
			viewHolader.hu_pinglun_sum = (TextView) convertView
					.findViewById(R.id.hu_phone_show_pinlun);
			convertView.setTag(viewHolader);
		} else {
			viewHolader = (ViewHolder) convertView.getTag();
		}
		
		// Clearing first keeps a recycled row from showing the previous row's picture while the
		// new one loads, or at all while mBusy is set.
		viewHolader.iv.setImageBitmap(null);
		if (!mBusy) {
			mImageLoader.DisplayImage(list.get(position).get("uri").toString()
					, viewHolader.iv, false, 6);
		} 
		// Type codes "1" to "6" each pick one icon; any other value leaves the icon view as it
		// was.
		if (list.get(position).get("type").equals("1")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_jiangzuo);
		} else if (list.get(position).get("type").equals("2")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_juhui);
		} else if (list.get(position).get("type").equals("3")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_yanchu);
		} else if (list.get(position).get("type").equals("4")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_saishi);
		} else if (list.get(position).get("type").equals("5")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_gongyi);
		} else if (list.get(position).get("type").equals("6")) {
			viewHolader.hu_phone_list_leixing
					.setImageResource(R.drawable.shouye_qita);
		}
		// Row 0 always shows its date; later rows show it only when needTitle finds a different
		// "i" above, so the label works as a group heading.
		if(needTitle(position)){
			System.out.println(String.valueOf(position) + list.get(position).get("i"));
			viewHolader.hu_phone_list_text_date.setText(list.get(position).get("i")
					.toString());
			viewHolader.hu_phone_list_text_date.setVisibility(View.VISIBLE);
		}else{
			viewHolader.hu_phone_list_text_date.setVisibility(View.GONE);
		}
		
		viewHolader.tjoin.setText(list.get(position).get("join").toString());
		viewHolader.t_title.setText(list.get(position).get("title").toString());
		viewHolader.hu_pinglun_sum.setText(list.get(position).get("commentNums")
				.toString());
		
		return convertView;
	}

	public int getCount() {
		// A null list counts as empty, so the pinned header and needTitle checks see no rows
		// instead of failing.
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Positions at or past the end give null, which needTitle and isMove treat as no
		// neighbour; for example, isMove on the last row asks for the row after it and gets null.
		return (list != null && position < getCount()) ? list.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Only a PinnedHeaderListView is told about scrolling; other list types are ignored.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
		}

	}
	/**
	 * Returns 0 for an empty list or a negative position, 2 when isMove finds that the next row
	 * starts another group, and otherwise 1. Example: with "i" values A, A, B, position 1 gives 2
	 * and position 0 gives 1.
	 */
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0) {
			return 0;
		}

		return isMove(position) ? 2 : 1;

	}

	public void configurePinnedHeader(View headerView, int position, int alpaha) {
		// The "i" value is read as a String, so it must be stored as one; a null or empty value
		// leaves the header text unchanged.
		String headerValue = ((Map<String, String>) getItem(position))
				.get("i");
		if (!TextUtils.isEmpty(headerValue)) {
			TextView headerTextView = (TextView) headerView
					.findViewById(R.id.header);
			headerTextView.setText(headerValue);
		}
	}
	
	/**
	 * Example: "i" values A, A, B give true at positions 0 and 2 and false at 1. A missing
	 * neighbour or a null title on either row gives false.
	 */
	private boolean needTitle(int position){
		if(position == 0){
			return true;
		}
		
		if (position < 0) {
			return false;
		}

		// position is at least 1 here, so position - 1 is a valid index.
		Map<String, String> currentEntity = (Map<String, String>) getItem(position);
		Map<String, String> previousEntity = (Map<String, String>) getItem(position - 1);

		if (null == currentEntity || null == previousEntity) {
			return false;
		}
		
		String currentTitle = currentEntity.get("i");
		String previousTitle = previousEntity.get("i");
          
		if (null == previousTitle || null == currentTitle) {
			return false;
		}

		return !currentTitle.equals(previousTitle);
	}
	
	private boolean mBusy = false;
	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}

	/**
	 * True only when this row and the next both exist, both have a non-null "i", and the two
	 * differ.
	 */
	private boolean isMove(int position) {
		boolean result = false;
		Map<String, String> currentEntity = (Map<String, String>) getItem(position);
		Map<String, String> nextEntity = (Map<String, String>) getItem(position + 1);

		if (currentEntity == null || nextEntity == null) {
			return result;
		}

		String currentTitle = currentEntity.get("i");
		String nextTitle = nextEntity.get("i");

		if (currentTitle != null && nextTitle != null) {
			if (!currentTitle.equals(nextTitle)) {
				result = true;
			}
		}

		return result;
	}
}
