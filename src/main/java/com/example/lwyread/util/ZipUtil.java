/*
 * Extracts every entry of a zip archive under a target folder on the calling thread, creating
 * folders as needed, then optionally deletes the archive. The listener hears onUnzipStart before
 * any work, and onUnzipFinished with code 0 only after all entries are written. An IOException
 * skips the finish call and reaches the caller.
 */
package com.example.lwyread.util;

import com.example.lwyread.Interface.ZipListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 在调用线程中解压课件包, 开始与结束时通知 ZipListener
 */
public class ZipUtil {
    private ZipListener mListener;
    /**
     * 解压后是否删除压缩包
     */
    private boolean mDeleteZip;

    public ZipUtil(ZipListener listener, boolean deleteZip) {
        mListener = listener;
        mDeleteZip = deleteZip;
    }

    public void upZipFile(File zipFile, String folderPath) throws IOException {
        mListener.onUnzipStart();
        File folder = new File(folderPath);
        folder.mkdirs();
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // One buffer is reused for every entry.
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against the folder as given, so lesson1/audio/a.dat
                // lands in folder/lesson1/audio/a.dat.
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here as well, because an archive need not list a
                // directory entry before its files.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
        } finally {
            zip.close();
        }
        if (mDeleteZip) {
            // The archive is deleted only after it has been closed and every entry extracted.
            zipFile.delete();
        }
        mListener.onUnzipFinished(0, "解压完成");
    }
}
