/*
 * Builds the file save directory under CommonUtil's root path; it ends with a slash only when
 * CommonUtil reports an SD card.
 */
package com.garvimex.MySchoolMessage.refuse;

public class FileManager {

    /**
     * 获取文件保存根路径
     */
    public static String getSaveFilePath() {
        return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath() + "com.geniuseoe2012/files/" : CommonUtil.getRootFilePath() + "com.geniuseoe2012/files";
    }
}
