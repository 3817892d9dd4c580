/*
 * Renders participant rows from maps of objects into the zhu_last_joined_layout_item layout. Each
 * row shows a round avatar, a nickname, an action text and a shortened entry time. The ViewHolder
 * is kept in the row's tag and looked up again when a row is recycled.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.view.CircularImage;

import java.util.List;
import java.util.Map;

public class Zhu_CanjiazheAdapter extends BaseAdapter {
	Context mContext;
	List<Map<String, Object>> mList;
	LayoutInflater inflater;
	private ImageLoader loadaer;

	public Zhu_CanjiazheAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
		inflater = LayoutInflater.from(context);
		loadaer = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertview == null) {
			viewholder = new ViewHolder();
			convertview = inflater.inflate(
					R.layout.zhu_last_joined_layout_item, null);
			viewholder.pic = (CircularImage) convertview
					.findViewById(R.id.canyuzhe_pic);
			viewholder.name = (TextView) convertview.findViewById(R.id.minger);
			viewholder.canyu = (TextView) convertview.findViewById(R.id.baoming);
			viewholder.hu_canyu_time=(TextView) convertview.findViewById(R.id.hu_canyu_time);
			convertview.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertview.getTag();
		}
		// Clears the old avatar first. An image value containing "http" is used as a full address;
		// any other value is appended to the image-server prefix.
		viewholder.pic.setImageBitmap(null);
		if(mList.get(position).get("image").toString().contains("http")){
			this.loadaer.DisplayImage(mList.get(position).get("image").toString(), viewholder.pic, false, 3);
		}
		else{
			this.loadaer.DisplayImage("http://www.campus-pics.example/"+mList.get(position).get("image"), viewholder.pic, false, 3);
		}
		// nickname and action are cast to String, so they must be stored as strings; any other
		// object type throws ClassCastException.
		viewholder.name.setText((String) mList.get(position).get("nickname"));
		viewholder.canyu.setText((String) mList.get(position).get("action"));
		String s=mList.get(position).get("enterTime").toString();
		// Drops the year and the seconds. For a value shaped yyyy-MM-dd HH:mm:ss, the first '-' is
		// at index 4 and the last at index 7, so indices 5 to 9 give MM-dd. The hu_kongge string
		// follows, then indices 10 to 15 give the space plus HH:mm. A value with no ':' throws,
		// because the end index becomes -1.
		String ss=s.substring(s.indexOf("-")+1, s.lastIndexOf("-")+3)+mContext.getResources().getString(R.string.hu_kongge)+s.subSequence(s.lastIndexOf("-")+3, s.lastIndexOf(":"));
		viewholder.hu_canyu_time.setText(ss);
		return convertview;
	}

	class ViewHolder {
		CircularImage pic;
		TextView name;
		TextView canyu;
		TextView hu_canyu_time;
	}

}
