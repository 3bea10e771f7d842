/*
 * Returns the absolute path of a "picture" folder under PathTool's folder, creating it first; the
 * mkdirs result is ignored.
 */
package com.vallalia.wagon.wagoncore.tool;

import java.io.File;

public class SavePathManager {

    /**
     * 图片临时文件夹，不存在时创建
     */
    public static String getTempPath() {
        File folder = new File(PathTool.getInstance().getPath(), "picture");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }
}
