/*
 * Lazily created singleton with two helpers: deleting a folder tree, and copying a stream into a
 * file.
 */
package com.vallalia.wagon.wagoncore.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTool {

    private static FileTool fileTool = null;

    public static FileTool getInstance() {
        if (fileTool == null) {
            fileTool = new FileTool();
        }
        return fileTool;
    }

    /**
     * 删除文件夹及其中所有内容
     */
    public void deleteFolder(String path) {
        delete(new File(path));
    }

    private void delete(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion; children go first because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result of delete is ignored, so a file that cannot be removed is skipped silently.
        file.delete();
    }

    /**
     * 将输入流写入dir下的name文件，写完后关闭输入流
     */
    public void writeFile(InputStream in, String dir, String name) throws IOException {
        File folder = new File(dir);
        // Creates any missing folders; an existing folder is fine because the result is ignored.
        folder.mkdirs();
        // An existing file with the same name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when a read or write fails, the output first.
            out.close();
            in.close();
        }
    }
}
