/*
 * Shows one image full screen. The "path" extra is downloaded on a worker thread, and the result
 * is passed to handler, which draws the image on the main thread or shows a failure toast and a
 * fallback image. The progress dialog is dismissed after either outcome, and a tap anywhere on the
 * root view clears the image and closes the screen.
 */
package com.garvimex.MySchoolMessage.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvimex.MySchoolMessage.R;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

public class ImageViewShowActivity extends Activity {

	private ImageView imageView;
	private String path;
	private ProgressDialog progressDialog;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view=getLayoutInflater().inflate(R.layout.hu_image_show, null);
		setContentView(view);
		
		path = getIntent().getStringExtra("path");
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("加载中..");
		progressDialog.show();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Paths containing "http" are fetched as given; all others are taken as relative
				// to the site root.
				if (path.contains("http")) {
					bitmap=XiaoXiaoUtil.getHttpBitmap(path);
				}else{
					bitmap=XiaoXiaoUtil.getHttpBitmap("http://www.campus-app.example/"+path);
				}
				if (bitmap==null) {
					Message msg=new Message();
					msg.arg1=2;
					handler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.arg1=1;
					msg.obj = bitmap;
					handler.sendMessage(msg);
				}
			}
		}).start();
		// This is assigned after the thread starts, but it still comes before any handler use: the
		// handler's messages are processed on the main thread only after onCreate returns.
		imageView = (ImageView) findViewById(R.id.hu_imageview_show);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imageView.setImageBitmap(null);
				finish();
			}
		});
		
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				imageView.setImageBitmap((Bitmap) msg.obj);
				break;
			default:
				Toast.makeText(ImageViewShowActivity.this, "加载失败", 500).show();
				imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.hu_jiazai_erreo));
				break;
			}
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
		};
	};
}
