/*
 * Constructing this initializes the global ImageLoader once, using the application context so no
 * activity is held; later constructions see isInited and do nothing.
 */
package com.zs.player.imageload;

import android.content.Context;

import com.brariren.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表 Adapter 创建的图片加载器：图片都由应用共用的 Universal Image Loader 加载，这里只保证它已初始化。
 */
public class MyImageLoader {

	public MyImageLoader(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			MyApplication.initImageLoader(context.getApplicationContext());
		}
	}
}
