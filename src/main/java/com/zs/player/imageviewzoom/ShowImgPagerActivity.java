/*
 * Shows a swipeable set of images handed over by the launching intent, one page per image, each
 * loaded from a URL with a spinner and a toast on failure. initView reads the start index and the
 * list of maps, whose "imgurl" entry holds each address, then builds the adapter and jumps to the
 * start page. A page listener rewrites the "n/total" counter while the pager scrolls. Before each
 * touch reaches the children, the activity copies TouchImageView.CANSLIDING into the pager, so
 * dragging a zoomed image can switch paging off.
 */
package com.zs.player.imageviewzoom;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.customview.CustomViewPager;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多张图片浏览
 */
public class ShowImgPagerActivity extends BaseActivity {
	private CustomViewPager viewPager;
	private TextView showmeimgpager_pagenum_txt;
	private int itemNumber;//起始显示的是那一张，从0开始的
	private ArrayList<HashMap<String, Object>> dataList;
	
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showmeimgpager);
		// A missing URL or a failed load shows the downloadfailed drawable. The view is cleared
		// before each load so a reused page never keeps its old picture. RGB_565 takes 2 bytes per
		// pixel instead of 4, and the fade-in lasts 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.downloadfailed)
		.showImageOnFail(R.drawable.downloadfailed)
		.resetViewBeforeLoading(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300))
		.build();
		initView();
	}

	private void initView() {
		showmeimgpager_pagenum_txt = (TextView) findViewById(R.id.showmeimgpager_pagenum_txt);
		viewPager = (CustomViewPager) findViewById(R.id.showmeimgpager_viewpager);
			// A missing extra starts at page 0; the list is read under the key "dateList" exactly
			// as spelled.
			itemNumber = getIntent().getIntExtra("itemNumber", 0);
			dataList = (ArrayList<HashMap<String, Object>>) getIntent()
					.getSerializableExtra("dateList");
			viewPager.setAdapter(new ImagePagerAdapter(dataList));
			viewPager.setOnPageChangeListener(new ImagePagerChange());
			viewPager.setCurrentItem(itemNumber);
	}

	private class ImagePagerChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// The counter is 1-based and reads the pager's current item rather than the scroll
			// arguments: item 2 of a 5-entry list shows "3/5".
			showmeimgpager_pagenum_txt.setText(new StringBuilder(String
					.valueOf(viewPager.getCurrentItem() + 1)).append("/")
					.append(dataList.size()).toString());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
	}
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<HashMap<String, Object>> dataList;
		private LayoutInflater inflater;

		/**
		 * The inflater comes from the activity, so pages are inflated with its theme.
		 */
		ImagePagerAdapter(ArrayList<HashMap<String, Object>> dataList) {
			this.dataList = dataList;
			inflater = getLayoutInflater();
	}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		
		// Pairs with addView in instantiateItem: the object handed back there is the page view
		// itself, so it can be removed directly.
		container.removeView((View) object);
	}

		@Override
		public int getCount() {
		return dataList.size();
	}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.view_showmeimg_pager_item, view, false);
			assert imageLayout != null;
			final ProgressBar loading = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			TouchImageView imageView = (TouchImageView) imageLayout
					.findViewById(R.id.image);
			// Each entry must hold an "imgurl" value; a missing one makes toString throw a
			// NullPointerException.
			HashMap<String, Object> map= new HashMap<String, Object>(dataList.get(position));
			String imgurl= map.get("imgurl").toString();
			// The spinner is shown at once and hidden only by the complete or failed callbacks
			// below.
			loading.setVisibility(View.VISIBLE);
			MyApplication.getInstance().imageLoader.displayImage(imgurl,
					imageView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							// Turns the loader's failure type into a short English message for the
							// toast.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							loading.setVisibility(View.GONE);
							Toast.makeText(ShowImgPagerActivity.this, message,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
			// Returning the inflated layout as the page key is what lets isViewFromObject match by
			// equality.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, and restoreState ignores whatever it is given.
			return null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The flag is read before super dispatches the event, so it holds the value left by the
		// previous event's handling.
		viewPager.setScrollable(TouchImageView.CANSLIDING);
		return super.dispatchTouchEvent(ev);
	}


}
