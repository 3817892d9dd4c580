/*
 * Callback given the ImageView, the bitmap loaded for a url, and whether it came from cache.
 */
package com.garvimex.MySchoolMessage.urlimageviewhelper;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
    void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
