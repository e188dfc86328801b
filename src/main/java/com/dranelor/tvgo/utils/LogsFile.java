/*
 * Keeps crash reports as one file each in a crash folder under the app's internal files directory,
 * and can read them back as one text or delete them. saveLogs names each file after the current
 * time in milliseconds. readLogs sorts the files by path, which puts them oldest first as long as
 * the timestamps have the same number of digits.
 */
package com.dranelor.tvgo.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * 错误日志文件，保存在 files/crash/ 下，每次崩溃一个文件
 */
public class LogsFile {

    private final String TAG = getClass().getSimpleName();
    private final File dir;

    public LogsFile(Context context) {
        dir = new File(context.getFilesDir(), "crash");
    }

    /**
     * 保存一条错误日志
     */
    public void saveLogs(String logs) {
        // If the folder is missing and cannot be created, the method returns without a word and
        // the report is lost.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".log"));
            fos.write(logs.getBytes("UTF-8"));
            fos.close();
        } catch (Exception e) {
            LogSwitch.e(TAG, "saveLogs", e);
        }
    }

    /**
     * 读出全部错误日志，没有日志时返回 null
     */
    public String readLogs() {
        // listFiles gives null when the folder does not exist yet. That case counts as no logs,
        // the same as an empty folder.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line is rejoined with a newline, so each file's text ends in one and
                    // files follow each other with no separator.
                    sb.append(line).append("\n");
                }
                reader.close();
            } catch (Exception e) {
                LogSwitch.e(TAG, "readLogs", e);
            }
        }
        return sb.toString();
    }

    /**
     * 删除全部错误日志
     */
    public void deleteLogs() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
