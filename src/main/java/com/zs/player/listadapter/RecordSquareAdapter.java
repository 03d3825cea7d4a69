/*
 * Shows a list of record maps as rows with a cover image, text fields, counters, a play marker and
 * a fold-out action panel. getView fills each row's fields, then setholder attaches the click
 * handlers: play, panel toggle, share, like and open the creator's channel. dataList and
 * isSelected are shared by every row and must stay the same length, which the constructor and
 * setDataChange ensure by calling init. The like handler writes into dataList and redraws, so the
 * next bind picks up the new state.
 */
package com.zs.player.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.RecordOthersChannelActivity;
import com.zs.player.ThirdPartySharePopupActvity;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecordSquareAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied, so the like callback's writes to "isup" and
	 * "upcount" change the caller's maps too.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> dataList;
	private Activity activity;

	/**
	 * One listener serves every row, so the fade-in record in displayedImages is checked against
	 * all rows' URIs.
	 */
	AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	/**
	 * The same placeholder shows while loading, for an empty URI and on failure, and loaded images
	 * are cached in memory and on disc.
	 */
	private DisplayImageOptions options;

	public RecordSquareAdapter(Activity aActivity,
			ArrayList<LinkedTreeMap<String, Object>> bDataList) {
		activity = aActivity;
		dataList = bDataList;
		// init must run here because setholder reads isSelected on the first getView.
		init(dataList);
		mInflater = (LayoutInflater) aActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.player_bigimg)
				.showImageForEmptyUri(R.drawable.player_bigimg)
				.showImageOnFail(R.drawable.player_bigimg).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its views in a ViewHolder stored as the tag. A
		// recycled row reuses that holder, so every field below must be set again on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.record_square_item, null);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.titletext = (TextView) convertView
					.findViewById(R.id.titletext);
			holder.zhubotext = (TextView) convertView.findViewById(R.id.zhubo);
			holder.agetext = (TextView) convertView.findViewById(R.id.agetext);
			holder.themetext = (TextView) convertView
					.findViewById(R.id.themetext);
			holder.timetext = (TextView) convertView.findViewById(R.id.timetext);
			holder.image_playing = (ImageView) convertView
					.findViewById(R.id.image_playing);
			holder.playcount = (TextView) convertView
					.findViewById(R.id.playcount);
			holder.upcount = (TextView) convertView.findViewById(R.id.upcount);
			holder.sharecount = (TextView) convertView
					.findViewById(R.id.sharecount);

			holder.right_btn = (RelativeLayout) convertView
					.findViewById(R.id.right_btn);
			holder.leftlayout = (LinearLayout) convertView
					.findViewById(R.id.leftlayout);
			holder.right_layout = (LinearLayout) convertView
					.findViewById(R.id.right_layout);
			holder.bottombtn_share = (Button) convertView
					.findViewById(R.id.bottombtn_share);
			holder.bottombtn_from = (Button) convertView
					.findViewById(R.id.bottombtn_from);
			holder.bottombtn_zan = (Button) convertView
					.findViewById(R.id.bottombtn_zan);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each of these keys is read with toString, so a missing "resname", "usernickname",
		// "ageobject", "categoryid" or "createdate" throws a NullPointerException and the row
		// cannot be drawn.
		holder.titletext.setText(dataList.get(position).get("resname")
				.toString());
		setBlodTextView(holder.titletext);
		holder.zhubotext.setText("主播："
				+ dataList.get(position).get("usernickname").toString());
		holder.agetext.setText(dataList.get(position).get("ageobject")
				.toString());
		// The server category id is turned into local display text before it is shown.
		String categoryText = MircoConstants
				.ThemeServerIdCorrespondingToLocalText(dataList.get(position)
						.get("categoryid").toString());
		holder.themetext.setText(categoryText);
		holder.timetext
				.setText(dataList.get(position).get("createdate").toString());

		// The cover is loaded only when frontcover is present, not "", and not the literal "null".
		// Otherwise the placeholder is shown, so a recycled ImageView keeps no earlier bitmap.
		if (dataList.get(position).get("frontcover") != null
				&& !dataList.get(position).get("frontcover").toString()
						.equals("")
				&& !dataList.get(position).get("frontcover").toString()
						.equals("null")) {
			String imgUrl = dataList.get(position).get("frontcover").toString();
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			MyApplication.getInstance().imageLoader.displayImage(imgUrl,
					holder.imageView, options, animateFirstDisplayListener);
		} else {
			MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
		}

		// The first failing read stops the rest of the block. For example, if "upcount" is
		// missing, playcount is set, but upcount and sharecount keep the text of whatever row last
		// used this view.
		try {
			holder.playcount.setText(dataList.get(position).get("playcount")
					.toString());
			holder.upcount.setText(dataList.get(position).get("upcount")
					.toString());
			holder.sharecount.setText(dataList.get(position).get("sharecount")
					.toString());
		} catch (Exception e) {
		}

		holder.leftlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayMusicSetDate.playWeiBoMusic(activity, position, dataList);
			}
		});

		// A shallow snapshot of the row's map for the handlers. The like callback writes to
		// dataList instead, and notifyDataSetChanged then rebinds and takes a fresh copy.
		final HashMap<String, Object> tmpItemMap = new HashMap<String, Object>(
				dataList.get(position));

		// The marker is hidden first so a recycled row does not keep it. It is shown only when the
		// player list exists and the current track's audiourl equals this row's "audiourl", which
		// must be present.
		holder.image_playing.setVisibility(View.GONE);
		if (PlayerService.mp3Infos != null
				&& PlayerService.mp3Infos
						.get(PlayerService.getCurrent(activity)).getAudiourl() != null
				&& tmpItemMap.get("audiourl").toString()
						.equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl())) {
			holder.image_playing.setVisibility(View.VISIBLE);
		}

		setholder(holder, tmpItemMap, position);

		return convertView;
	}

	@SuppressLint("UseSparseArrays")
	private void init(ArrayList<LinkedTreeMap<String, Object>> aDataList) {
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < aDataList.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Open/closed state of each row's action panel by position; the right button keeps at most one
	 * entry true.
	 */
	public HashMap<Integer, Boolean> isSelected;
	private HashMap<String, Object> tmpItemMap;

	/**
	 * Resets the panel and the button background, attaches the handlers, then at the end sets the
	 * panel from isSelected. The panel therefore follows the position and not the recycled view.
	 */
	private void setholder(final ViewHolder holder,
			final HashMap<String, Object> itemHashMap, final int position) {
		holder.right_layout.setVisibility(View.GONE);
		holder.right_btn.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.right_btn_click));

		holder.right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes every other row's panel so only one can be open.
				for (int m = 0; m < isSelected.size(); m++) {
					if (position != m) {
						isSelected.put(m, false);
					}
				}

				if (position <= isSelected.size()) {
					// put returns the old value while storing false. If the row was open (true),
					// it stays false and closes; if it was closed, it becomes true. For example,
					// an open row 2 gives put(2,false) → true, so row 2 ends up closed.
					if (isSelected.put(position, false)) {
						isSelected.put(position, false);
					} else {
						isSelected.put(position, true);
					}
				}

				// This flip is only immediate feedback: notifyDataSetChanged rebinds every row,
				// and the closing block of setholder then sets visibility from isSelected.
				switch (holder.right_layout.getVisibility()) {
				case View.VISIBLE:
					holder.right_layout.setVisibility(View.GONE);
					break;
				case View.GONE:
					holder.right_layout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				notifyDataSetChanged();
			}
		});

		holder.leftlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayMusicSetDate.playWeiBoMusic(activity, position, dataList);
			}
		});

		holder.bottombtn_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareItem(itemHashMap);
			}
		});

		// Any "isup" value other than null or "0" counts as already liked. Otherwise the button's
		// default background is set back, so a recycled row that was liked keeps no liked look.
		if (itemHashMap.get("isup") != null
				&& !itemHashMap.get("isup").equals("0")) {
			holder.bottombtn_zan
					.setBackgroundResource(R.drawable.bottombtnzan_selector);
		} else {
			holder.bottombtn_zan
					.setBackgroundResource(android.R.drawable.btn_default);
		}

		holder.bottombtn_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user without a username or id gets the login dialog and nothing is submitted.
				// The activity must be a BaseActivity for these casts.
				if (MyApplication.getInstance().iQuaberex.iUser.username == null
						|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
					((BaseActivity) activity).showLoginDialog(holder.bottombtn_zan);
				} else if (itemHashMap.get("id") != null) {
					((BaseActivity) activity).resourceOperation.submitZan(
							activity, itemHashMap, 1);

					((BaseActivity) activity).resourceOperation
							.setOnHttpOver(new ResourceOperation.OnHttpOver() {
								@Override
								public void onOver(int aResponseErr,
										String aEventDescription) {
									// On a 200 response, "1" marks the row liked with the user id
									// and raises upcount, for example "7" becomes "8". "-1031"
									// only marks it liked without changing the count. Since the id
									// is never "0", the next bind shows the liked background.
									if (aResponseErr == 200) {
										if (aEventDescription.equals("1")) {

											dataList.get(position)
													.put("isup",
															MyApplication.getInstance().iQuaberex.iUser.id);
											try {
												int up_count = Integer
														.valueOf(dataList
																.get(position)
																.get("upcount")
																.toString()) + 1;
												dataList.get(position).put(
														"upcount",
														String.valueOf(up_count));
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
											notifyDataSetChanged();
										} else if (aEventDescription
												.equals("-1031")) {
											dataList.get(position)
													.put("isup",
															MyApplication.getInstance().iQuaberex.iUser.id);
											notifyDataSetChanged();
										}
									}
								}
							});
				}
			}
		});

		holder.bottombtn_from.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The owner's own records open the "my channel" screen; other users' records open
				// their channel, with the creator id passed as "User_ID". A record with no creator
				// id has no channel to open.
				if (itemHashMap.get("createuserid") == null) {
					return;
				}
				// A record whose creator id equals the current user's id counts as the user's own.
				if (itemHashMap.get("createuserid").toString()
						.equals(MyApplication.getInstance().iQuaberex.iUser.id)) {
					Intent intent = new Intent(activity,
							RecordMyChannelActivity.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							RecordOthersChannelActivity.class);
					intent.putExtra("User_ID",
							itemHashMap.get("createuserid").toString());
					activity.startActivity(intent);
				}

			}
		});

		// A null entry means the position lies beyond the map built by init, for example when the
		// list grew without setDataChange. The panel then stays hidden as set at the top of this
		// method.
		if (isSelected.get(position) != null) {
			if (isSelected.get(position)) {
				holder.right_layout.setVisibility(View.VISIBLE);
			} else {
				holder.right_layout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a share URL from the record id, then a share payload from title, category text and
	 * cover, and opens the share popup with a bottom slide-in. "categoryid", "id", "resname" and
	 * "frontcover" must be non-null or toString throws.
	 */
	private void shareItem(HashMap<String, Object> tmpHash) {
		Intent intent = new Intent(activity, ThirdPartySharePopupActvity.class);
		String categoryText = MircoConstants
				.ThemeServerIdCorrespondingToLocalText(tmpHash.get("categoryid")
						.toString());
		String shareUrl = MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record,
				tmpHash.get("id").toString(), tmpHash);
		HashMap<String, Object> shareContentHashMap = ThirdPartyShareConstants
				.setShareHashMapObj(shareUrl, tmpHash.get("resname").toString(),
						categoryText, tmpHash.get("frontcover").toString());
		intent.putExtra(ThirdPartyShareConstants.flag_share_intent_extra,
				shareContentHashMap);
		intent.putExtra("isShow", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_start_bottom_in,
				R.anim.push_start_buttom_out);
	}

	/**
	 * Caches one inflated row's view lookups so findViewById runs only once per row view.
	 */
	static class ViewHolder {
		public Button bottombtn_share;
		public Button bottombtn_from;
		public Button bottombtn_zan;
		public TextView playcount;
		public TextView upcount;
		public TextView sharecount;
		public TextView timetext;
		public ImageView image_playing;
		public TextView agetext;
		public TextView zhubotext;
		public LinearLayout leftlayout;
		ImageView imageView;
		TextView titletext;
		TextView themetext;
		RelativeLayout right_btn;
		LinearLayout right_layout;
	}

	/**
	 * Swaps in a new list and rebuilds isSelected to its size, which closes every panel, then
	 * redraws.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String, Object>> aDataList) {
		dataList = aDataList;
		init(dataList);
		notifyDataSetChanged();
	}

	private void setBlodTextView(TextView aTitleTextView) {
		// Sets fake bold on the TextView's own paint, so the setting stays on a recycled view
		// across binds.
		TextPaint tp = aTitleTextView.getPaint();
		tp.setFakeBoldText(true); // 设置加粗
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so it is shared by all adapters in the process, and synchronized because loading
		 * callbacks can come from other threads. Entries are only ever added here.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms only on its first completed load. Later loads, such
				// as cache hits after scrolling back, appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
