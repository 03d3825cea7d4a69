/*
 * Downloads the bytes at a URL with an HTTP GET and returns them for use as an image. getImage
 * opens the connection and hands the response stream to readStream, which buffers the whole body
 * in memory. On any exception it instead decodes the bundled icon drawable and returns the result
 * of ImageUtil.compressImage with the value 30.
 */
package com.zs.player.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zs.player.R;
import com.zs.player.musicplayer.util.ImageUtil;
import com.brariren.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageFromNetwork {

	public static byte[] getImage(final String urlPath) {
		byte[] data = null;
		URL url;
		try {
			url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.connect();
			// Only a 200 response reads the body; any other status returns null rather than the
			// fallback icon, so callers must handle null.
			if (conn.getResponseCode() == 200) {

				InputStream inputStream = conn.getInputStream();
				data = readStream(inputStream);
				inputStream.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Bitmap bitbm = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.icon);
			 data = ImageUtil.compressImage(bitbm, 30);
		} catch (IOException e) {
			e.printStackTrace();
			Bitmap bitbm = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.icon);
			 data = ImageUtil.compressImage(bitbm, 30);
		}catch (Exception e) {
			e.printStackTrace();
			Bitmap bitbm = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.icon);
			 data = ImageUtil.compressImage(bitbm, 30);
		}
		return data;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. It never closes the input
	 * stream itself; getImage closes it after this returns.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = inputStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		return outStream.toByteArray();
	}

}
