/*
 * Debug helper that overwrites one fixed file with a message.
 */
package com.quarora.commons.tools;

import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;

/**
 * 调试时使用，将内容写入外部存储根目录下的json.txt文件
 */
public class JsonTool {
    public static void printToFile(String message) {
        File file = new File(Environment.getExternalStorageDirectory(), "json.txt");
        // Removing the old file means each call keeps only the latest message.
        file.delete();
        try {
            file.createNewFile();
            PrintWriter pw = new PrintWriter(file);
            pw.write(message);
            pw.flush();
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
