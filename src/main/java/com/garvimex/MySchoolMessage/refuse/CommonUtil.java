package com.garvimex.MySchoolMessage.refuse;

import android.os.Environment;

public class CommonUtil {

	/**
	 * 是否有可用的SD卡
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 根目录: 有SD卡时为SD卡根目录, 否则为手机的 data 目录, 以 "/" 结尾
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}
}
