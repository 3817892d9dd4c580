/*
 * Network and validation helpers for registration and login. doGet and postFile each start a new
 * thread with their own HttpClient and report through RequestListener_zhu on that thread.
 * uploadPic blocks the calling thread and uses the shared client from getHttpClient. isEmail and
 * isPassWord check formats with regexes, and showAlertDailog clears the stored login and opens the
 * login screen.
 */
package com.garvimex.MySchoolMessage.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvimex.MySchoolMessage.activity.Hu_LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 针对注册以及登陆业务逻辑处理
 * 
 */
public class Zhu_Util {
	/**
	 * zhu定义请求网络结果的接口回调
	 */
	public interface RequestListener_zhu {
		public void onSuccess(String result);// 如果正确的回调走到这里来

		/**
		 * Receives either the HTTP status code as text or a failure message.
		 */
		public void onError(String printMe);// 如果错误的回调走到这里来
	}
	
	
	/***
	 * 利用get发送请求
	 * 
	 * @param url
	 *            请求的地址
	 * @param listener
	 *            网络请求的状态
	 */
	public static void doGet(final String url, final RequestListener_zhu listener) {
		// Callbacks run on this background thread, so callers must move any UI work to the main
		// thread themselves, for example through a Handler.
		new Thread(new Runnable() {
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpRequest = new HttpGet(url);
				try {
					HttpResponse httpResponse = httpclient.execute(httpRequest);
					// Any status other than 200 is passed as text, e.g. "404".
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String strResult = EntityUtils.toString(httpResponse
								.getEntity());
						listener.onSuccess(strResult);
					} else {
						listener.onError(httpResponse.getStatusLine()
								.getStatusCode()
								+ "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					listener.onError("连接服务器失败");
				} finally {
					httpclient.getConnectionManager().shutdown(); // 每次请求新建的客户端, 用完关闭连接
				}
			};
		}).start();
	}
	/**
	 * Created lazily by getHttpClient; only uploadPic uses it, while doGet and postFile each
	 * create their own client.
	 */
	private static HttpClient mtHttpClient;
	/***
	 * 利用post的方式
	 * 
	 * @param file
	 *            传递的文件
	 * @param url
	 *            发送的地址
	 * @param sex
	 *            传递过来的性别
	 * @param email
	 *            传递过来的邮件
	 * @param password
	 *            传递过来的密码
	 * @param nickname
	 *            传递过来的昵称
	 */
	public static void postFile(final File file, final String url, final String sex,
			final String email, final String password, final String nickname,
			final RequestListener_zhu listener) {
		new Thread(new Runnable() {

			public void run() {
				FileBody bin = null;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				// With no file, the "avatar" part is left out of the request.
				if (file != null) {
					bin = new FileBody(file);
				}
				try {
					StringBody zhunafeng_sex = new StringBody(sex);
					// Email and nickname are URL-encoded before sending (a space becomes "+"); sex
					// and password are sent as they are.
					StringBody zhunafeng_email = new StringBody(
							URLEncoder.encode(email));
					StringBody zhunafeng_pasword = new StringBody(password);
					StringBody zhunafeng_nickname = new StringBody(URLEncoder.encode(nickname));
					MultipartEntity reqEntity = new MultipartEntity(
							HttpMultipartMode.BROWSER_COMPATIBLE);
					reqEntity.addPart("sex", zhunafeng_sex);
					reqEntity.addPart("email", zhunafeng_email);
					reqEntity.addPart("password", zhunafeng_pasword);
					reqEntity.addPart("nickname", zhunafeng_nickname);
					if (bin != null) { // 没有选头像时不传这一项
						reqEntity.addPart("avatar", bin);
					}
					httppost.setEntity(reqEntity);
					httppost.setHeader("Accept",
							"image/gif, image/jpeg, image/pjpeg, image/pjpeg");
					httppost.setHeader("Content-Type",
							reqEntity.getContentType().getValue()); // 带上分隔符 boundary
					HttpResponse response = httpclient.execute(httppost);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity resEntity = response.getEntity();
						// A 200 response with no entity calls neither callback.
						if (resEntity != null) {
							listener.onSuccess(EntityUtils.toString(resEntity));
						}
					} else {
						listener.onError(response.getStatusLine()
								.getStatusCode() + "");
					}
				} catch (Exception e) {
					// Any exception, including building the parts, is reported through onError
					// with the exception text appended.
					e.printStackTrace();
					listener.onError("连接服务器失\ufffd?--" + e.toString());
				}
			};
		}).start();
	}

	
	/**利用正则表达式匹配是邮件格式
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {  
		String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";    
		Pattern p = Pattern.compile(emailRegex);     
		Matcher m = p.matcher(email);       
		return m.matches();
	}  
	/**
	 * 利用正则表达式匹配是否密码
	 */
	public static boolean isPassWord(String pasword){
		// matches() needs the whole string to fit, so "abc123" passes, while "abc12" (too short)
		// and "abc_123" (underscore) fail.
		String passwordRegex="[a-zA-Z0-9]{6,12}";
		Pattern p=Pattern.compile(passwordRegex);
		Matcher m=p.matcher(pasword);
		return m.matches();
	}
	/**
	 * Runs synchronously on the caller's thread and always sends an avatar part. A filepath that
	 * names no existing file makes FilePart throw, and that is reported through onError.
	 */
	public static void uploadPic(String uri, String sex, String ema,
			String pas, String nick, String filepath,final RequestListener_zhu listener) {
		HttpPost postMethod = new HttpPost(uri);
		try {
			FilePart fp = new FilePart("avatar", new File(filepath));
			Part[] parts = {
					new StringPart("sex", sex),
					new StringPart("email", ema),
					new StringPart("password", pas),
					new StringPart("nickname", nick),
					fp
			};
			MultipartRequestEntity mre = new MultipartRequestEntity(parts,
					new HttpMethodParams());
			ByteArrayOutputStream out = new ByteArrayOutputStream(); // 两个库的实体不通用: 写成字节再发送
			// The whole multipart body, avatar included, is buffered in memory before sending.
			mre.writeRequest(out);
			ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
			// The content type carries the multipart boundary; without it the receiver cannot
			// split the parts.
			entity.setContentType(mre.getContentType());
			postMethod.setEntity(entity);
			HttpClient client = getHttpClient();

			// 发送请求
			HttpResponse respose = client.execute(postMethod);
			if (respose.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(respose
						.getEntity());
				listener.onSuccess(strResult);
			} else {
				listener.onError(respose.getStatusLine()
						.getStatusCode()
						+ "");
			}
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError("连接服务器失\ufffd?" + e.toString());
		}
	}

	/**
	 * synchronized, so concurrent first calls build only one client. Timeouts: 5 s to get a pooled
	 * connection, 5 s to connect, 10 s to read.
	 */
	public static synchronized HttpClient getHttpClient() {

		if (null == mtHttpClient) {
			HttpParams params = new BasicHttpParams();
			// 设置一些基本参数
			ConnManagerParams.setTimeout(params, 5000);
			HttpConnectionParams.setConnectionTimeout(params, 5000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			// 设置我们的HttpClient支持HTTP和HTTPS两种模式
			SchemeRegistry scheneRegistry = new SchemeRegistry();
			scheneRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			scheneRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			// 使用线程安全的连接管理来创建HttpClient
			ClientConnectionManager meManager = new ThreadSafeClientConnManager(
					params, scheneRegistry);
			mtHttpClient = new DefaultHttpClient(meManager, params);
		}
		return mtHttpClient;
	}
	/**
	 * The context both shows the dialog and starts the login activity. Confirming wipes every key
	 * in the "wo" preferences (the login data read elsewhere, such as id and SchoolId), finishes
	 * each non-null activity in XiaoXiaoUtil.list_close, then opens Hu_LoginActivity. Cancel only
	 * dismisses the dialog.
	 */
	public static void showAlertDailog(final Context context){
		
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("提示:");
		builder.setMessage("您需要登录才能进行这步操作");
		builder.setPositiveButton("去登陆", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = context.getSharedPreferences("wo",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor or = sp.edit();
				// commit writes synchronously, so the login data is gone before the login screen
				// starts.
				or.clear().commit();
				for(int i=0;i<XiaoXiaoUtil.list_close.size();i++){
					if(XiaoXiaoUtil.list_close.get(i)!=null){
						XiaoXiaoUtil.list_close.get(i).finish();
					}
				}
				Intent it=new Intent(context,Hu_LoginActivity.class);
				context.startActivity(it);
			}
		}).setNegativeButton("取消", null).show();
		
		
		
	}
}
