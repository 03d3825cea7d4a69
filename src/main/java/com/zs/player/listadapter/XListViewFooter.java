/*
 * Footer row for pull-up-to-load lists: it inflates one content view and lets the owning list
 * drive it through setState and the bottom margin. The list raises the margin while the user drags
 * up and resets it later; setState swaps between the hint text and the spinner, and hide and show
 * remove or restore the content's space.
 */
package com.zs.player.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.player.R;

/**
 * 上拉加载更多的底部（XListView 和 XScrollView 共用）。上拉的距离记在内容的 bottomMargin 上。
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContent;
	private ProgressBar mProgressBar;
	private TextView mHint;

	public XListViewFooter(Context context) {
		super(context);
		// Inflated with this as parent but not attached, so the content gets LinearLayout params,
		// which the margin casts below rely on.
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		addView(mContent);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_footer_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// 加载中只显示转圈
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int margin) {
		if (margin < 0) margin = 0;
		LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
		lp.bottomMargin = margin;
		mContent.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		mContent.setVisibility(View.GONE);
	}

	public void show() {
		mContent.setVisibility(View.VISIBLE);
	}
}
