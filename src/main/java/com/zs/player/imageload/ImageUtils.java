/*
 * Static bitmap helpers: full-quality JPEG encoding into a byte array, a blocking fetch through
 * the shared Universal Image Loader, and saving a bitmap as a timestamp-named JPEG in the public
 * DCIM/Camera folder, followed by a media scan and a Toast.
 */
package com.zs.player.imageload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片工具：上传用的 JPEG 字节、下载图片、保存到相册
 */
public class ImageUtils {

	/** JPEG 编码（头像上传） */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** 取网络图片（经应用的 ImageLoader 及其缓存，在后台线程调用），失败返回 null */
	public static Bitmap getBitmap(Context context, String url) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

	/** 把图片存到 DCIM/Camera 并通知相册 */
	public static void saveImgToDCIMCamera(Context context, Bitmap bitmap) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		dir.mkdirs();
		// The current time in milliseconds names the file, so two saves clash only if they fall in
		// the same millisecond.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// The scan broadcast makes the gallery index the new file.
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			// Toasts need a thread with a Looper, so call this from the UI thread.
			Toast.makeText(context, "图片已保存到相册", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
