/*
 * Binds a list of Gson-parsed maps, one per joined activity, to list rows that show a date range,
 * an optional in-progress badge and a picture from the application's shared image loader. getView
 * inflates a row view once, keeps its child views in a ViewHolder stored as the view's tag, and
 * refills them each time the view is recycled for another position. Tapping a row whose map has an
 * activitystatus opens the detail screen with that row's fields as extras. setDataChange swaps the
 * backing list, and taps read whichever list is current when they happen.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.RecordActivitiesDetailActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecordJoinActivitesAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference and replaced whole by setDataChange; every map must hold startdate and
	 * enddate for binding, and tappable rows also need id and activityname.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> dataList;

	private Activity activity;
	private HashMap<String, Object> tmpItemMap;
	private DisplayImageOptions options;

	public RecordJoinActivitesAdapter(Activity activity,
			ArrayList<LinkedTreeMap<String, Object>> arrayList) {
		this.activity = activity;
		dataList = arrayList;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Shared by all rows: the downloadfailed drawable stands in while loading, for an empty
		// URI and on failure, and loaded bitmaps are stretched to the view and cached in memory
		// and on disk.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.downloadfailed)
				.showImageForEmptyUri(R.drawable.downloadfailed)
				.showImageOnFail(R.drawable.downloadfailed).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * Every row reports id 0, so rows are told apart by position only.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		final ViewHolder holder;
		// A new row view gets its children looked up once; a recycled view reuses the holder kept
		// in its tag.
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.record_join_activites_item, null);
			holder.content_layout = (RelativeLayout) view
					.findViewById(R.id.contentLayout);
			holder.tagImg = (ImageView) view.findViewById(R.id.tagImg);
			holder.imageView = (ImageView) view
					.findViewById(R.id.img_activities);
			holder.datatext = (TextView) view.findViewById(R.id.dataText);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Any non-null isShowIng value shows the badge; hiding it otherwise keeps a recycled view
		// from showing the previous row's badge.
		if (dataList.get(position).get("isShowIng") != null) {
			holder.tagImg.setVisibility(View.VISIBLE);
			holder.tagImg
					.setImageResource(R.drawable.record_join_activities_ing);
		} else {
			holder.tagImg.setVisibility(View.GONE);
		}
		// Each date keeps its first ten characters with dashes turned into dots, so a value
		// starting yyyy-MM-dd shows as yyyy.MM.dd, and the two dates are joined by a dash; both
		// values must be non-null and at least ten characters long or this line throws.
		holder.datatext.setText("时间："
				+ dataList.get(position).get("startdate").toString()
						.substring(0, 10).replace("-", ".")
				+ "-"
				+ dataList.get(position).get("enddate").toString()
						.substring(0, 10).replace("-", "."));
		// The text "null" is skipped as well as null and empty, since a missing value can arrive
		// stringified. When skipped, the placeholder is shown instead of the previous row's image.
		if (dataList.get(position).get("pic") != null
				&& !dataList.get(position).get("pic").toString().equals("")
				&& !dataList.get(position).get("pic").toString()
						.equals("null")) {
			String headerImgUrl = dataList.get(position).get("pic").toString();
			MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,
					holder.imageView, options, new AnimateFirstDisplayListener());
		} else {
			MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
		}

		// Copy of the row's map handed to setholder; the click listener below reads dataList
		// instead.
		final HashMap<String, Object> map = new HashMap<String, Object>(
				dataList.get(position));
		// A new listener replaces the one from the view's earlier position on every bind, and it
		// looks the row up at tap time, so after setDataChange a tap opens whatever row now sits
		// at this position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rows without activitystatus ignore taps; id and activityname are passed
				// unconditionally and must be non-null, while intro and pic are added only when
				// present.
				if (dataList.get(position).get("activitystatus") != null) {
					Intent intent = new Intent(activity,
							RecordActivitiesDetailActivity.class);
					intent.putExtra("Activities_ID", dataList
							.get(position).get("id").toString());
					intent.putExtra("Activities_Status", dataList
							.get(position).get("activitystatus")
							.toString());
					intent.putExtra("Activities_Name", dataList
							.get(position).get("activityname").toString());
					if (dataList.get(position).get("intro") != null) {
						intent.putExtra("Activities_Intro",
								dataList.get(position).get("intro")
										.toString());
					}
					if (dataList.get(position).get("pic") != null) {
						intent.putExtra("Activities_Pic",
								dataList.get(position).get("pic")
										.toString());
					}
					activity.startActivity(intent);
				}
			}
		});
		setholder(holder, map, position);

		return view;
	}

	private void setholder(ViewHolder holder,
			HashMap<String, Object> map, int position) {

	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so one list is shared by every listener and every adapter of this class for the
		 * whole process; each URI fades in only on its first successful load, and the list gains
		 * one entry per distinct URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 500 ms fade; later loads of the same URI, such as from cache when scrolling
					// back, appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Swaps the list reference rather than copying its contents, then rebinds the visible rows.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String, Object>> list) {
		dataList = list;
		this.notifyDataSetChanged();
	}

	static class ViewHolder {
		RelativeLayout content_layout;
		ImageView tagImg;
		ImageView imageView;
		TextView datatext;
	}
}
