/*
 * Binds question summaries, each a HashMap in dataList, into recycled row views through a
 * ViewHolder, loading avatars through the app-wide image loader. Tapping a row opens
 * QuestionDetailActivity with that row's map as the "tmp_map" extra. setDataChange swaps the
 * backing list and redraws.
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
import com.zs.player.QuestionDetailActivity;
import com.zs.player.R;
import com.zs.player.imageload.MyImageLoader;
import com.brariren.MyApplication;
import com.quaberex.quaberex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

	/**
	 * Each entry supplies avatar, power, title, content and attentioncount for one row.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater mInflater;
	private int apiId;
	private Context context;

	public QuestionListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int apiId) {
		this.context = context;
		this.dataList = data;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.apiId = apiId;

		// Avatars use user_head_m while loading, for an empty URI and on failure, are cached in
		// memory and on disc, and use a corner radius of 1.
		options = new DisplayImageOptions.Builder().imageScaleType(
				ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(1))
				.build();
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

	static class ViewHolder {
		TextView titleText;
		TextView contextText;
		TextView attentioncountText;
		ImageView intimate;
		ImageView imageView;

	}

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades a URI's image in over 500 ms only on its first completed load. The static list is
	 * shared by all instances of this adapter.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public MyImageLoader imageLoader;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View viewTmp = convertView;
		ViewHolder holder;
		// Views made by this adapter are always tagged with a holder, so the else branch can read
		// the tag directly.
		if (viewTmp == null) {
			holder = new ViewHolder();
			viewTmp = mInflater.inflate(R.layout.view_question_item,
					null);

			holder.titleText = (TextView) viewTmp.findViewById(R.id.titleText);
			holder.contextText = (TextView) viewTmp
					.findViewById(R.id.contextText);
			holder.attentioncountText = (TextView) viewTmp
					.findViewById(R.id.attentioncountText);
			holder.imageView = (ImageView) viewTmp.findViewById(R.id.imagehead);
			holder.intimate = (ImageView) viewTmp.findViewById(R.id.intimate);

			viewTmp.setTag(holder);

		} else {
			holder = (ViewHolder) viewTmp.getTag();
		}

		// Shallow copy of the row's map, read only while binding.
		final HashMap<String, Object> itemMap = new HashMap<String, Object>(
				dataList.get(position));
		// A missing or empty avatar shows the default head, so a recycled view keeps no previous
		// image.
		Object avatar = itemMap.get("avatar");
		if (avatar != null) {
			String img = avatar.toString();
			if (img.length() != 0) {
				String imgurl = quaberex.ZSHEADIMGURL + img;
				if (!imgurl.equals("")) {
					MyApplication
							.getInstance()
							.imageLoader
							.displayImage(imgurl, holder.imageView, options,
									animateFirstListener);
				}
			} else {
				MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
			}
		} else {
			holder.imageView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.user_head_m));
		}

		// Reset on every bind so a recycled row does not keep the previous row's visibility; shown
		// only for the String "3".
		holder.intimate.setVisibility(View.GONE);
		if (itemMap.get("power") != null) {
			if (itemMap.get("power").equals("3"))
				holder.intimate.setVisibility(View.VISIBLE);
		}

		// A null title skips setText, so a recycled view keeps the text it had before; the same
		// holds for content and attentioncount.
		if (itemMap.get("title") != null) {
			holder.titleText.setText(itemMap.get("title").toString());
		}

		if (itemMap.get("content") != null) {
			holder.contextText.setText(itemMap.get("content").toString());
		}

		if (itemMap.get("attentioncount") != null) {
			holder.attentioncountText.setText(itemMap.get("attentioncount")
					.toString());
		}

		// Replaced on each bind. The listener looks up dataList.get(position) at click time, so
		// after setDataChange it sends the new list's entry at that position.
		viewTmp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent mIntent = new Intent(context,
						QuestionDetailActivity.class);

				// The HashMap travels as a Serializable extra under the key "tmp_map".
				mIntent.putExtra("tmp_map", dataList.get(position));

				context.startActivity(mIntent);
			}
		});

		return viewTmp;
	}

	/**
	 * Swaps the backing list reference and asks the list view to rebind its visible rows.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> data) {
		dataList = data;
		notifyDataSetChanged();
	}
}
