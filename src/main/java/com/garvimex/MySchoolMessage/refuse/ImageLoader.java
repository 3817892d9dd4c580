package com.garvimex.MySchoolMessage.refuse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garvimex.MySchoolMessage.urlimageviewhelper.SoftReferenceHashTable;
import com.garvimex.MySchoolMessage.util.XiaoXiaoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载图片: 内存缓存 → 文件缓存 → 网络 (下载的图片存进文件缓存).
 * 在后台线程加载, 回到主线程时 ImageView 仍要这张图才设上 (列表的行会被复用).
 */
public class ImageLoader {
	private static final SoftReferenceHashTable<String, Bitmap> memoryCache = new SoftReferenceHashTable<String, Bitmap>();
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "ImageLoader");
					t.setDaemon(true);
					return t;
				}
			});
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final File cacheDir;

	public ImageLoader(Context context) {
		if (CommonUtil.hasSDCard()) {
			cacheDir = new File(FileManager.getSaveFilePath());
		} else {
			cacheDir = context.getCacheDir();
		}
		cacheDir.mkdirs();
	}

	/**
	 * @param url 图片地址; null 或 "" 时什么都不设
	 * @param imageView 显示的控件
	 * @param isLoadOnlyFromCache true 时只从缓存取, 不下载
	 * @param scale 解码时缩小的倍数 (BitmapFactory 的 inSampleSize), 1 为原图
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache, int scale) {
		if (url == null || url.length() == 0) {
			imageViews.remove(imageView);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(scale + "|" + url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		executorService.execute(new PhotosLoader(url, imageView, isLoadOnlyFromCache, scale));
	}

	private class PhotosLoader implements Runnable {
		private final String url;
		private final ImageView imageView;
		private final boolean onlyCache;
		private final int scale;

		PhotosLoader(String url, ImageView imageView, boolean onlyCache, int scale) {
			this.url = url;
			this.imageView = imageView;
			this.onlyCache = onlyCache;
			this.scale = scale;
		}

		@Override
		public void run() {
			if (!url.equals(imageViews.get(imageView))) {
				return;
			}
			final Bitmap bitmap = getBitmap(url, onlyCache, scale);
			if (bitmap == null) {
				return;
			}
			memoryCache.put(scale + "|" + url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (url.equals(imageViews.get(imageView))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap getBitmap(String url, boolean onlyCache, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale < 1 ? 1 : scale;
		File f = new File(cacheDir, XiaoXiaoUtil.MD5_SHA(url));
		if (f.exists()) {
			Bitmap b = BitmapFactory.decodeFile(f.getPath(), options);
			if (b != null) {
				return b;
			}
			f.delete();
		}
		if (onlyCache) {
			return null;
		}
		byte[] data = XiaoXiaoUtil.getHttpBytes(url);
		if (data == null) {
			return null;
		}
		Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (b != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				out.write(data);
			} catch (Exception e) {
				f.delete();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return b;
	}
}
