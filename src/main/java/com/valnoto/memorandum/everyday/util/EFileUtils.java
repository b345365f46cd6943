/*
 * Static helpers for copying files onto device storage and describing storage sizes. Two copy
 * routines stream bytes in 1 KB chunks: one copies from any path into DCIM/Camera, the other
 * copies from the app's assets to a given file. saveBmp2Gallery encodes a Bitmap as JPEG into that
 * same Camera folder and then broadcasts a media scan. The storage checks drive path choice:
 * getCacheDir relies on hasExternalStorage, and getRootPath relies on sdCardIsAvailable, which
 * also demands write access. The Camera folder is never created here, so both writers into it
 * depend on it already existing.
 */
package com.valnoto.memorandum.everyday.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件存储相关
 */
public class EFileUtils {

    /**
     * 拷贝SD卡的文件到相册目录(DCIM/Camera)
     *
     * @param path 源文件路径
     * @param name 目标文件名称
     * @return 0：拷贝成功 -1：拷贝失败
     */
    public static int CopySdcardFile(String path, String name) {
        // The target folder is built from the external storage root, and name is appended exactly
        // as given, with no extension added.
        String newDir = Environment.getExternalStorageDirectory() + File.separator +
                Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        // Try-with-resources closes both streams even when the copy fails, and any exception, such
        // as a missing source or an unwritable target, becomes -1.
        try (InputStream inputStream = new FileInputStream(path);
             OutputStream outputStream = new FileOutputStream(newDir + name)) {
            byte[] buff = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, and only the first len bytes of the buffer are
            // valid on each pass, so each write is bounded by len.
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 手机储存单位转换
     *
     * @param value 字节数
     * @return 带单位的大小字符串
     */
    public static String convertStorage(long value) {
        // Units are binary: 1 KB is 1024 bytes and 1 GB is 1073741824 bytes.
        final long kb = 1024;
        final long mb = kb * 1024;
        final long gb = mb * 1024;

        if (value >= gb) {
            float result = (float) value / gb;
            // String.format uses the default locale, so the decimal separator may be a comma.
            return String.format("%.1fGB", result);
        } else if (value >= mb) {
            float result = (float) value / mb;
            // Above 100 the decimal is dropped: 157286400 bytes is 150.0 MB and prints as 150MB,
            // while 1572864 prints as 1.5MB.
            return String.format(result > 100 ? "%.0fMB" : "%.1fMB", result);
        } else if (value >= kb) {
            float result = (float) value / kb;
            return String.format(result > 100 ? "%.0fKB" : "%.1fKB", result);
        } else {
            // Below 1024 the raw count prints with no fraction, so 512 gives 512B; negative values
            // also land here.
            return String.format("%dB", value);
        }
    }


    /**
     * 通过输入／输出流进行文件的复制操作
     *
     * @param context         上下文
     * @param assetsFileName  Assets目录下的文件名
     * @param destinationPath 目标文件
     * @return 是否拷贝成功
     */
    public static boolean copyFiles(Context context, String assetsFileName,
                                 File destinationPath) {
        // Both streams are declared outside the try so that the finally block can close whichever
        // of them was opened.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getApplicationContext().getAssets()
                    .open(assetsFileName);// 从Assets文件夹获取输入流
            // FileOutputStream creates or truncates the target, and its parent directory must
            // already exist.
            out = new FileOutputStream(destinationPath.getAbsolutePath());
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            // A failed or partial copy returns false.
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static File getCacheDir(Context context) {
        File cacheDir;
        // Uses external cache only while storage is mounted and the app has one, otherwise internal
        // cache. The mkdirs result is ignored.
        if (hasExternalStorage() && context.getExternalCacheDir() != null) {
            cacheDir = context.getExternalCacheDir();
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }


    /**
     * 保存bmp文件到设备相册
     *
     * @param context 上下文
     * @param bitmap 图片数据转成bitmap
     * @param name  图片文件名(不带后缀)
     * @return 是否保存成功
     */
    public static boolean saveBmp2Gallery(Context context, Bitmap bitmap, String name) {

        String fileName;
        File file;
        // This is the same DCIM/Camera path as CopySdcardFile; the file always gets a .jpg suffix
        // and overwrites any existing file of that name.
        String storePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

        FileOutputStream output = null;
        try {

            File appDir = new File(storePath);
            fileName = name + ".jpg";
            file = new File(appDir               , fileName);

            String filePath = file.toString();
            output = new FileOutputStream(filePath);

            // JPEG quality is 90 on a 0 to 100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output);

            //发送通知，通知刷新图库
            try {
                // The scan broadcast lets the media store index the new image; a failure here is
                // only logged, and the save still reports success.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(file));
                context.sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            e.printStackTrace();
            return false;
        } finally {
                // Together with the catch above, this recycles a non-null bitmap whether or not
                // the save succeeded, so the caller must not draw or reuse it after the call
                // returns.
                if (output != null) {
                try {
                    output.close();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                e.printStackTrace();
            }
        }
        }

    }


    public static boolean hasExternalStorage() {
        return Environment.getExternalStorageState().equals(Environment
                .MEDIA_MOUNTED);
    }

    public static File getRootPath() {
        File rootPath = null;
        // External storage is used only when it is mounted and writable; otherwise the system data
        // directory is returned.
        if (sdCardIsAvailable()) {
            rootPath = Environment.getExternalStorageDirectory();// 获取根目录
        } else {
            rootPath = Environment.getDataDirectory();
        }
        return rootPath;
    }

    public static boolean sdCardIsAvailable() {
        String status = Environment.getExternalStorageState();
        // Unlike hasExternalStorage, a mounted but read-only card counts as unavailable here,
        // because canWrite must also pass.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File sd = new File(Environment.getExternalStorageDirectory()
                    .getPath());
            return sd.canWrite();
        } else
            return false;
    }



    /**
     * Because this field is static, one photo file is shared by every caller in the process until
     * setPhotoFile replaces it.
     */
    public static File mPhotoFile;

    public static void setPhotoFile(File photoFile){
        mPhotoFile = photoFile;
    }

}
