/*
 * Reads whole files as bytes or UTF-8 text, and turns the course's .dat audio back into playable
 * mp3 files beside them. Both public methods go through readBytes, which copies the stream in 8 KB
 * chunks and closes it in a finally block.
 */
package com.example.lwyread.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileOperator {

    /**
     * 以 UTF-8 读出整个文件
     */
    public static String read(String path) throws IOException {
        return new String(readBytes(new File(path)), "UTF-8");
    }

    /**
     * Copies the stream into an in-memory buffer until read returns -1, so the whole file must fit
     * in memory; an empty file gives an empty array.
     */
    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * 课件中的 .dat 音频是每个字节加 2 存放的 mp3; 还原成同目录下同名的 .mp3 文件以便播放
     */
    public static File trueMp3Path(String datPath) {
        // The mp3 path replaces everything after the last dot, so /a/b/x.dat becomes /a/b/x.mp3;
        // the path must contain a dot, or substring(0, -1) throws.
        File mp3 = new File(datPath.substring(0, datPath.lastIndexOf('.')) + ".mp3");
        try {
            byte[] data = readBytes(new File(datPath));
            for (int i = 0; i < data.length; i++) {
                // Subtracting 2 wraps within a signed byte, so a stored 0x01 becomes -1, which is
                // 0xFF.
                data[i] = (byte) (data[i] - 2);
            }
            FileOutputStream out = new FileOutputStream(mp3);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mp3;
    }
}
