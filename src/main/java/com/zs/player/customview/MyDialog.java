/*
 * Dialog that keeps a reference to its content view and resolves findViewById against that view.
 * The first constructor uses the same resource ID both as the dialog theme and as the layout it
 * inflates.
 */
package com.zs.player.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class MyDialog extends Dialog {


	Context context;
	View contentView;
	
	public MyDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView=inflater.inflate(themeResId, null);
		setContentView(contentView);
	}
	
	public MyDialog(Context context,View contentView) {
		super(context);
		this.context=context;
		this.contentView=contentView;
		setContentView(contentView);
	}
	
	/** 重写findViewById 返回contentView里面的view*/
	@Override
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

}
