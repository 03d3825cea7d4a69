/*
 * PopupWindow that inflates a layout resource as its content and looks up child views in that
 * inflated tree.
 */
package com.zs.player.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public class MyPopupWindow extends PopupWindow{
	
	View contentView;

	
	public MyPopupWindow(Context context, int layoutResID) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null parent, the layout_ attributes on the XML root are not applied.
		contentView=inflater.inflate(layoutResID, null);
		setContentView(contentView);
	}
	
	/** 返回contentView里面的view*/
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	
	

}
