/*
 * Overlays a horizontal ProgressBar on a WebView and drives it from a WebChromeClient installed in
 * the constructor, hiding the bar at 100 and showing the current value otherwise.
 */
package com.zs.player.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带细进度条的 WebView，页面加载完后进度条隐藏。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Three dp in pixels, truncated by the cast: at density 1.5 this gives 4 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView is an AbsoluteLayout, so these params pin the bar at x 0, y 0 across the full
		// width.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		// Installing another WebChromeClient later replaces this one, and the bar then stops
		// updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressbar.setVisibility(GONE);
				} else {
					progressbar.setVisibility(VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
