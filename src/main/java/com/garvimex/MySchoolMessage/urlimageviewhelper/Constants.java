/*
 * Logging switch, log tag and the Honeycomb API level (11) used by the image loading helper.
 */
package com.garvimex.MySchoolMessage.urlimageviewhelper;

public interface Constants {
    boolean LOG_ENABLED = false;
    String LOGTAG = "UrlImageViewHelper";

    int HONEYCOMB = 11;
}
