/*
 * Static helpers for MD5 hex digests of a stream or a file, raw MD5 of a byte array, and copying a
 * stream into a file. Errors are printed and swallowed, and the hex digest methods return an empty
 * string on failure. Streams passed in or opened here are closed in finally blocks through a
 * shared close helper that skips null.
 */
package com.obrario.inner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * kw fileutils
 */
public class FIleUtil {

    //读取流的md5   在io线程中同步执行 ，用完后自动关闭流
    public static String getFileMd5(InputStream is) {
        // Stays empty if hashing fails. The finally closes the caller's stream whether or not
        // hashing succeeds.
        String str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // MD5的计算结果是一个128位的长整数，用字节表示就是16个字节
            // MessageDigest类用于为应用程序提供信息摘要算法的功能，如 MD5 或 SHA 算法

            byte[] buff = new byte[1024];
            int readBytes = 0;
            while ((readBytes = is.read(buff, 0, buff.length)) != -1) {
                md.update(buff, 0, readBytes);
            }
            //对于给定数量的更新数据，digest 方法只能被调用一次
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(is);
        }
        return str;
    }

    //获得文件md5，有些需要文件参与、不能读流
    public static String getFileMd5(File insFile) {
        String str = "";
        FileInputStream in = null;
        try {
            //在任何情况下记得关闭
            in = new FileInputStream(insFile);
            FileChannel ch = in.getChannel();
            // Maps the whole file read-only. A file longer than Integer.MAX_VALUE bytes makes map
            // throw, which leaves the result empty.
            MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, insFile.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            str = String.format("%032x", new BigInteger(1, md5.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return str;
    }


    /**
     * Replaces any existing target file with the stream's contents and closes both streams
     * afterwards. A null stream or target does nothing.
     */
    public static void copyFile(InputStream fis, File to) {
        OutputStream fos = null;
        if (fis != null && to != null) {
            try {
                if (to.exists()) {
                    to.delete();
                }
                // Reassigning fis makes the finally close the buffered wrapper, which also closes
                // the caller's stream.
                fis = new BufferedInputStream(fis);
                fos = new BufferedOutputStream(new FileOutputStream(to));
                int lenght;
                byte[] buf = new byte[4096];
                while ((lenght = fis.read(buf)) != -1) {
                    fos.write(buf, 0, lenght);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(fis);
                close(fos);
            }
        }
    }

    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // 返回长度为16的字节数组
    public final static byte[] md5(byte[] buff) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // MD5的计算结果是一个128位的长整数，用字节表示就是16个字节
        // MessageDigest类用于为应用程序提供信息摘要算法的功能，如 MD5 或 SHA 算法
        md5.update(buff, 0, buff.length);
        //对于给定数量的更新数据，digest 方法只能被调用一次
        return md5.digest();
    }

    // 返回长度为16的字节数组，失败时返回空数组
    public final static byte[] md5NonE(byte[] buff) {
        // Starts at zero length, so when MD5 is unavailable the caller gets an empty array instead
        // of null.
        byte[] oldbyte = new byte[0];
        try {
            oldbyte = md5(buff);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return oldbyte;
    }
}
