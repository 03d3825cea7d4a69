/*
 * Binds play-record rows, each a HashMap keyed by strings, into a list in one of two modes, video
 * or audio, chosen by the item constructor argument. getView builds or recycles a row through
 * ViewHolder, fills its title and icon, and wires the left button to start playback. It then hands
 * off to setholder, which wires the row's expandable right-hand panel: source, share, collect and
 * like. The collect and like handlers call the host activity's resourceOperation. On a successful
 * reply they put an updated copy of the row back into dataList at the same index and refresh. Only
 * one row's panel is meant to be open at a time, tracked by right_layoutvisibleid across all rows.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zs.player.FindResourcesActivity;
import com.zs.player.R;
import com.zs.player.imageload.MyImageLoader;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.videoplayer.VideoPlayerActivity;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class PlayRecordFregmentAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so the remove/add calls in the click handlers change the
	 * caller's list too.
	 */
	private ArrayList<HashMap<String, Object>> dataList=null;//要显示的数据
	private Activity activity;
	/**
	 * Must be VIDEODETIAL or AUDIODETIAL. Any other value matches no case in getView, and the
	 * incoming convertView is returned unchanged.
	 */
	private int  item;//用于区别是哪个listview在使用这个adapter
	/**
	 * When false, every row hides the source-button layout.
	 */
	private boolean isfromVisible=true;
	/**
	 * When true, a successful uncollect drops the row from dataList instead of putting it back.
	 */
	private boolean isCancelCollectionDelete=false;
	public  static  final  int VIDEODETIAL=1;
	public  static  final  int AUDIODETIAL=2;
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	/**
	 * Index of the row whose right panel was last opened by a tap, or -1 when none is.
	 */
	private int right_layoutvisibleid=-1;
	private DisplayImageOptions options;
	public MyImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private IWXAPI wxApi;
	/**
	 * The activity must be a BaseActivity, because the click handlers cast it to reach
	 * resourceOperation, showToast and showLoginDialog.
	 */
	public PlayRecordFregmentAdapter(Activity activity,ArrayList<HashMap<String, Object>> alist,int item,boolean isfromVisible,boolean isCancelCollectionDelete){
		super();
		
		this.activity=activity;
		this.dataList = alist;
		mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.item=item;
		 this.isfromVisible=isfromVisible;
		 this.isCancelCollectionDelete=isCancelCollectionDelete;
			// Loading, empty-URI and failed images all fall back to the same playrecord_music
			// drawable, and results are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.showImageOnLoading(R.drawable.playrecord_music)
					.showImageForEmptyUri(R.drawable.playrecord_music)
					.showImageOnFail(R.drawable.playrecord_music)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(1))
					.build();
			imageLoader=new MyImageLoader(activity);
			wxApi=WXAPIFactory.createWXAPI(activity, MyApplication.Wx_App_Id);
	}
	@Override
	public int getCount() {
		// A null list would throw here, so setDataChange must be given a non-null list.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}
	/**
	 * Does not refresh the list by itself; call notifyDataSetChanged afterwards for open panels to
	 * collapse on screen.
	 */
	public void resetRight_layoutvisibleid(){
		right_layoutvisibleid=-1;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A copy of the row, so the handlers can change userid or isup without touching dataList
		// until they swap the copy in by remove/add.
		final  HashMap<String, Object> map=new HashMap<String, Object>(dataList.get(position));
		switch (item) {
		case VIDEODETIAL:

			if (convertView==null) {
				holder=new ViewHolder();
				
				// Both modes inflate the same layout with a null parent and cache the child views
				// in a ViewHolder tag, so a recycled row skips findViewById.
				convertView=mInflater.inflate(R.layout.resources_detail_item, null);
				holder.nick_name=(TextView) convertView.findViewById(R.id.textName);
				holder.imageView=(ImageView) convertView.findViewById(R.id.imageView);
				holder.btn_playvideo=(ImageView) convertView.findViewById(R.id.btn_playvideo);
				holder.left_btn=(RelativeLayout) convertView.findViewById(R.id.left_btn);
				holder.right_btn=(RelativeLayout) convertView.findViewById(R.id.right_btn);
				holder.right_layout=(LinearLayout) convertView.findViewById(R.id.right_layout);
				holder.btn_from1_layout=(RelativeLayout) convertView.findViewById(R.id.btn_from1_layout);
				holder.btn_from1=(Button) convertView.findViewById(R.id.btn_from1);
				holder.btn_share1=(Button) convertView.findViewById(R.id.btn_share1);
				holder.btn_collection1=(Button) convertView.findViewById(R.id.btn_collection1);
				holder.btn_zan1=(Button) convertView.findViewById(R.id.btn_zan1);
				convertView.setTag(holder);

			}else {

				holder=(ViewHolder) convertView.getTag();
			}
	
			// Video rows always hide the play overlay and show a fixed background, because the
			// whole left button plays the video.
			holder.btn_playvideo.setVisibility(View.GONE);
			holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.view_video_background3));
			if (map.get("resname")!=null) {
				// The shown title is numbered from one: position 0 with resname "abc" reads
				// "1.abc". A row without resname keeps whatever text the recycled view had.
				holder.nick_name.setText((position+1)+"."+map.get("resname").toString());
			}
	
			
			holder.left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle arg = new Bundle();
					// The whole list plus the tapped index are sent, so the player receives every
					// row and not just this one.
					arg.putSerializable("datalist",dataList);
					arg.putInt("position", position);
					Intent intent=new Intent(activity,VideoPlayerActivity.class);
					intent.putExtras(arg);
					activity.startActivity(intent);
				}
			});
			setholder(holder,map,position);
			break;
		case AUDIODETIAL:

			if (convertView==null) {
				holder=new ViewHolder();
				
				convertView=mInflater.inflate(R.layout.resources_detail_item, null);
				holder.nick_name=(TextView) convertView.findViewById(R.id.textName);
				holder.imageView=(ImageView) convertView.findViewById(R.id.imageView);
				holder.btn_playvideo=(ImageView) convertView.findViewById(R.id.btn_playvideo);
				
				holder.left_btn=(RelativeLayout) convertView.findViewById(R.id.left_btn);
				holder.right_btn=(RelativeLayout) convertView.findViewById(R.id.right_btn);
				holder.right_layout=(LinearLayout) convertView.findViewById(R.id.right_layout);
				holder.btn_from1_layout=(RelativeLayout) convertView.findViewById(R.id.btn_from1_layout);
				holder.btn_from1=(Button) convertView.findViewById(R.id.btn_from1);
				holder.btn_share1=(Button) convertView.findViewById(R.id.btn_share1);
				holder.btn_collection1=(Button) convertView.findViewById(R.id.btn_collection1);
				holder.btn_zan1=(Button) convertView.findViewById(R.id.btn_zan1);
				convertView.setTag(holder);

			}else {

				holder=(ViewHolder) convertView.getTag();
			}
			// The video overlay appears only when videourl is present and non-empty. Otherwise it
			// is hidden, so a recycled row cannot keep an old overlay.
			if (map.get("videourl")!=null&&map.get("videourl").toString().length()!=0) {
				holder.btn_playvideo.setVisibility(View.VISIBLE);
				holder.btn_playvideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle arg = new Bundle();
						arg.putSerializable("map",map);
						Intent intent=new Intent(activity,VideoPlayerActivity.class);
						intent.putExtras(arg);
						activity.startActivity(intent);
					}
				});
			}else {
				holder.btn_playvideo.setVisibility(View.GONE);
			}

			if (map.get("resname")!=null) {
				holder.nick_name.setText((position+1)+"."+map.get("resname").toString());
			}
			// This dereferences the entry at getCurrent, so mp3Infos must not be empty and must
			// hold that index. A row with no audiourl matches no track.
			if(PlayerService.mp3Infos!=null&&PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl()!=null){
				if (String.valueOf(map.get("audiourl")).equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl())) {
					
					// Marks the row whose audiourl equals the track the PlayerService reports as
					// current.
					holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.audio_playing));
				}else {
					holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.playrecord_music));
				}
			}
	
			
			// Playback receives the whole list and the tapped index, not just this row.
			holder.left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击播放
					PlayMusicSetDate.playMusic(activity, position, dataList);	
				}
			});
			setholder(holder,map,position);
			break;
		}

		return convertView;
	}
	private void setholder(final ViewHolder holder,final HashMap<String, Object> map,final int position){
		//设置item右侧布局是否显示
		if (right_layoutvisibleid!=position) {
			holder.right_layout.setVisibility(View.GONE);
			holder.right_btn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.right_btn_click));
		}
		holder.right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening records this position and refreshes, so a different row that was open
				// collapses when it is redrawn. Closing only clears the record and hides this
				// panel, with no refresh.
				switch (holder.right_layout.getVisibility()) {
				case View.GONE:
					right_layoutvisibleid=position;
					holder.right_layout.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					break;
				case View.VISIBLE:
					right_layoutvisibleid=-1;
					holder.right_layout.setVisibility(View.GONE);
					break;
				}

			}
		});
		holder.btn_from1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens when parentid is absent. An empty parentid shows a toast instead
				// of opening the page.
				if(map.get("parentid")!=null){
					Intent intent= new Intent(activity,FindResourcesActivity.class);
					String sparentid=map.get("parentid").toString();
					if(null==sparentid||sparentid.length()==0){
						((BaseActivity)activity).showToast(activity, "来源ID为空");
						return;
					}
					intent.putExtra("id", sparentid);
					// A present magazineid opens the source as ZAZHIDETIAL; otherwise it opens as
					// AUDIODETIAL.
					if(map.get("magazineid")!=null){
						intent.putExtra("item", FindResourcesActivity.ZAZHIDETIAL);
					}else {
						intent.putExtra("item", FindResourcesActivity.AUDIODETIAL);
					}
					activity.startActivity(intent);
				}
			}
		});
		if (!isfromVisible) {
			holder.btn_from1_layout.setVisibility(View.GONE);
		}else {
			holder.btn_from1_layout.setVisibility(View.VISIBLE);
		}
		
		holder.btn_share1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share type follows the adapter mode, not anything in the row.
				if (item==VIDEODETIAL) {
					((BaseActivity)activity).resourceOperation.shareItem(activity,map,MircoConstants.Share_TYPE_Video);
				}else {
					((BaseActivity)activity).resourceOperation.shareItem(activity,map,MircoConstants.Share_TYPE_Music);
				}
			}
		});
		//初始化 btn_collection的点击
		if (MyApplication.getInstance().iQuaberex.iUser.username!=null&&MyApplication.getInstance().iQuaberex.iUser.id!=null) {
			// Enabled only when the current user has both a username and an id, meaning logged in.
			holder.btn_collection1.setClickable(true);
		}else {
			holder.btn_collection1.setClickable(false);
		}
		//注意值还有可能是“0"，这时应该是没收藏的状态
		if(map.get("userid")==null||map.get("userid").toString().equals("0")){
			// Picks the not-collected look. The same null-or-"0" test below decides whether a tap
			// adds or removes the collection.
			holder.btn_collection1.setBackgroundResource(R.drawable.bottombtn_collect);
		}else{
			holder.btn_collection1.setBackgroundResource(R.drawable.bottombtn_collect_selector);
		}
		holder.btn_collection1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login is checked again at tap time. A logged-out tap opens the login dialog, and
				// a row without an id does nothing.
				if(MyApplication.getInstance().iQuaberex.iUser.username!=null&&MyApplication.getInstance().iQuaberex.iUser.id!=null){
					if(map.get("id")!=null){
						// 10205: 添加收藏, 10206: 取消收藏
						final  int requestApiId=map.get("userid")==null||map.get("userid").toString().equals("0")?ApiId.COLLECTIONRESOURCES:ApiId.COLLECTIONDELETE;
						((BaseActivity)activity).resourceOperation.submitMycollection(requestApiId,activity, map, 3);
						((BaseActivity)activity).resourceOperation.setOnHttpOver(new ResourceOperation.OnHttpOver() {
							
							

							@Override
							public void onOver(int aResponseErr, String aEventDescription) {
								// Only status 200 is handled; any other status leaves the row as
								// it was.
								if(aResponseErr==200){ 
									if(aEventDescription.equals("1")){
										//此处要注意，在我的收藏界面，点击取消收藏，要删除的是我的收藏界面的数据，而不是说删除其他界面的数据
										if (requestApiId==ApiId.COLLECTIONRESOURCES) {
											// Stores the user id so the row now tests as
											// collected. Removing and re-adding at the same index
											// keeps the order: for position 4, remove(4) then
											// add(4, map) puts the copy back at 4.
											map.put("userid", MyApplication.getInstance().iQuaberex.iUser.id);
											dataList.remove(position);
											dataList.add(position, map);
											notifyDataSetChanged();
										}else {
											// "0" is the not-collected marker that the background
											// check and the next tap both test for.
											map.put("userid", "0");
											dataList.remove(position);
											// On a list that shows only collected items, the row
											// stays removed. The remaining rows shift up one
											// index, while handlers bound earlier still hold their
											// old position until the list is redrawn.
											if (!isCancelCollectionDelete) {
												dataList.add(position, map);
											}											
											notifyDataSetChanged();
										}
										notifyDataSetChanged();
									}else if(aEventDescription.equals("-1034")){
										// The "-1034" reply also leaves the row marked as
										// collected by the current user.
										map.put("userid", MyApplication.getInstance().iQuaberex.iUser.id);
										dataList.remove(position);
										dataList.add(position, map);
										notifyDataSetChanged();
									}
								}
							}
						});
						
					}

				}else {
					((BaseActivity)activity).showLoginDialog(holder.btn_collection1);
				}
			}
		});
		if (MyApplication.getInstance().iQuaberex.iUser.username!=null&&MyApplication.getInstance().iQuaberex.iUser.id!=null) {
			holder.btn_zan1.setClickable(true);
		}else {
			holder.btn_zan1.setClickable(false);
		}
		//初始化点赞按钮
		if(map.get("isup")==null||map.get("isup").equals("0")){
			// A missing isup, or one equal to the string "0", counts as not yet liked.
			holder.btn_zan1.setBackgroundResource(android.R.drawable.btn_default);
		}else {
			holder.btn_zan1.setBackgroundResource(R.drawable.bottombtnzan_selector);
		}
		holder.btn_zan1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled as soon as it is tapped, so repeated taps cannot send more requests.
				// onOver turns it back on when the reply arrives.
				holder.btn_zan1.setClickable(false);
				if(MyApplication.getInstance().iQuaberex.iUser.username!=null&&MyApplication.getInstance().iQuaberex.iUser.id!=null){
					if(map.get("id")!=null){
						if(map.get("isup")==null||map.get("isup").equals("0")){ 
							((BaseActivity)activity).resourceOperation.submitZan(activity, map, 1);
							holder.btn_zan1.setClickable(false);
							
							((BaseActivity)activity).resourceOperation.setOnHttpOver(new ResourceOperation.OnHttpOver() {
								
								@Override
								public void onOver(int aResponseErr, String aEventDescription) {
									holder.btn_zan1.setClickable(true);
									if(aResponseErr==200){
										if(aEventDescription.equals("1")||aEventDescription.equals("-1031")){
											// Replies "1" and "-1031" both store the user id in
											// isup. The row then no longer tests as not liked, and
											// the next tap takes the already-liked branch.
											map.put("isup", MyApplication.getInstance().iQuaberex.iUser.id);
											dataList.remove(position);
											dataList.add(position, map);
											notifyDataSetChanged();
										}
									}
								}
							});
							
						}else {
							// Already liked: no request is sent. The button is re-enabled, a toast
							// is shown and the row is stored again as liked.
							holder.btn_zan1.setClickable(true);
							((BaseActivity)activity).showToast(activity, "已赞！");
							map.put("isup", MyApplication.getInstance().iQuaberex.iUser.id);
							dataList.remove(position);
							dataList.add(position, map);
							notifyDataSetChanged();
						}
						
					}else {
						// A row without an id sends no request but is still shown and stored as
						// liked.
						holder.btn_zan1.setClickable(true);
						((BaseActivity)activity).showToast(activity, "已赞！");
						map.put("isup", MyApplication.getInstance().iQuaberex.iUser.id);
						dataList.remove(position);
						dataList.add(position, map);
						notifyDataSetChanged();
					}
				}else {
					((BaseActivity)activity).showLoginDialog(holder.btn_collection1);
					// Logged-out users get the login dialog, and the button stays unclickable.
					holder.btn_zan1.setClickable(false);
				}
			}
		});
	}
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * Cached child views of one inflated row, stored in the row's tag. Both modes fill every
	 * field, so setholder can use any of them.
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
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The URI list is
	 * static and synchronized, so it is shared by every instance and every thread, and it grows by
	 * one entry per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean isFirstDisplay = !displayedImages.contains(imageUri);
				if (isFirstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Swaps in a new list by reference and redraws. right_layoutvisibleid is kept, so an index
	 * that was open still refers to the same position in the new list.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> alist){
		this.dataList=alist;
		notifyDataSetChanged();
	}
}
