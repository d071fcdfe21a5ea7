/*
 * Saves bitmaps as JPEG files and produces resized copies of image files with a capped size; the
 * single instance holds no state.
 */
package com.tormeria.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    private static final BitmapUtil instance = new BitmapUtil();

    public static BitmapUtil getInstance() {
        return instance;
    }

    /**
     * 保存为 JPEG 文件并通知图库扫描；失败时只打印异常
     */
    public void saveImageToGallery(Context context, Bitmap bitmap, String path) {
        try {
            File file = new File(path);
            // Any failure in writing or scanning is only printed, so callers cannot tell whether
            // the file was written.
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取图片并缩放到 width x height，再降低 JPEG 质量直到不超过 maxKb 千字节
     */
    public Bitmap compress(String path, int width, int height, int maxKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size is the smaller whole ratio of source to target size, at least 1; for
        // example, 4000x3000 down to 800x600 gives min(5, 5) = 5, which decodes a much smaller
        // bitmap before the exact scaling.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        // Always scales to exactly width x height, so the aspect ratio is not kept.
        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path, options), width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 100, 90 and so on to 10; if quality 10 is still over maxKb*1024
        // bytes, that result is used anyway. With maxKb 100 it stops at the first quality under
        // 102400 bytes.
        while (out.size() > maxKb * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // Returns the bitmap decoded from the final JPEG bytes, so it carries the compression
        // loss.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
