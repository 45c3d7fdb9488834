/*
 * Captures a view's drawing cache as a Bitmap and saves bitmaps so they appear in the gallery.
 * saveScreenshotToGallery first inserts the image through MediaStore and resolves the new row's
 * file path. If that fails, or the path is not a .jpg or .jpeg file, it writes its own JPEG with
 * saveBitmapToFile. Whatever path results is handed to a MediaScanClient, which connects to the
 * media scanner, scans that one file and disconnects when the scan completes.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 截图工具类。
 * 支持以下功能：
 * <ol>
 *     <li>截取当前UI区域的截图</li>
 *     <li>将截图保存到手机系统相册并通知刷新相册</li>
 * </ol>
 */
public class ScreenshotUtils {

    public static Bitmap getViewBitmap(View view) {
        // The cache has to be enabled and built before getDrawingCache returns content. It stays
        // enabled afterwards. The bitmap returned can be null, for example when the view has zero
        // size.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    public static boolean saveScreenshotToGallery(Context context, Bitmap bitmap) {
        String imgUrl;
        try {
            // insertImage returns the new content URI as a string, or null on failure.
            // Uri.parse(null) or the cursor lookup then throws, and the catch turns that into a
            // null path.
            imgUrl = getPathFromUri(context,Uri.parse( MediaStore.Images.Media.insertImage(context.getContentResolver(),bitmap, "nd account screenshot", "nd account screenshot")));
        } catch (Exception e) {
            e.printStackTrace();
            imgUrl = null;
        }

        try {
            // A null path or one ending in ".png" leads to a direct file write. A path ending in
            // ".JPG" is kept, because the comparison is case-insensitive.
            if (imgUrl == null || (!imgUrl.toLowerCase().endsWith(".jpg")&&!imgUrl.toLowerCase().endsWith(".jpeg"))) {
                imgUrl = saveBitmapToFile(context, bitmap);
            }
            if (!TextUtils.isEmpty(imgUrl)) {
                // The scan is requested even when the file came from MediaStore.
                new MediaScanClient(context, imgUrl, "image/jpeg").startScan();
            }
            // Reports failure when the fallback wrote nothing.
            return !TextUtils.isEmpty(imgUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception escaped the block above.
        return false;
    }

    // Helper method to get file path from Uri
    private static String getPathFromUri(Context context, Uri uri) {
        // Reads the DATA column of the first row. A null cursor or an empty result makes this
        // throw, and the caller's catch handles it. The finally block still closes the cursor.
        String result = null;
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


    /**
     * Writes to <external>/com.nd.overseas/screenshot/<millis>.jpg at quality 100, then broadcasts
     * a scan request. It returns the file's path, or null when it was not written.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap) {
        File sdCardDir = Environment.getExternalStorageDirectory();
        // With no external storage directory, nothing is written and null is returned.
        if (sdCardDir == null) {
            return null;
        }
        File appTempDir = new File(sdCardDir,"com.nd.overseas");
        if(!appTempDir.exists()){
            // The result of mkdirs is not checked. If a directory cannot be created, the
            // FileOutputStream below throws and the method returns null.
            appTempDir.mkdirs();
        }

        File appSavePhotoDir = new File(appTempDir,"screenshot");
        if(!appSavePhotoDir.exists()){
            appSavePhotoDir.mkdirs();
        }

        // Two saves in the same millisecond get the same name, and the later write replaces the
        // earlier file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appSavePhotoDir, fileName);
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            //通知系统相册刷新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }


    /**
     * Owns its own scanner connection. The scan starts only after the connection callback fires,
     * and the connection is closed once that single scan completes.
     */
    private static class MediaScanClient
            implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection scannerConnection;
        private String filePath;
        private String mimeType;

        private MediaScanClient(Context context, String path, String mimeType) {
            this.filePath = path;
            this.mimeType = mimeType;
            // Creating the connection does not connect it. startScan has to be called for anything
            // to happen.
            scannerConnection = new MediaScannerConnection(context, this);
        }

        private void startScan() {
            scannerConnection.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            scannerConnection.scanFile(filePath, mimeType);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            scannerConnection.disconnect();
        }
    }

}
