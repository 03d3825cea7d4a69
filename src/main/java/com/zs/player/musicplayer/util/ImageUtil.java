/*
 * Static bitmap helpers: turning a drawable into a bitmap, loading from a file or URL, JPEG
 * compression toward a size limit, resizing and PNG encoding.
 */
package com.zs.player.musicplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zs.player.comm.ImageFromNetwork;

import java.io.ByteArrayOutputStream;

/**
 * 位图工具
 */
public class ImageUtil {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable hands back its own bitmap, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, which report -1, are drawn onto a 1 by 1 bitmap.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** 读本地图片文件，读不了返回 null */
	public static Bitmap getBitmapFromSD(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 下载图片（经 ImageFromNetwork：出错时得到应用图标）。服务器不答 200 时没有数据，抛出异常。
	 */
	public static Bitmap getBitmapFormUrl(String url) {
		byte[] data = ImageFromNetwork.getImage(url);
		if (data == null) {
			throw new IllegalStateException("no image at " + url);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** JPEG 压缩到不超过 kb KB（微信缩略图） */
	public static byte[] compressImage(Bitmap image, int kb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 down to a floor of 10, so the result can still exceed kb. Integer
		// division lets up to 1023 extra bytes pass: with kb 32, 33791 bytes count as 32 KB and
		// stop the loop.
		while (baos.size() / 1024 > kb && quality > 10) {
			quality -= 10;
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}

	/** 缩放到 newWidth x newHeight */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Each axis scales separately, so the aspect ratio is not kept; 200x100 zoomed to 50x50
		// scales by 0.25 and 0.5.
		matrix.postScale((float) newWidth / bm.getWidth(), (float) newHeight / bm.getHeight());
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/** PNG 编码（录音封面上传） */
	public static byte[] bitmapToByte(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
