/*
 * Reads the zip one entry at a time: folders are created and files are streamed through
 * FileTool.writeFile, which also creates missing parent folders. writeFile closes the stream it is
 * given, so files get a wrapper that ignores close and keeps the shared zip stream usable for the
 * next entry.
 */
package com.vallalia.wagon.wagoncore.tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip文件到目标文件夹
 */
public class Decompress {

    private String zipPath;
    private String targetDir;

    public Decompress(String zipPath, String targetDir) {
        this.zipPath = zipPath;
        this.targetDir = targetDir;
    }

    public void unzip() throws IOException {
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names are resolved against targetDir as written, so "a/b.txt" lands in an
                // "a" subfolder of the target.
                File file = new File(targetDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    FileTool.getInstance().writeFile(new NonClosingStream(zin), file.getParent(), file.getName());
                }
                // Moves to the next entry even if the writer stopped before the end of this one.
                zin.closeEntry();
            }
        } finally {
            // The zip file is closed even when an entry fails; files extracted before the failure
            // stay on disk.
            zin.close();
        }
    }

    /**
     * Lets FileTool close what it was given without closing the zip stream.
     */
    private static class NonClosingStream extends java.io.FilterInputStream {
        NonClosingStream(ZipInputStream in) {
            super(in);
        }

        @Override
        public void close() {
        }
    }
}
