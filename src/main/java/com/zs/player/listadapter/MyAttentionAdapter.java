/*
 * Lists channel entries from Gson-parsed maps, showing a channel name, host nickname, a count and
 * an avatar on each row. Avatars go through the application's shared image loader with a
 * default-head placeholder. A static listener fades each distinct image in only the first time it
 * loads. A badge appears on a row when a stored channel-message list holds an entry from that
 * row's user. A tap opens either the current user's own channel or another user's channel, and a
 * long press opens the cancel-attention screen for that user.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.MyAttentionCancelAttentionActivity;
import com.zs.player.R;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.RecordOthersChannelActivity;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.quaberex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAttentionAdapter extends BaseAdapter {
	/**
	 * Each row must have channelname, usernickname, attentioncount and userid, because they are
	 * read with toString.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> dataList;
	private LayoutInflater mInflater;
	private Activity activity;
	private DisplayImageOptions options;
	/**
	 * A single listener serves all rows, and its record of displayed URIs is static, so every
	 * adapter shares it.
	 */
	AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	private HashMap<String, Object> tmpItemMap;

	/**
	 * Keeps the caller's list by reference and builds the avatar options once. The default head is
	 * shown while loading, for an empty URI and on failure, and images are cached in memory and on
	 * disk.
	 */
	public MyAttentionAdapter(Activity activity,
			ArrayList<LinkedTreeMap<String, Object>> dataResultTag) {
		this.activity = activity;
		this.dataList = dataResultTag;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 设置默认图标显示
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
	}

	/**
	 * Caches the row's child views; it is stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView imageView, img_new;
		TextView titletext, zhubotext, zantext, publistext;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View tmpView = convertView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			tmpView = mInflater.inflate(R.layout.my_attention_item, null);
			holder.imageView = (ImageView) tmpView
					.findViewById(R.id.imageView);
			holder.img_new = (ImageView) tmpView
					.findViewById(R.id.img_new);
			holder.titletext = (TextView) tmpView
					.findViewById(R.id.titletext);
			holder.zhubotext = (TextView) tmpView.findViewById(R.id.zhubo);
			holder.zantext = (TextView) tmpView.findViewById(R.id.zanNum);
			holder.publistext = (TextView) tmpView.findViewById(R.id.agetext);
			// The tag is set only on a new row, because a recycled row already carries its holder.
			tmpView.setTag(holder);
		} else {
			holder = (ViewHolder) tmpView.getTag();
		}

		holder.imageView.refreshDrawableState();
		// This clears the avatar view's own tag; the holder lives on the row view's tag, not on
		// this view.
		holder.imageView.setTag("");
		
		holder.titletext.setText(dataList.get(position).get("channelname").toString());
		// Fake bold stays on the view's paint, so recycled rows keep it as well; every bind sets
		// it again anyway.
		setBlodTextView(holder.titletext);
		holder.zhubotext.setText("主播：" + dataList.get(position).get("usernickname").toString());
		holder.zantext.setText(dataList.get(position).get("attentioncount").toString());
		// A null, empty or "null" avatar shows the default head, so a recycled row keeps no other
		// user's image.
		if (dataList.get(position).get("avatar") != null) {
			if (!dataList.get(position).get("avatar").toString().equals("")
					&& !dataList
							.get(position)
							.get("avatar").toString().equals("null")) {
						// The avatar value is a path appended to quaberex.ZSHEADIMGURL.
						String headerImgUrl = quaberex.ZSHEADIMGURL
								+ dataList.get(position).get("avatar").toString();
						MyApplication.getInstance().imageLoader.displayImage(
								headerImgUrl, holder.imageView, options,
								animateFirstDisplayListener);
					} else {
						MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
					}
		} else {
			// A missing avatar key sets the default head directly instead of going through the
			// loader.
			holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.user_head_m));
		}
		
		// The badge is hidden first, so a recycled row drops a badge left from its previous user.
		holder.img_new.setVisibility(View.GONE);
		// The stored list is read again each time any row is bound.
		ArrayList<HashMap<String, Object>> MSGtmpItemDriaryList = ((BaseActivity) activity).resourceOperation.getDateFromSDcard(activity, "RecordChannelMSGlist");
		if (MSGtmpItemDriaryList != null && MSGtmpItemDriaryList.size() > 0) {
		    for (HashMap<String,Object> itemMap:MSGtmpItemDriaryList){
		        try {
		            // Each entry's customContent is parsed as JSON, and the badge shows if any
		            // entry's fromuserid equals this row's userid. The loop keeps going after a
		            // match.
		            JSONObject jsonObject = new JSONObject(itemMap.get("customContent").toString());
		            if(jsonObject.getString("fromuserid").equals(dataList.get(position).get("userid").toString())){
		            	holder.img_new.setVisibility(View.VISIBLE);
                    }
		        } catch (JSONException e) {
		            // Content that fails to parse, or lacks fromuserid, throws JSONException,
		            // which only skips that entry.
		            e.printStackTrace();
		        }
		    }
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>(dataList.get(position));
		
		tmpView.setOnClickListener(new OnClickListener() {

			// 点击进入频道：自己的频道或他人的频道
			@Override
			public void onClick(View arg0) {

				// The row is read from dataList when tapped, not when bound, so after
				// setDataChange the tap uses the new list's entry at the same position. A userid
				// equal to the logged-in user's id opens the own channel with no extras; any other
				// userid opens the other channel with User_ID.
				if (!dataList.get(position).get("userid").toString()
						.equals(MyApplication.getInstance().iQuaberex.iUser.id)) {
					Intent intent = new Intent(activity, RecordOthersChannelActivity.class);
					intent.putExtra("User_ID", dataList.get(position)
							.get("userid").toString());
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, RecordMyChannelActivity.class);
					activity.startActivity(intent);
				}

			}
		});

		tmpView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {

				Intent intent = new Intent(activity,
						MyAttentionCancelAttentionActivity.class);
				// The row's userid is passed as Attention_UserID.
				intent.putExtra("Attention_UserID", dataList.get(position)
						.get("userid").toString());
				activity.startActivity(intent);
				// The long press is consumed, so no click follows it to open the channel.
				return true;
			}
		});

		setholder(holder, map, position);
		return tmpView;
	}

	private void setholder(ViewHolder holder, HashMap<String, Object> map,
			int position) {

	}

	/**
	 * Replaces the list reference and redraws every row.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String, Object>> changedList) {
		this.dataList = changedList;
		this.notifyDataSetChanged();
	}

	//标题加粗
	private void setBlodTextView(TextView tv){ 
        TextPaint tp =tv.getPaint(); 
        tp.setFakeBoldText(true); 
    } 
	
	/**
	 * 图片显示监听
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and therefore shared across threads, which is why it is synchronized.
		 * It grows by one for each new URI and is never cleared here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap skips both the fade and the record, so a later load of the same URI
			// can still fade in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms only the first time a URI is displayed; later displays
					// of that URI appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
