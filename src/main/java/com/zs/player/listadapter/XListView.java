/*
 * Adds a pull-down header and a pull-up footer to a ListView. Dragging stretches either view by
 * the finger distance divided by 1.8. Releasing with the header past its content height sets
 * mPullRefreshing and calls onRefresh, and the header then holds at content height until
 * stopRefresh collapses it. A footer released past 50 px calls onLoadMore and stays loading until
 * stopLoadMore. Spring-back animations run through the Scroller and computeScroll.
 */
package com.zs.player.listadapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部总在，底部在 setPullLoadEnable(true) 后显示。
 */
public class XListView extends ListView {

	/** 下拉刷新、上拉加载的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private final static int SCROLLBACK_HEADER = 0;
	private final static int SCROLLBACK_FOOTER = 1;
	private final static int SCROLL_DURATION = 400;
	private final static int PULL_LOAD_MORE_DELTA = 50; // 上拉超过 50px 松手即加载
	private final static float OFFSET_RADIO = 1.8f; // 手指移动与头部伸出的比例

	/**
	 * -1 means there is no reference point; the first event of a gesture seeds it, so the first
	 * delta is 0.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the current animation sets the header height or the footer
	 * margin.
	 */
	private int mScrollBack;
	private IXListViewListener mListener;

	private XListViewHeader mHeaderView;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		mHeaderView = new XListViewHeader(context);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在最后
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Added before super.setAdapter, because ListView wraps the adapter together with its
			// headers and footers when the adapter is set.
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Clears the loading flag so a re-enabled footer starts in the normal state.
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

	/** 最后一页：收起底部，不再加载更多 */
	public void hideFooter() {
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** 头部“上次更新时间”的文字 */
	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	/** 加载时由代码露出头部（显示“正在加载”） */
	public void showHeaderHeight(float height) {
		// mPullRefreshing is not set here, so stopRefresh does not collapse a header opened this
		// way; hideHeaderHeight sets the height directly, without animation.
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisibleHeight((int) height);
	}

	/** 把头部收到给定高度 */
	public void hideHeaderHeight(float height) {
		mHeaderView.setVisibleHeight((int) height);
	}

	private void updateHeaderHeight(float delta) {
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		// While a refresh runs, the header stays in the refreshing state however far it is pulled.
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
					? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		if (height == 0) return;
		int contentHeight = mHeaderView.getContentHeight();
		// 正在刷新且没拉过头部内容高度时保持不动
		if (mPullRefreshing && height <= contentHeight) return;
		// Example: while refreshing, a height of 150 with content 100 animates from 150 to 100;
		// when not refreshing, a height of 80 animates to 0.
		int finalHeight = mPullRefreshing ? contentHeight : 0;
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive when the finger moves up, because the caller negates deltaY.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Guards against a second load while one is running, such as a footer click during a
		// pull-triggered load.
		if (mPullLoading) return;
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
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
			// The header is pulled when the header row is visible and it is either already open or
			// the finger moves down.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// getCount includes the header and footer rows, so the footer branch runs only
				// while the footer itself is on screen.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Actions are not masked, so UP, CANCEL and pointer actions all count as a release.
		default: // 松手
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (!mPullRefreshing
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					// Set before onRefresh so that resetHeaderHeight below holds the header open
					// at its content height.
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// super always runs, so ListView also handles every event, including drags that resize the
		// header or footer.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			// Requests the next frame so computeScroll runs again until the Scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}
}
