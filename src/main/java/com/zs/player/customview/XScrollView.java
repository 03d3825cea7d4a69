/*
 * Wraps an inflated layout of header, content and footer slots as the ScrollView's only child.
 * Dragging down at the top stretches the header, and dragging up at the bottom grows the footer's
 * bottom margin, each by the finger distance divided by 1.8. On release, a header pulled past its
 * content height fires onRefresh and a footer pulled past 50 px starts a load, then both spring
 * back through a Scroller stepped in computeScroll. After onLoadMore the caller calls
 * stopLoadMore.
 */
package com.zs.player.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.zs.player.R;
import com.zs.player.listadapter.XListViewFooter;
import com.zs.player.listadapter.XListViewHeader;

/**
 * 下拉刷新、上拉加载更多的 ScrollView。内容由 setContentView 放进 sc_layout，
 * 头部、底部与 XListView 相同。
 */
public class XScrollView extends ScrollView {

	/** 下拉刷新、上拉加载的回调 */
	public interface IXScrollViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger-to-view ratio: a 90 px drag changes the header or footer by 50 px.
	 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means there is no reference point. It is seeded from the first event of a gesture, even
	 * if that event is not ACTION_DOWN, so the first delta is 0.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the running animation sets the header height or the footer
	 * margin.
	 */
	private int mScrollBack;
	private IXScrollViewListener mListener;

	private LinearLayout mLayout; // 唯一的子视图
	private LinearLayout mContentLayout;
	private XListViewHeader mHeaderView;
	private XListViewFooter mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XScrollView(Context context) {
		super(context);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Inflated with this as the parent only to get layout params; ScrollView takes a single
		// child, which is added below.
		mLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xscrollview_layout, this, false);
		mContentLayout = (LinearLayout) mLayout.findViewById(R.id.sc_layout);
		mHeaderView = new XListViewHeader(context);
		((LinearLayout) mLayout.findViewById(R.id.sc_head)).addView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
		((LinearLayout) mLayout.findViewById(R.id.sc_foot)).addView(mFooterView);
		addView(mLayout);
	}

	/** 放入内容（立即加入视图树，之后可直接 findViewById） */
	public void setContentView(View content) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(content);
	}

	public void setIXScrollViewListener(IXScrollViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Re-enabling clears the loading flag, so the footer starts in the normal state.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		if (mPullLoading) return;
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean isTop() {
		return getScrollY() <= 0;
	}

	private boolean isBottom() {
		// Example: a 2000 px layout, an 800 px view and scrollY 1200 give 2000 >= 2000, so the
		// bottom counts as reached.
		return getScrollY() + getHeight() >= mLayout.getHeight();
	}

	// 没有 stopRefresh，头部松手后直接收起
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		if (height > 0) {
			mScrollBack = SCROLLBACK_HEADER;
			mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);
			invalidate();
		}
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// This branch is entered when the header is already open or the finger moves down, so
			// moving up while the header is open shrinks it again.
			if (mEnablePullRefresh && isTop()
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// Example: an 18 px move down adds 10 px of header.
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				// Returning without calling super stops the content from scrolling while the
				// header stretches.
				return true;
			} else if (mEnablePullLoad && isBottom()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// deltaY is negative when the finger moves up, so subtracting grows the margin: a
				// move of -18 px adds 10.
				int margin = mFooterView.getBottomMargin() - (int) (deltaY / OFFSET_RADIO);
				if (!mPullLoading) {
					mFooterView.setState(margin > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
							: XListViewFooter.STATE_NORMAL);
				}
				mFooterView.setBottomMargin(margin);
				// Keeps the view pinned to the bottom as the footer grows; this branch then falls
				// through to super.
				fullScroll(FOCUS_DOWN);
			}
			break;
		// getAction is not masked, so UP, CANCEL and multi-touch pointer actions all land here.
		default: // 松手
			mLastY = -1;
			if (mEnablePullRefresh && isTop()) {
				// onRefresh fires before the collapse starts, and the header collapses either way.
				if (mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight() && mListener != null) {
					mListener.onRefresh();
				}
				resetHeaderHeight();
			}
			if (mEnablePullLoad && isBottom()) {
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Returns true while an animation runs; postInvalidate asks for the next frame, so this
		// runs again until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
