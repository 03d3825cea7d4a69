/*
 * Turns a list of resource maps into rows that all use one layout. The item mode given at
 * construction picks each row's behaviour: the two audio modes mark the track that is playing and
 * start music playback, and the video mode opens the video player with the whole list and the
 * row's position. Every row then goes through setholder, which wires a slide-out action panel, a
 * source link, and the share, collect and like buttons. Collect and like clicks send requests
 * through the host activity's resourceOperation, and on success they write an updated map back
 * into dataList and refresh the list. The activity passed in must be a BaseActivity, because the
 * click handlers cast it.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zs.player.FindResourcesActivity;
import com.zs.player.R;
import com.zs.player.imageload.MyImageLoader;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.musicplayer.util.Mp3Info;
import com.zs.player.videoplayer.VideoPlayerActivity;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation.OnHttpOver;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads the caller's list in place rather than a copy, so any change to dataList, made here or
 * outside, shows on the next notifyDataSetChanged.
 */
public class FindResourcesDetailAdapter extends BaseAdapter {
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	private LayoutInflater mInflater;
	/**
	 * Display mode, matched in getView against ZAZHIDETIAL, VIDEODETIAL and AUDIODETIAL. Any other
	 * value binds nothing and returns convertView as given, which may be null.
	 */
	private int item;
	private Activity activity;
	/**
	 * Written directly by the collect and like callbacks, which replace entries at a position or
	 * remove them.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private ArrayList<Mp3Info> mp3Infos;
	public MyImageLoader imageLoader;
	private DisplayImageOptions options;// DisplayImageOptions是用于设置图片显示的类
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * When false, setholder hides the source-link button layout in every row.
	 */
	private boolean isfromVisible = true;
	/**
	 * When true, a successful un-collect takes the row out of dataList instead of putting the
	 * updated map back.
	 */
	private boolean isCancelCollectionDelete = false;
	/**
	 * Position of the one row whose action panel is open, or -1 when none is open.
	 */
	private int right_layoutvisibleid = -1;

	public FindResourcesDetailAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> list, int item,
			boolean isfromVisible, boolean isCancelCollectionDelete) {
		this.activity = activity;
		dataList = list;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.item = item;
		this.isfromVisible = isfromVisible;
		this.isCancelCollectionDelete = isCancelCollectionDelete;
		// Rounded corners of radius 1, with playrecord_music shown while loading, for an empty URI
		// and on failure; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.playrecord_music)
				.showImageForEmptyUri(R.drawable.playrecord_music)
				.showImageOnFail(R.drawable.playrecord_music).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(1))
				// 设置成圆角图片
				.build();
		imageLoader = new MyImageLoader(activity);
		mp3Infos = new ArrayList<Mp3Info>();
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

	/**
	 * Clears the open-panel record. The change shows on the next rebind, when setholder collapses
	 * every row whose position differs from the stored one.
	 */
	public void resetRight_layoutvisibleid() {
		right_layoutvisibleid = -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The null test in each case uses this copy, because convertView is reassigned to the
		// newly inflated row.
		final View view = convertView;
		// 找到对应的map
		final HashMap<String, Object> map = new HashMap<String, Object>(
				dataList.get(position));
		switch (item) {
		// Audio mode: shows a playing marker, an optional video button and music playback on the
		// left area.
		case FindResourcesActivity.ZAZHIDETIAL:// audio
			if (view == null) {
				holder = new ViewHolder();
				// Inflated with no parent. All three modes use the same layout and fill the same
				// holder fields, so a recycled row casts cleanly whatever mode made it.
				convertView = mInflater.inflate(R.layout.resources_detail_item,
						null);
				holder.nick_name = (TextView) convertView
						.findViewById(R.id.textName);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.btn_playvideo = (ImageView) convertView
						.findViewById(R.id.btn_playvideo);
				holder.left_btn = (RelativeLayout) convertView
						.findViewById(R.id.left_btn);

				holder.right_btn = (RelativeLayout) convertView
						.findViewById(R.id.right_btn);
				holder.right_layout = (LinearLayout) convertView
						.findViewById(R.id.right_layout);
				holder.btn_from1_layout = (RelativeLayout) convertView
						.findViewById(R.id.btn_from1_layout);
				holder.btn_from1 = (Button) convertView
						.findViewById(R.id.btn_from1);
				holder.btn_share1 = (Button) convertView
						.findViewById(R.id.btn_share1);

				holder.btn_collection1 = (Button) convertView
						.findViewById(R.id.btn_collection1);
				holder.btn_zan1 = (Button) convertView
						.findViewById(R.id.btn_zan1);
				// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 是否有视频
			if (map.get("videourl") != null
					&& map.get("videourl").toString().length() != 0) {
				// The video button shows only for a non-empty videourl, and its handler passes
				// this row's copied map under the key "map".
				holder.btn_playvideo.setVisibility(View.VISIBLE);
				holder.btn_playvideo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("map", map);
						Intent intent = new Intent(activity,
								VideoPlayerActivity.class);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				});
			} else {
				holder.btn_playvideo.setVisibility(View.GONE);
			}

			// 设置数据
			if (map.get("resname") != null) {
				// Title gets a 1-based index, so position 0 with resname "Intro" shows "1.Intro".
				// With no resname the text is left as it was.
				holder.nick_name.setText((position + 1) + "."
						+ map.get("resname").toString());
			}
			// 图片
			if (PlayerService.mp3Infos != null
					&& PlayerService.mp3Infos.get(PlayerService
							.getCurrent(activity)).getAudiourl() != null) {
				// Compares this row's audiourl with the service's current track. String.valueOf
				// makes a missing audiourl the text "null". If PlayerService.mp3Infos is null, the
				// image is left untouched.
				if (String.valueOf(map.get("audiourl"))
						.equals(PlayerService.mp3Infos.get(
								PlayerService.getCurrent(activity))
								.getAudiourl())) {
					holder.imageView.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.audio_playing));
				} else {
					holder.imageView.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.playrecord_music));
				}
			}
			holder.left_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback gets the whole dataList and this row's position, not only this row.
					PlayMusicSetDate.playMusic(activity, position, dataList);
				}
			});
			// 设置底部按钮数据
			setholder(holder, map, position);
			break;
		// Video mode: the play overlay is always hidden and the thumbnail is a fixed background
		// drawable.
		case FindResourcesActivity.VIDEODETIAL:// video
			if (view == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.resources_detail_item,
						null);
				holder.nick_name = (TextView) convertView
						.findViewById(R.id.textName);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.btn_playvideo = (ImageView) convertView
						.findViewById(R.id.btn_playvideo);
				holder.left_btn = (RelativeLayout) convertView
						.findViewById(R.id.left_btn);

				holder.right_btn = (RelativeLayout) convertView
						.findViewById(R.id.right_btn);
				holder.right_layout = (LinearLayout) convertView
						.findViewById(R.id.right_layout);
				holder.btn_from1_layout = (RelativeLayout) convertView
						.findViewById(R.id.btn_from1_layout);
				holder.btn_from1 = (Button) convertView
						.findViewById(R.id.btn_from1);
				holder.btn_share1 = (Button) convertView
						.findViewById(R.id.btn_share1);

				holder.btn_collection1 = (Button) convertView
						.findViewById(R.id.btn_collection1);
				holder.btn_zan1 = (Button) convertView
						.findViewById(R.id.btn_zan1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.btn_playvideo.setVisibility(View.GONE);

			// 设置数据
			holder.imageView.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.view_video_background3));
			if (map.get("resname") != null) {
				holder.nick_name.setText((position + 1) + "."
						+ map.get("resname").toString());
			}
			// 点击图片，播放视频播放器
			holder.left_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// The player gets the full list plus the start position, unlike the single
					// "map" extra used by the audio rows.
					b.putSerializable("datalist", dataList);
					b.putInt("position", position);
					Intent i = new Intent(activity, VideoPlayerActivity.class);
					i.putExtras(b);
					activity.startActivity(i);
				}
			});
			// 设置底部按钮数据
			setholder(holder, map, position);
			break;
		// Binds the same way as ZAZHIDETIAL above.
		case FindResourcesActivity.AUDIODETIAL:
			if (view == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.resources_detail_item,
						null);
				holder.nick_name = (TextView) convertView
						.findViewById(R.id.textName);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.imageView);
				holder.btn_playvideo = (ImageView) convertView
						.findViewById(R.id.btn_playvideo);
				holder.left_btn = (RelativeLayout) convertView
						.findViewById(R.id.left_btn);

				holder.right_btn = (RelativeLayout) convertView
						.findViewById(R.id.right_btn);
				holder.right_layout = (LinearLayout) convertView
						.findViewById(R.id.right_layout);
				holder.btn_from1_layout = (RelativeLayout) convertView
						.findViewById(R.id.btn_from1_layout);
				holder.btn_from1 = (Button) convertView
						.findViewById(R.id.btn_from1);
				holder.btn_share1 = (Button) convertView
						.findViewById(R.id.btn_share1);

				holder.btn_collection1 = (Button) convertView
						.findViewById(R.id.btn_collection1);
				holder.btn_zan1 = (Button) convertView
						.findViewById(R.id.btn_zan1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 是否显示视频
			if (map.get("videourl") != null
					&& map.get("videourl").toString().length() != 0) {
				holder.btn_playvideo.setVisibility(View.VISIBLE);
				holder.btn_playvideo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("map", map);
						Intent intent = new Intent(activity,
								VideoPlayerActivity.class);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				});
			} else {
				holder.btn_playvideo.setVisibility(View.GONE);
			}

			// 设置数据
			if (map.get("resname") != null) {
				holder.nick_name.setText((position + 1) + "."
						+ map.get("resname").toString());
			}
			// 图片
			if (PlayerService.mp3Infos != null
					&& PlayerService.mp3Infos.get(PlayerService
							.getCurrent(activity)).getAudiourl() != null) {
				if (String.valueOf(map.get("audiourl"))
						.equals(PlayerService.mp3Infos.get(
								PlayerService.getCurrent(activity))
								.getAudiourl())) {
					holder.imageView.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.audio_playing));
				} else {
					holder.imageView.setImageDrawable(activity.getResources()
							.getDrawable(R.drawable.playrecord_music));
				}
			}
			holder.left_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PlayMusicSetDate.playMusic(activity, position, dataList);
				}
			});
			// 设置底部按钮数据
			setholder(holder, map, position);
			break;
		default:
			break;
		}
		// Returns the inflated or recycled row. For an unmatched mode this is whatever convertView
		// was passed in.
		return convertView;
	}

	/**
	 * Wires the panel toggle, source, share, collect and like controls. It runs on every bind, so
	 * each listener holds the map copy and position of the row's current data.
	 */
	private void setholder(final ViewHolder holder,
			final HashMap<String, Object> map, final int position) {
		// Collapses every row except the recorded one and resets its toggle background, so a
		// recycled view does not carry another row's open panel. The recorded row is left as it
		// is.
		if (right_layoutvisibleid != position) {
			holder.right_layout.setVisibility(View.GONE);
			holder.right_btn.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.right_btn_click));
		}
		holder.right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening stores this position and calls notifyDataSetChanged, so the rebind
				// collapses any other open row. Closing only hides this panel and clears the
				// record.
				switch (holder.right_layout.getVisibility()) {
				case View.VISIBLE:
					right_layoutvisibleid = -1;
					holder.right_layout.setVisibility(View.GONE);

					break;
				case View.GONE:
					right_layoutvisibleid = position;
					holder.right_layout.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		});
		holder.btn_from1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no parentid the button does nothing. A magazineid opens the parent in
				// magazine mode; otherwise it opens in audio mode.
				if (map.get("parentid") != null) {
					Intent intent = new Intent(activity,
							FindResourcesActivity.class);
					intent.putExtra("id", map.get("parentid").toString());
					if (map.get("magazineid") != null) {
						intent.putExtra("item", FindResourcesActivity.ZAZHIDETIAL);
					} else {
						intent.putExtra("item", FindResourcesActivity.AUDIODETIAL);
					}
					activity.startActivity(intent);
				}
			}
		});
		if (!isfromVisible) {
			holder.btn_from1_layout.setVisibility(View.GONE);
		} else {
			holder.btn_from1_layout.setVisibility(View.VISIBLE);
		}
		holder.btn_share1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The share type follows the adapter mode: video for VIDEODETIAL, music for both
				// audio modes.
				if (item == FindResourcesActivity.VIDEODETIAL) {
					((BaseActivity) activity).resourceOperation.shareItem(
							activity, map, MircoConstants.Share_TYPE_Video);
				} else {
					((BaseActivity) activity).resourceOperation.shareItem(
							activity, map, MircoConstants.Share_TYPE_Music);
				}
			}
		});

		// The button is clickable only when the application user has both a username and an id.
		if (MyApplication.getInstance().iQuaberex.iUser.username == null
				|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
			holder.btn_collection1.setClickable(false);
		} else {
			holder.btn_collection1.setClickable(true);
		}

		// A "userid" that is missing or "0" means not collected and gets the plain background; any
		// other value means collected.
		if (map.get("userid") == null || map.get("userid").toString().equals("0")) {
			holder.btn_collection1
					.setBackgroundResource(R.drawable.bottombtn_collect);
		} else {
			holder.btn_collection1
					.setBackgroundResource(R.drawable.bottombtn_collect_selector);
		}
		holder.btn_collection1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled while a request is in progress; onOver enables it again.
				holder.btn_collection1.setClickable(false);
				// When not logged in, shows the login dialog and leaves the button disabled.
				if (MyApplication.getInstance().iQuaberex.iUser.username == null
						|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
					((BaseActivity) activity)
							.showLoginDialog(holder.btn_collection1);
					holder.btn_collection1.setClickable(false);
					return;
				}

				if (map.get("id") != null) {
					final int requestApiId;
					// Uses the same userid rule as the background: not collected sends
					// COLLECTIONRESOURCES, collected sends COLLECTIONDELETE.
					if (map.get("userid") == null
							|| map.get("userid").toString().equals("0")) {
						requestApiId = ApiId.COLLECTIONRESOURCES;
					} else {
						requestApiId = ApiId.COLLECTIONDELETE;
					}

					((BaseActivity) activity).resourceOperation
							.submitMycollection(requestApiId, activity, map, 3);
					((BaseActivity) activity).resourceOperation
							.setOnHttpOver(new OnHttpOver() {

								@Override
								public void onOver(int aResponseErr,
										String aEventDescription) {
									// The button is enabled again whatever the result. The row
									// changes only when the code is 200 and the description is
									// "1".
									holder.btn_collection1.setClickable(true);
									if (aResponseErr == 200
											&& aEventDescription.equals("1")) {
										// After adding, userid becomes the current user's id, so
										// the next bind shows the collected background. After
										// deleting, userid becomes "0". With
										// isCancelCollectionDelete the row is dropped, so later
										// rows move up by one.
										if (requestApiId == ApiId.COLLECTIONRESOURCES) {
											map.put("userid",
													MyApplication
															.getInstance().iQuaberex.iUser.id);
											dataList.remove(position);
											dataList.add(position, map);
										} else {
											map.put("userid", "0");
											dataList.remove(position);
											if (!isCancelCollectionDelete) {
												dataList.add(position, map);
											}
										}
										notifyDataSetChanged();
									}
								}
							});
				}
			}
		});

		// The button's default background first, then a liked state ("isup" present and not "0")
		// sets its own, so a recycled view keeps no liked look.
		holder.btn_zan1.setBackgroundResource(android.R.drawable.btn_default);
		if (map.get("isup") != null) {
			if (!map.get("isup").equals("0")) {
				holder.btn_zan1.setBackgroundResource(R.drawable.bottombtnzan_selector);
			}
		}
		// Like follows the same login rule as collect.
		if (MyApplication.getInstance().iQuaberex.iUser.username == null
				|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
			holder.btn_zan1.setClickable(false);
		} else {
			holder.btn_zan1.setClickable(true);
		}
		holder.btn_zan1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login dialog is given the collect button, not the like button.
				if (MyApplication.getInstance().iQuaberex.iUser.username == null
						|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
					((BaseActivity) activity)
							.showLoginDialog(holder.btn_collection1);
					holder.btn_zan1.setClickable(false);
					return;
				}
				if (map.get("id") != null) {
					if (map.get("isup") != null ) {
						// An isup value other than "0" counts as already liked: the code shows a
						// toast and sends no request, and isup is set to the user id.
						if( !map.get("isup").equals("0")){// 已点赞
							holder.btn_zan1.setClickable(true);
							((BaseActivity) activity).showToast(activity, "已赞！");
							map.put("isup",
									MyApplication.getInstance().iQuaberex.iUser.id);
							dataList.remove(position);
							dataList.add(position, map);
							notifyDataSetChanged();
						}else{
							((BaseActivity) activity).resourceOperation
							.submitZan(activity, map, 1);
							// Disabled until onOver, which sets isup only on code 200 with
							// description "1".
							holder.btn_zan1.setClickable(false);
							((BaseActivity) activity).resourceOperation
							.setOnHttpOver(new OnHttpOver() {

								@Override
								public void onOver(int aResponseErr,
										String aEventDescription) {
									holder.btn_zan1.setClickable(true);

									if (aResponseErr == 200
											&& aEventDescription.equals("1")) {
										map.put("isup",
												MyApplication
														.getInstance().iQuaberex.iUser.id);
										dataList.remove(position);
										dataList.add(position, map);
										notifyDataSetChanged();
									}
								}
							});
						}
					} else {
						((BaseActivity) activity).resourceOperation
								.submitZan(activity, map, 1);
						// A missing isup key sends the like request the same way as "0".
						holder.btn_zan1.setClickable(false);
						((BaseActivity) activity).resourceOperation
								.setOnHttpOver(new OnHttpOver() {

									@Override
									public void onOver(int aResponseErr,
											String aEventDescription) {
										holder.btn_zan1.setClickable(true);

										if (aResponseErr == 200
												&& aEventDescription
														.equals("1")) {
											map.put("isup",
													MyApplication
															.getInstance().iQuaberex.iUser.id);
											dataList.remove(position);
											dataList.add(position, map);
											notifyDataSetChanged();
										}
									}
								});
					}
				} else {
					// With no id, no request is sent; the row is only marked liked with the
					// current user id.
					holder.btn_zan1.setClickable(true);
					((BaseActivity) activity).showToast(activity, "已赞！");
					map.put("isup",
							MyApplication.getInstance().iQuaberex.iUser.id);
					dataList.remove(position);
					dataList.add(position, map);
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Replaces the list reference. right_layoutvisibleid keeps its value;
	 * resetRight_layoutvisibleid clears it.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Seen URIs go in
	 * a static synchronized list that all instances share, and entries are never removed.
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
					FadeInBitmapDisplayer.animate(imageView, 500);// 设置动画，时间为
																	// 500 ms
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds the lookups for one resources_detail_item row. The same fields serve all three modes.
	 */
	static class ViewHolder {
		TextView nick_name;
		ImageView imageView;
		ImageView btn_playvideo;
		RelativeLayout left_btn;
		RelativeLayout right_btn;
		LinearLayout right_layout;
		RelativeLayout btn_from1_layout;
		Button btn_from1;
		Button btn_share1;
		Button btn_collection1;
		Button btn_zan1;
	}
}
