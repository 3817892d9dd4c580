package com.garvimex.MySchoolMessage.urlimageviewhelper;

import android.content.Context;

import java.io.InputStream;

/**
 * A downloader says which URLs it handles and returns the body through the callback. allowCache
 * tells whether cached data may be used.
 */
public interface UrlDownloader {

    /**
     * Callback when a download completes.
     *
     */
    interface UrlDownloaderCallback {
        void onDownloadComplete(UrlDownloader downloader, InputStream in, String contentType);
    }

    /**
     * Can this downloader download the specified URL?
     * @param url
     * @return
     */
    boolean canDownloadUrl(String url);

    /**
     * Download the url
     * @param context
     * @param url
     * @param cookie
     * @param callback
     * @param currentthread
     */
    void download(Context context, String url, String cookie, UrlDownloaderCallback callback, Runnable currentthread);

    /**
     * Allow reading from the cache?
     * @return
     */
    boolean allowCache();
}
