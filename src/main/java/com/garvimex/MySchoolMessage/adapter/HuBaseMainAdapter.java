/*
 * Fills hu_phone_list rows from a list of maps with a type icon, title, join count and a date
 * label. When showImages is set, it also shows a picture loaded through its own ImageLoader. The
 * date label is written on every row but made visible only where the "i" value differs from the
 * row above. It neither clears the picture before reuse nor shows a comment count.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Adapter for the main list; showImages decides whether row images are loaded at all.
 */
public class HuBaseMainAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> list;
	boolean showImages;
	private ImageLoader mImageLoader;//异步加载图片

	public HuBaseMainAdapter(Context context, List<Map<String, Object>> list,
			boolean showImages) {
		this.context = context;
		this.list = list;
		mImageLoader = new ImageLoader(context);
		this.showImages = showImages;
	}

	/**
	 * The list must not be null; there is no empty fallback.
	 */
	public int getCount() {
		return list.size();
	}
	
	/**
	 * Hands out the adapter's own loader, so callers act on the same instance that serves the
	 * rows.
	 */
	public ImageLoader getImageLoader() {
		return this.mImageLoader;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Set through setFlagBusy and read only in getView.
	 */
	private boolean mBusy = false;
	public void setFlagBusy(boolean busy) {
		mBusy = busy;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolader;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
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
			convertView.setTag(viewHolader);
		} else {
			viewHolader = (ViewHolder) convertView.getTag();
		}
		// With showImages off, no load is started and the picture view keeps whatever bitmap it
		// last had.
		if (showImages) {
			// Both branches make the same call, so the busy flag does not change what loads here.
			if (!mBusy) {
				mImageLoader.DisplayImage(list.get(position).get("uri")
						.toString(), viewHolader.iv, false, 1);
			} else {
				mImageLoader.DisplayImage(list.get(position).get("uri")
						.toString(), viewHolader.iv, false, 1);
			}
		} 
		// Codes "1" to "6" each select one icon; other values leave the icon unchanged.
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
		viewHolader.hu_phone_list_text_date.setText(list.get(position).get("i")
				.toString());
		
		// a date header shows only where the row above has another date
		if (position==0) {
			viewHolader.hu_phone_list_text_date.setVisibility(View.VISIBLE);
		}
		else if (position>0) {
			// The previous row's "i" must be non-null. equals then compares this row's stored
			// value with that text, so both need to be Strings. Example: "i" values A, A, B give
			// visible, hidden, visible.
			String text=list.get(position - 1).get("i").toString();
			if (list.get(position).get("i").equals(text)) {
				viewHolader.hu_phone_list_text_date.setVisibility(View.GONE);
			}
			else {
				viewHolader.hu_phone_list_text_date.setVisibility(View.VISIBLE);
			}
		}            

		viewHolader.tjoin.setText(list.get(position).get("join").toString());
		viewHolader.t_title.setText(list.get(position).get("title").toString());
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView t_title;
		TextView tjoin;
		TextView hu_phone_list_text_date;
		ImageView iv;
		ImageView hu_phone_list_leixing;
	}

}
