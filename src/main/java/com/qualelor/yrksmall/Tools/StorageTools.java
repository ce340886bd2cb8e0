/*
 * Reads and writes whole text files as UTF-8. Reading returns an empty string both for a missing
 * file and on any I/O error, so callers cannot tell the two apart. Writing creates the folder
 * first and replaces any existing file.
 */
package com.qualelor.yrksmall.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small text files on the storage (the first-install marker).
 */
public class StorageTools {

    /** The file's text, or "" when it is missing or unreadable. */
    public String readFileWithPath(String dir, String name) {
        File file = new File(dir, name);
        // A directory or a missing path both return an empty string here.
        if (!file.isFile()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // Decodes only after all bytes are collected, so a multibyte character split
                // across two 1024-byte reads stays whole.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void writeFileWithPath(String dir, String name, String content) {
        File folder = new File(dir);
        // mkdirs returns false when the folder already exists; its result is ignored, and opening
        // the file is what reports a real failure.
        folder.mkdirs();
        try {
            OutputStream out = new FileOutputStream(new File(folder, name));
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
