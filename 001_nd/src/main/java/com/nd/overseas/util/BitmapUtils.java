/*
 * Loads images from content URIs with optional downsampling and shrinks bitmaps by re-encoding
 * them as JPEG until they fit a size in kilobytes. It also turns bitmaps into JPEG bytes or JPEG
 * files. getBitmapFromUri decodes in two passes through the ContentResolver and, when asked, hands
 * its result to compressImage; the other methods stand alone and hold no state.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    /**
     * 获取图片
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri, boolean isNeedSmallSize, boolean isCompress,
                                          int compressSize) throws FileNotFoundException, IOException {
        // Returns null for a null URI or when the bounds pass yields no dimensions; a URI that
        // cannot be opened throws FileNotFoundException from openInputStream instead.
        if (uri == null) return null;
        //optimize image's height and weight.
        int reqHeight = 150, reqWidth = 150;
        InputStream resultBitmapStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, and it
        // consumes the stream, which is why the URI is opened a second time for the real decode.
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(resultBitmapStream, null, options);
        resultBitmapStream.close();
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        if (outWidth != -1 && outHeight != -1) {
            // The 1.0 factor leaves the 150-pixel target unchanged; without the small-size flag
            // the target equals the image itself, so neither branch below fires and the scale
            // stays 1.
            if (isNeedSmallSize) {
                reqHeight = (int) (reqHeight * 1.0F);
                reqWidth = (int) (reqWidth * 1.0F);
            } else {
                reqHeight = outHeight;
                reqWidth = outWidth;
            }
            int scale = 1;
            // The wide branch divides by reqWidth and the tall branch by reqHeight; with a
            // 1500x600 image and the 150 target, scale is 1500 / 150 = 10. Square images and
            // full-size loads keep scale 1.
            if (outWidth > outHeight && outWidth > reqWidth) {
                scale = (int) ((float) outWidth / reqWidth);
            } else if (outWidth < outHeight && outHeight > reqHeight) {
                scale = (int) ((float) outHeight / reqHeight);
            }
            if (scale <= 0) {
                scale = 1;
            }
            options = new BitmapFactory.Options();
            // The ratio is truncated, so a 1499-pixel-wide image gets 9 rather than 10 and the
            // decoded result can be slightly larger than the 150 target.
            options.inSampleSize = scale;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            resultBitmapStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(resultBitmapStream, null, options);
            resultBitmapStream.close();
            // With either flag set the bitmap is re-encoded through compressImage, so the returned
            // bitmap comes from JPEG bytes rather than directly from the sampled decode.
            return (isNeedSmallSize || isCompress) ? compressImage(context, bitmap, compressSize) : bitmap;
        }
        return null;
    }

    /**
     * 图片压缩
     */
    public static Bitmap compressImage(Context context, Bitmap bitmap, int compressSize) {
        // compressSize is in kilobytes: 200 means the loop stops once the JPEG is at most 204800
        // bytes. The returned bitmap is decoded from the last JPEG bytes, so it is a new object
        // carrying JPEG losses and no alpha channel.
        LogDebug.d(TAG, "compressImage compressImage...", context);
        // 第一次压缩质量
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 after each retry, so the first two passes both use 100; the loop
        // stops after quality zero even when the JPEG is still above compressSize.
        while (baos.toByteArray().length > compressSize * 1024 && quality >= 0) {
            // 重置baos
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        ByteArrayInputStream isbm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isbm, null, null);
        return bitmap;
    }

    /**
     * 获取图片的字节流
     */
    public static byte[] getBytesByBitmap(Bitmap bitmap) {
        // Quality is fixed at 75; if compression throws, the exception is printed and null is
        // returned instead.
        byte[] uploadBuffer = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            uploadBuffer = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uploadBuffer;

    }

    /**
     * 保存图片到指定目录下
     *
     * @return 如果失败返回空字符串否则返回图片路径
     */
    public static String saveImageToGallery(Bitmap bmp, String savePath, String fileName) {
        // Missing directories are created first; a failed mkdirs is not checked here and surfaces
        // as an exception when the stream opens, which makes the method return "".
        File dirFile = new File(savePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(dirFile, fileName);
        FileOutputStream fos = null;
        try {
            // Writes JPEG at quality 60, replacing any existing file with the same name in that
            // directory.
            fos = new FileOutputStream(myCaptureFile);
            // 设置bitmap可以压缩一定大小
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        // The path is built from the arguments, so "/x/pics" and "a.jpg" give "/x/pics/a.jpg",
        // regardless of how the File resolved it.
        return savePath + File.separator + fileName;
    }
}
