/*
 * Binds a list of key/value rows to list item views, choosing one of three row layouts by the API
 * id fixed at construction: a category row with a cover, an album row with a video or audio badge,
 * or an activity row with a date range and a status tag. getView reuses the ViewHolder stored on
 * each recycled view, fills text from map keys, starts cover loads through the application-wide
 * image loader and attaches a click listener that opens the matching detail screen. setDataChange
 * swaps in a new list and redraws. All fade-in listeners share one static list of URIs already
 * shown, so an image fades only on its first successful display.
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
import com.zs.player.FindResourcesActivity;
import com.zs.player.R;
import com.zs.player.RecordActivitiesDetailActivity;
import com.zs.player.SpecialActivity;
import com.zs.player.imageload.MyImageLoader;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * All rows of one instance use the same layout because apiId never changes after construction, so
 * getView can cast any recycled view's tag to the holder built for that layout.
 */
public class FindFragmentListAdapter1 extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> dataList;
	private DisplayImageOptions options;
	private int apiId = 0;

	public FindFragmentListAdapter1(Context context,
			ArrayList<HashMap<String, Object>> dataList, int id) {
		this.context = context;
		this.dataList = dataList;
		this.mInflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		this.apiId = id;
		// The downloadfailed drawable serves as the loading, empty-URI and failure image alike;
		// results are cached in memory and on disk, and EXIF orientation is honoured when
		// decoding.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.downloadfailed)
				.showImageForEmptyUri(R.drawable.downloadfailed)
				.showImageOnFail(R.drawable.downloadfailed).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		imageLoader= new MyImageLoader(context);
	}

	public int getCount() {
		return this.dataList.size();
	}

	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view= convertView;
		// A shallow copy of the row taken at bind time; the activity click listener reads this
		// copy, not the live list.
		final HashMap<String, Object> temp = new HashMap<String, Object>(
				this.dataList.get(position));

		String headerImgUrl;
		// Any apiId other than the three handled cases returns the passed-in view untouched.
		switch (this.apiId) {
		case ApiId.RESCATEGORY:
			if (view== null) {
				holder = new ViewHolder();
				// Inflating without a parent means the item layout's root layout params are not
				// applied.
				view= mInflater.inflate(R.layout.view_video_item1,
						null);
				holder.nick_name = (TextView) view.findViewById(R.id.textName);
				holder.imageView = (ImageView) view
						.findViewById(R.id.imageView);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Clearing the tag first means a row with no frontcover keeps an empty tag instead of
			// the previous row's URL.
			holder.imageView.setTag("");

			Object imgUrl = temp.get("frontcover");
			if (imgUrl != null) {
				headerImgUrl = imgUrl.toString();
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageView.setTag(headerImgUrl);
				MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,
						holder.imageView, options, animateFirstListener);
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.downloadfailed));
			}

			// With year "A" and month "B" the caption reads "更新至 A年B月"; each part is appended only
			// when its key is present.
			String caption = "更新至";
			if (temp.get("year") != null) {
				caption += (" " + temp.get("year").toString() + "年");
			}
			if (temp.get("month") != null) {
				caption += (temp.get("month").toString() + "月");
			}

			holder.nick_name.setText(caption);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, SpecialActivity.class);
					// Row position, not row data, selects the class: positions 0 to 3 open
					// SpecialActivity with classID 3 to 6 (position 2 gives 5), and later
					// positions do nothing.
					switch (position) {
					case 0:
						intent.putExtra("classID", 3);
						context.startActivity(intent);
						break;
					case 1:
						intent.putExtra("classID", 4);
						context.startActivity(intent);
						break;
					case 2:
						intent.putExtra("classID", 5);
						context.startActivity(intent);
						break;
					case 3:
						intent.putExtra("classID", 6);
						context.startActivity(intent);
						break;
					default:
						break;
					}
				}
			});
			break;
		case ApiId.ALBUMLIST:
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.view_video_item,
						null);
				holder.nick_name = (TextView) view.findViewById(R.id.textName);
				holder.imageView = (ImageView) view
						.findViewById(R.id.imageView);
				holder.imageView1 = (ImageView) view
						.findViewById(R.id.imageView1);

				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Category "1" shows the background3 badge and the later click opens the video detail;
			// any other non-null value shows background5 and opens the audio detail.
			if (temp.get("category") != null) {
				if (temp.get("category").toString().equals("1")) {
					holder.imageView1
							.setImageResource(R.drawable.view_video_background3);
				} else {
					holder.imageView1
							.setImageResource(R.drawable.view_video_background5);
				}
			}

			holder.imageView.refreshDrawableState();
			holder.imageView.setTag("");

			Object picObject = temp.get("frontcover");
			if (picObject != null) {
				headerImgUrl = picObject.toString();
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageView.setTag(headerImgUrl);
				MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,
						holder.imageView, options, animateFirstListener);
			} else {
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.downloadfailed));
			}

			if (temp.get("albumname") != null) {
				holder.nick_name.setText(temp.get("albumname").toString());
			}

			// The click re-reads dataList at the clicked position, so after setDataChange it uses
			// whatever row now sits there.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					HashMap<String, Object> temp = new HashMap<String, Object>(
							dataList.get(position));
					if (temp != null) {
						Intent intent = new Intent(context,
								FindResourcesActivity.class);
						intent.putExtra("id",
								temp.get("id").toString());
						// With no category key the item extra is not put at all.
						if (temp.get("category") != null) {
							if (temp.get("category").toString().equals("1")) {
								intent.putExtra("item", FindResourcesActivity.VIDEODETIAL);

							} else {
								intent.putExtra("item", FindResourcesActivity.AUDIODETIAL);

							}
						}
						context.startActivity(intent);
					}
				}
			});
			
			break;
		case ApiId.RECORD_ACTIVITIES_LIST:
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(
						R.layout.record_join_activites_item, null);
				holder.tagImg = (ImageView)view.findViewById(R.id.tagImg);
				holder.imageView = (ImageView) view.findViewById(R.id.img_activities);
				holder.datatext = (TextView)view.findViewById(R.id.dataText);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Only the presence of isShowIng matters; any non-null value, whatever it is, shows
			// the in-progress tag.
			if(temp.get("isShowIng")!=null){
				holder.tagImg.setVisibility(View.VISIBLE);
				holder.tagImg.setImageResource(R.drawable.record_join_activities_ing);
			}else{
				holder.tagImg.setVisibility(View.GONE);
			}
			// Each date keeps its first ten characters with dashes turned into dots, so
			// "YYYY-MM-DD hh:mm" becomes "YYYY.MM.DD", and the two are joined by a dash.
			if(temp.get("startdate")!=null&&temp.get("enddate")!=null){
				holder.datatext.setText("时间："+temp.get("startdate").toString()
						.substring(0, 10).replace("-", ".")+"-"+temp.get("enddate")
						.toString().substring(0, 10).replace("-", "."));
				
			}
			holder.imageView.refreshDrawableState();
			holder.imageView.setTag("");

			Object img = temp.get("pic");
			if (img != null) {
				// An empty string or the literal "null" skips loading and shows the placeholder,
				// so the recycled row keeps no old bitmap.
				if (!img.toString().equals("") &&!img.toString().equals("null")) {
					headerImgUrl = img.toString();
					// 参数2：显示的控件，参数3：图片加载时的样式，参数4：加载的监听
					MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,
							holder.imageView, options,
							new AnimateFirstDisplayListener());
				} else {
					MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
				}
			} else {
				// A missing pic key sets the placeholder directly without going through the
				// loader.
				holder.imageView.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.downloadfailed));
			}

			// The click does nothing unless activitystatus is present; intro and pic are passed
			// only when present.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (temp.get("activitystatus") != null) {
						Intent intent = new Intent(context,
								RecordActivitiesDetailActivity.class);
						intent.putExtra("Activities_ID", temp.get("id")
								.toString());
						intent.putExtra("Activities_Status",
								temp.get("activitystatus").toString());
						intent.putExtra("Activities_Name", temp
								.get("activityname").toString());
						if (temp.get("intro") != null) {
							intent.putExtra("Activities_Intro", temp.get("intro").toString());
						}
						if (temp.get("pic") != null) {
							intent.putExtra("Activities_Pic", temp.get("pic").toString());
						}
						context.startActivity(intent);
					}
				}
			});
			break;
		default:
			break;
		}
		return view;
	}

	/**
	 * The list reference itself is stored, not copied, and notifyDataSetChanged makes the list
	 * view query getCount and getView again.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> temp) {
		this.dataList = temp;
		this.notifyDataSetChanged();
	}

	/**
	 * Only the fields used by the current layout are filled; the rest stay null for that adapter's
	 * rows.
	 */
	static class ViewHolder {
		TextView nick_name,datatext;
		ImageView imageView, imageView1,tagImg;
	}
	
	public MyImageLoader imageLoader;

	/**
	 * One listener per adapter serves the cover loads, but its fade-once record lives in the
	 * static list below.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/** 显示图片监听 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so every listener instance, including those created per bind for activity rows,
		 * consults the same record; the synchronized wrapper makes each contains and add call
		 * synchronized.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap means nothing was decoded, so no fade is started and the URI is not
			// recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades over 500 ms; later completions for the same URI, such as when
					// scrolling back, show at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
