/*
 * Header for pull-down-to-refresh lists. The visible height lives on an inner container whose
 * height starts at 0; the owning list grows it with setVisibleHeight while the user drags,
 * compares it with getContentHeight to decide whether releasing should refresh, and calls setState
 * to switch between the down arrow, the up arrow and the spinner.
 */
package com.zs.player.listadapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zs.player.R;

/**
 * 下拉刷新的头部（XListView 和 XScrollView 共用）。里层容器的高度就是露出的高度，内容贴底显示。
 */
public class XListViewHeader extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mHint;
	private TextView mTime;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// 容器初始高度为 0（完全收起）；ListView 给头部的高度不受限，所以高度放在里层
		mContainer = new LinearLayout(context);
		// Bottom gravity pins the content to the container's bottom, so a partly opened header
		// shows the lower part of the content first.
		mContainer.setGravity(Gravity.BOTTOM);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mContent = LayoutInflater.from(context).inflate(R.layout.xlistview_header, mContainer, false);
		mContainer.addView(mContent);
		mArrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mTime = (TextView) findViewById(R.id.xlistview_header_time);
	}

	/** 内容的高度：露出超过它时松手即刷新 */
	public int getContentHeight() {
		// Reads the height declared on the content's layout params, not a measured height.
		return mContent.getLayoutParams().height;
	}

	public void setState(int state) {
		// Repeated calls with the same state, as during a drag, change nothing; a first call with
		// STATE_NORMAL after construction is also ignored.
		if (state == mState) return;
		if (state == STATE_REFRESHING) {
			mArrow.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
			mHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mArrow.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			// 箭头朝下：下拉刷新；朝上：松开刷新
			mArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mState = state;
	}

	public void setVisibleHeight(int height) {
		if (height < 0) height = 0;
		ViewGroup.LayoutParams lp = mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		return mContainer.getLayoutParams().height;
	}

	public void setTime(String time) {
		mTime.setText(time);
	}
}
