package org.taptwo.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.activity.ZhuDetailedInfoActivity;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;
import com.garvimex.MySchoolMessage.util.XiaoXiaoNote;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.util.List;
import java.util.Map;

/**
 * Feeds an image carousel that looks endless: each requested position wraps onto the list with
 * position % list.size(). The constructor copies the "bitmap" values of the first five maps only.
 * When the network check passes, getView shows that cached bitmap, so items past the fifth show no
 * image. Otherwise it decodes b_<index>.png from the XiaoXiaoNote.BAO directory. Tapping an image
 * opens ZhuDetailedInfoActivity with that item's "id".
 */
public class ViewFlowAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	List<Map<String, Object>> list;
	Object[] bitmaps;
	Context context;
	
	private Bitmap b;
	
	public ViewFlowAdapter( final Context context, List<Map<String, Object>> list) {
		// The array is sized to the whole list, but only the first five slots are filled, so the
		// others stay null.
		bitmaps = new Object[list.size()];
		this.mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );
		this.list = list;
		this.context = context;
		mImageLoader = new ImageLoader(context);
		for (int i=0; i<list.size(); i++) {
			if (i < 5) {
				bitmaps[i] = list.get(i).get("bitmap");
			}
		}
	}
	
	public int getCount() {
		// Reports an effectively endless count so the flow keeps scrolling; every index is wrapped
		// with position % list.size() to map back to a real item. An empty list has no items.
		return list.size() == 0 ? 0 : Integer.MAX_VALUE;
	}
	
	/**
	 * Returns the raw position, not the map, so callers must wrap it themselves.
	 */
	public Object getItem( int position) {
		return position;
	}
	
	public long getItemId( int position) {
		return position;
	}
	
	/**
	 * The inflated row keeps its ImageView in a ViewHolder tag, so a recycled convertView skips
	 * findViewById.
	 */
	public View getView( final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder viewHoler;
		if (convertView == null) {
			viewHoler = new ViewHolder();
			convertView = mInflater.inflate(R.layout.viewflow_image_item, null);
			viewHoler.iv = (ImageView)convertView.findViewById(R.id.imgView);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = ( ViewHolder )convertView.getTag();
		}
		// reset on every bind so recycled views open the item currently shown
		viewHoler.iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context,ZhuDetailedInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// With three items, position 7 maps to index 1, so that map's "id" is sent.
				intent.putExtra("id", list.get(position%list.size()).get("id").toString());
				context.startActivity(intent);
			}
		});

		// b is a shared field, so it is cleared to keep an earlier bind's bitmap off this view.
		b = null;
		viewHoler.iv.setImageBitmap(null);
			
		if (XiaoXiaoUtil.checkNet(context)) {
			if (list.size()!=0) {
				b = (Bitmap)bitmaps[position%list.size()];
			}
		} else {
			try {
				 // With three items, position 7 reads b_1.png; if the file is missing, decodeFile
				 // yields null and the view stays empty.
				 b = BitmapFactory.decodeFile(XiaoXiaoNote.BAO+"/b_" + position%list.size()+ ".png");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		viewHoler.iv.setImageBitmap(b);
		System.out.println(list.size()+"=="+position);
		return convertView;
	
	}
	
	private ImageLoader mImageLoader;
	
	private class ViewHolder {
		ImageView iv;
		
	}
}
