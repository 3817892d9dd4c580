/*
 * Starts the push service and two location clients when the app process starts, and turns location
 * fixes into in-app broadcasts. Each client's listener formats a fix as text and passes it to its
 * own broadcast method, so receivers can tell the two sources apart by action. The fields are
 * public so other code can configure and start the clients. A shared vibrator buzzes whenever a
 * geofence notification fires.
 */
package com.garvimex.MySchoolMessage.app;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;

public class XiaoXiaoApplication extends Application {

	/**
	 * First location set: fixes from this client go through MyLocationListener3 to logMsg's
	 * action.
	 */
	public LocationClient mLocationClient;
	private MyLocationListener3 mMyLocationListener;
	public Vibrator mVibrator;
	public GeofenceClient mGeofenceClient;
	public NotifyLister mNotifyLister;
	
    /**
     * Second location set, routed through MyLocationListener4 to logMsg2's action.
     */
    public LocationClient mLocationClient2;
	private MyLocationListener4 mMyLocationListener2;
	private Vibrator mVibrator2;
	private GeofenceClient mGeofenceClient2;
	private NotifyLister mNotifyLister2;
	
	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(true); 	//开启日志
        JPushInterface.init(this);     		// 初始化 JPush
		// Asks JPush to keep only the latest single notification shown for this app.
		JPushInterface.setLatestNotifactionNumber(XiaoXiaoApplication.this, 1);
		
		/***
		 * 初始化定位sdk，建议在Application中创建
		 */
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener3();
		// Without this registration, fixes from the client would never reach onReceiveLocation.
		mLocationClient.registerLocationListener(mMyLocationListener);
		mGeofenceClient = new GeofenceClient(this);
		mNotifyLister = new NotifyLister();
		// NotifyLister reads this field, so it must be set before any geofence notification
		// arrives.
		mVibrator =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		
		
		/***
		 * 初始化定位sdk，建议在Application中创建
		 */
		mLocationClient2 = new LocationClient(this);
		mMyLocationListener2 = new MyLocationListener4();
		mLocationClient2.registerLocationListener(mMyLocationListener2);
		mGeofenceClient2 = new GeofenceClient(this);
		mNotifyLister2 = new NotifyLister();
		mVibrator2 =(Vibrator)getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
		
		

	}
	
	//发送广播
	public void logMsg(String str){
		 try{
			// This action differs from logMsg2's only by the trailing digit, and that difference
			// is what separates the two location streams.
			Intent i = new Intent("com.garvimex.HuMeInfoActivityJinW456");
			i.putExtra("mData", str);
			i.setPackage(getPackageName()); // 位置只发给本应用
			this.sendBroadcast(i);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	}
	
	public void logMsg2(String str){
		 try{
			Intent i = new Intent("com.garvimex.HuMeInfoActivityJinW4567");
			i.putExtra("mData", str);
			i.setPackage(getPackageName()); // 位置只发给本应用
			this.sendBroadcast(i);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	}
	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener3 implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are dropped silently, so nothing is broadcast.
			if (location != null) {
				// For example, latitude 31.2 and longitude 121.5 give
				// "latitude:31.2#lontitude:121.5". Receivers must split on '#' and ':' and use
				// that exact spelling.
				StringBuffer sb = new StringBuffer();
				sb.append("latitude:");
				sb.append(location.getLatitude());
    	    	sb.append("#lontitude:");
    	    	sb.append(location.getLongitude());
    	    	logMsg(sb.toString());
				  
			}
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	/**
	 * Uses the same text format as MyLocationListener3 but sends through logMsg2.
	 */
	public class MyLocationListener4 implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				StringBuffer sb = new StringBuffer();
    	    	sb.append("latitude:");
    	    	sb.append(location.getLatitude());
    	    	sb.append("#lontitude:");
    	    	sb.append(location.getLongitude());
				logMsg2(sb.toString());
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	public class NotifyLister extends BDNotifyListener {
		@Override
		public void onNotify(BDLocation mlocation, float distance) {
			// Vibrates for 1000 ms and ignores the distance. Every NotifyLister instance uses the
			// outer mVibrator.
			mVibrator.vibrate(1000);
		}
	}
	
}
