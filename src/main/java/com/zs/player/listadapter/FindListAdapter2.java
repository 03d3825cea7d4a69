/*
 * Binds a list of hash-map rows to list items that show a cover image and a caption, and opens
 * FindResourcesActivity when an item is tapped. getView reuses inflated rows through a ViewHolder
 * kept in the view tag. It picks a display mode from the adapter's apiId, or from each row's
 * "favtype" when apiId is Uncertain, then fills either imageView or imageView1 and attaches a
 * click listener for that mode. Covers load through the application-wide image loader with the
 * options built in the constructor, and a static listener fades each URI in only on its first
 * display.
 */
package com.zs.player.listadapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zs.player.FindResourcesActivity;
import com.zs.player.R;
import com.zs.player.imageload.MyImageLoader;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 故事视频的列表适配器
 */
public class FindListAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater mInflater;
	public MyImageLoader imageLoader;
	private int apiId;
	/**
	 * When apiId equals this value, getView decides each row's mode from that row's "favtype"
	 * entry instead of from apiId.
	 */
	public static final int Uncertain = 0;
	private DisplayImageOptions options;
	/**
	 * One listener instance is shared by every image request this adapter makes; its record of
	 * shown URIs is static.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();


	public FindListAdapter2(Context context, ArrayList<HashMap<String, Object>> dataList0,int apiid) {
		this.context = context;
		this.dataList = dataList0;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.apiId = apiid;
		// The loading, empty-URI and failure states all show the downloadfailed drawable, and
		// results are cached in memory and on disk. Corners are rounded with radius 5.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.downloadfailed)
				.showImageForEmptyUri(R.drawable.downloadfailed)
				.showImageOnFail(R.drawable.downloadfailed)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		imageLoader = new MyImageLoader(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means a fresh row, which is inflated and given a holder; otherwise
		// the holder saved in the tag is reused, so every field below must be reset for the new
		// position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_video_item_2, null);
			holder.nick_name = (TextView) convertView.findViewById(R.id.textName);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads from a copy of the row map, so lookups here never change dataList.
		final HashMap<String, Object> tmpHashMap = new HashMap<String, Object>(
				dataList.get(position));
		int tmpApiId = this.apiId;
		// favtype "1" selects RESCATEGORY and "2" selects ALBUMLIST. Any other value, or no
		// favtype, leaves Uncertain, which matches no case below, so the view is returned without
		// being refilled.
		if(apiId==Uncertain && tmpHashMap.get("favtype")!=null){
			if(tmpHashMap.get("favtype").toString().equals("1"))//专辑
				tmpApiId = ApiId.RESCATEGORY;
			else if(tmpHashMap.get("favtype").toString().equals("2")){
				tmpApiId = ApiId.ALBUMLIST;
				if(tmpHashMap.get("category")!=null){
					if (tmpHashMap.get("category").toString().equals("1"))// 卡通片
						tmpApiId = ApiId.ALBUMLIST;
					else// 儿歌童谣
						tmpApiId = ApiId.ALBUMLIST;
				}
			}

		}

		// Each case hides the other image view, so a recycled row that changes mode shows only one
		// image.
		switch (tmpApiId) {
			case ApiId.RESCATEGORY:
				holder.imageView1.setVisibility(View.GONE);
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.refreshDrawableState();
				// The tag is cleared first and is set to the cover URL only when a cover exists.
				holder.imageView.setTag("");
				final Object frontcover = tmpHashMap.get("frontcover");
				if (frontcover != null) {
					final String frontcoverstr = frontcover.toString();
					holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageView.setTag(frontcoverstr);
					MyApplication
							.getInstance()
							.imageLoader
							.displayImage(frontcoverstr, holder.imageView,
									options, animateFirstListener);
				} else {
					// With no "frontcover" entry, the placeholder is set directly and no load is
					// started.
					holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.downloadfailed));

				}


				// The caption joins the optional fields in a fixed order. For example, albumname
				// "A", year "3", month "5" and periods "12" without platename give "A 3年5月第12期".
				// When platename is present, it replaces the periods part.
				String content = "";
				if (tmpHashMap.get("albumname") != null) {
					content += tmpHashMap.get("albumname").toString();
				}
				if (tmpHashMap.get("year") != null) {
					content += " " + tmpHashMap.get("year").toString() + "年";
				}
				if (tmpHashMap.get("month") != null) {
					content += tmpHashMap.get("month").toString() + "月";
				}
				if (tmpHashMap.get("platename") != null) {
					content += "(" + tmpHashMap.get("platename").toString()
							+ ")";
				} else if (tmpHashMap.get("periods") != null) {
					content += "第" + tmpHashMap.get("periods").toString() + "期";
				}

				holder.nick_name.setText(content);

				// A new listener is set on every bind, and it reads dataList at click time, so a
				// click uses whatever row is then at this position.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HashMap<String, Object> item = new HashMap<String, Object>(
								dataList.get(position));
						if (item != null) {
							final Intent i = new Intent(context,
									FindResourcesActivity.class);
							// 要应用的Activity类
							i.putExtra("id", item.get("id").toString());
							// Rows in this mode always open the ZAZHIDETIAL detail type.
							i.putExtra("item",FindResourcesActivity.ZAZHIDETIAL);// 故事或儿歌
							context.startActivity(i);

						}

					}

				});
				break;

			case ApiId.ALBUMLIST:
				holder.imageView.setVisibility(View.GONE);
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView1.refreshDrawableState();
				holder.imageView1.setTag("");
				final Object frontcover1 = tmpHashMap.get("frontcover");
				if (frontcover1 != null) {
					final String frontcoverstr = frontcover1.toString();
					holder.imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageView1.setTag(frontcoverstr);
					MyApplication
							.getInstance()
							.imageLoader
							.displayImage(frontcoverstr, holder.imageView1,
									options, animateFirstListener);
				} else {
					holder.imageView1.setImageDrawable(context.getResources().getDrawable(R.drawable.downloadfailed));
				}

				// Without an albumname the caption is cleared, so no previous row's text stays.
				if (tmpHashMap.get("albumname") != null) {
					holder.nick_name
							.setText(tmpHashMap.get("albumname").toString());
				} else {
					holder.nick_name.setText("");
				}

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						HashMap<String, Object> item = new HashMap<String, Object>(
								dataList.get(position));
						if (item != null) {
							final Intent i = new Intent(context,
									FindResourcesActivity.class);
							// 要应用的Activity类
							i.putExtra("id", item.get("id").toString());
							// category "1" opens VIDEODETIAL, and any other non-null category
							// opens AUDIODETIAL. Without a category, no "item" extra is added.
							if (item.get("category") != null) {
								if (item.get("category").toString().equals("1")) {// 卡通片
									i.putExtra("item", FindResourcesActivity.VIDEODETIAL);
								} else// 儿歌童谣
									i.putExtra("item", FindResourcesActivity.AUDIODETIAL);
							}
							context.startActivity(i);
						}

					}

				});
				break;


		}

		return convertView;
	}

	/**
	 * Holds the row's child views so that rebinding skips findViewById.
	 */
	static class ViewHolder {
		TextView nick_name;
		ImageView imageView;
		ImageView imageView1;

	}

	/**
	 * Stores the given list itself, not a copy, so later changes to it appear at the next redraw.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all adapter instances share one record. Each distinct URI is
		 * added once and never removed in this code.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time a URI finishes loading; later loads of
				// the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
