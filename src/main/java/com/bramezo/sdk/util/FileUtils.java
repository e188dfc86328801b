/*
 * Empties a directory tree depth-first and leaves the top directory itself in place.
 */
package com.bramezo.sdk.util;

import java.io.File;

public class FileUtils {
    /**
     * 删除目录下的所有文件
     */
    public static void clearFileWithPath(String path) {
        File[] files = new File(path).listFiles();
        // listFiles returns null for a missing path or a plain file, which ends the call.
        if (files == null)
            return;
        for (File file : files) {
            // Children are cleared first because File.delete fails on a directory that is not
            // empty.
            if (file.isDirectory())
                clearFileWithPath(file.getPath());
            file.delete();
        }
    }
}
