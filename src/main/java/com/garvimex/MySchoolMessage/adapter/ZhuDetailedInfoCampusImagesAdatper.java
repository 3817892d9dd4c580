/*
 * Supplies one ImageView per campus image path. getView ignores convertView and builds a new view
 * on each call, so no holder state carries over between rows.
 */
package com.garvimex.MySchoolMessage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.refuse.ImageLoader;

public class ZhuDetailedInfoCampusImagesAdatper extends BaseAdapter {
	Context mContext;
	String[] images; // 图片路径：完整网址或服务器上的相对路径

	private ImageLoader loader; // 图片加载器;

	public ZhuDetailedInfoCampusImagesAdatper(Context context, String[] images) {
		mContext = context;
		this.images = images;
		this.loader = new ImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return this.images.length;
	}

	@Override
	public Object getItem(int position) {
		return images[position];
	}

	@Override
	public long getItemId(int position) { 
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = new ImageView(mContext);
		// Any path that contains "http" anywhere is treated as a full address and loaded as it is.
		// All other paths get the image-server prefix, so "a/b.jpg" becomes the prefix followed by
		// a/b.jpg.
		if(this.images[position].contains("http")){
			this.loader.DisplayImage(images[position], iv, false, 1); // 外网
		}
		else{// 相对路径，加上图片服务器地址
			this.loader.DisplayImage("http://www.campus-pics.example/"+images[position], iv, false, 6);
		}
		// The cell size comes from the campuswidth and campusheight string resources, which are
		// parsed on every call. Both must hold plain integers, or parseInt throws
		// NumberFormatException.
		int width = Integer.parseInt(mContext.getResources().getString(
				R.string.campuswidth));
		int height = Integer.parseInt(mContext.getResources().getString(
				R.string.campusheight));
		AbsListView.LayoutParams lParams = new AbsListView.LayoutParams(width,
				height);
		iv.setLayoutParams(lParams);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return iv;
	}

}
