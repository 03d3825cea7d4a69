/*
 * Binds a list of record maps parsed by Gson to list rows and wires each row's play, share, like,
 * delete and expand actions. getView recycles rows through ViewHolder, fills the texts, cover and
 * counts from the row's map, then hands a copy of that map to setholder for the click handlers and
 * state-dependent views. isSelected maps each position to whether its action panel is open; init
 * rebuilds it whenever the list is replaced, and the expand handler clears the other entries
 * before toggling its own. Like and delete results arrive through network callbacks that update
 * the list or the owning screen.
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.ThirdPartySharePopupActvity;
import com.zs.player.comm.DateFormatUtils;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.mircobo.RecordOthersChannelOneFragment;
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

public class RecordOthersChannelAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Activity activity;
	private ArrayList<LinkedTreeMap<String, Object>> dataList;
	private DisplayImageOptions options;
	/**
	 * Keys 0 to size-1 are filled by init; getView reads this map to decide which row shows its
	 * right_layout panel.
	 */
	public HashMap<Integer, Boolean> isSelected;
	private HashMap<String, Object> tmpItemMap;
	
	public RecordOthersChannelAdapter(Activity mactivity,ArrayList<LinkedTreeMap<String, Object>> list){
		this.activity = mactivity;
		this.dataList = list;
		// isSelected must exist before the first getView, since setholder reads it on every bind.
		init(dataList);
		mInflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
								.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
								.showImageOnLoading(R.drawable.downloadfailed2)
								.showImageForEmptyUri(R.drawable.downloadfailed2)
								.showImageOnFail(R.drawable.downloadfailed2)
								.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
								.build();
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
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.record_others_channel_item, null);
			holder.top_layout = (RelativeLayout)convertView.findViewById(R.id.toplayout);
			holder.right_btn = (RelativeLayout)convertView.findViewById(R.id.right_btn);
			holder.leftlayout = (LinearLayout)convertView.findViewById(R.id.leftlayout);
			holder.right_layout = (LinearLayout)convertView.findViewById(R.id.right_layout);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			holder.datetext = (TextView)convertView.findViewById(R.id.datetext);
			holder.titletext = (TextView)convertView.findViewById(R.id.titletext);
			holder.agetext = (TextView)convertView.findViewById(R.id.agetext);
			holder.themetext = (TextView)convertView.findViewById(R.id.themetext);
			holder.timetext = (TextView)convertView.findViewById(R.id.timetext);
			holder.bottombtn_share = (Button)convertView.findViewById(R.id.bottombtn_share);
			holder.bottombtn_delete = (Button)convertView.findViewById(R.id.bottombtn_delete);
			holder.bottombtn_zan = (Button)convertView.findViewById(R.id.bottombtn_zan);
			holder.image_playing = (ImageView)convertView.findViewById(R.id.image_playing);
			holder.playcount = (TextView)convertView.findViewById(R.id.playcount);
			holder.upcount = (TextView)convertView.findViewById(R.id.upcount);
			holder.sharecount = (TextView)convertView.findViewById(R.id.sharecount);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// updatedate must hold at least 10 characters, because the today check below reads its
		// first 10 as yyyy-MM-dd.
		String updatedate = null;
		//更新时间，没有则用创建时间
		if(dataList.get(position).get("updatedate")!=null){
			if(dataList.get(position).get("updatedate").toString().equals("")||
					dataList.get(position).get("updatedate").toString().equals("null")){
				updatedate = dataList.get(position).get("createdate").toString();
			}else {
				updatedate = dataList.get(position).get("updatedate").toString();
				
			}
		}else {
			updatedate = dataList.get(position).get("createdate").toString();
		}
		// 如果是今天的，那么显示“今天”，否则显示日期
		if((DateFormatUtils.formatDate(DateFormatUtils.getCurrentTime(), "yyyy-MM-dd")).equals(updatedate.substring(0, 10))){
			holder.datetext.setText("今天");
		}else {
			holder.datetext.setText(DateFormatUtils.dateToStrLong(DateFormatUtils.strToDateLong(updatedate)));
		}
		holder.titletext.setText(dataList.get(position).get("resname").toString());
		setBlodTextView(holder.titletext);
		holder.agetext.setText(dataList.get(position).get("ageobject").toString());
		String theme = MircoConstants.ThemeServerIdCorrespondingToLocalText(dataList.get(position).get("categoryid").toString());
		holder.themetext.setText(theme);
		holder.timetext.setText(updatedate);
		if(dataList.get(position).get("frontcover")!=null&&
				!dataList.get(position).get("frontcover").toString().equals("")&&
				!dataList.get(position).get("frontcover").toString().equals("null")){
			String img_url = dataList.get(position).get("frontcover").toString();
			holder.imageView.setScaleType(ScaleType.FIT_XY);
			MyApplication.getInstance().imageLoader.displayImage(img_url, holder.imageView, options, new AnimateFirstDisplayListener());
		}else {
			MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
		}
		// A missing count key makes toString throw; the exception is swallowed so the rest of the
		// row still binds.
		try {
			holder.playcount.setText(dataList.get(position).get("playcount").toString());
			holder.upcount.setText(dataList.get(position).get("upcount").toString());
			holder.sharecount.setText(dataList.get(position).get("sharecount").toString());
		} catch (Exception e) {
		}
		// isShowDate must be present in every map; only the string "true" shows the top date band.
		if(dataList.get(position).get("isShowDate").toString().equals("true")){
			holder.top_layout.setVisibility(View.VISIBLE);
		}else {
			holder.top_layout.setVisibility(View.GONE);
		}
		// The handlers get a copy of the row map, so writes to dataList after this bind reach them
		// only through the rebind that notifyDataSetChanged triggers.
		final HashMap<String, Object> tmpMap = new HashMap<String, Object>(dataList.get(position));
		setholder(holder,tmpMap,position);
		return convertView;
	}
	/**
	 * Resets the recycled row's panel and background first, then sets the playing icon, like look
	 * and panel visibility from the row's current state, so nothing carries over from the row the
	 * view showed before.
	 */
	private void setholder(final ViewHolder holder,final HashMap<String, Object> map,final int position){
		holder.right_layout.setVisibility(View.GONE);
		holder.right_btn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.right_btn_click));
		holder.right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//先将其他项设为false，再切换当前项
				for (int i = 0; i < isSelected.size(); i++) {  
					if(position!=i){
			              isSelected.put(i, false);  
					  }
		        } 
				
				// put returns the previous value, so this toggles: a row that was true ends false,
				// and one that was false becomes true.
				if(isSelected.put(position, false).booleanValue()){
					 isSelected.put(position, false);
				}else{
					isSelected.put(position, true);
				}
				switch (holder.right_layout.getVisibility()) {
				case View.VISIBLE:
					holder.right_layout.setVisibility(View.GONE);
					break;
				case View.GONE:
					holder.right_layout.setVisibility(View.VISIBLE);
					break;
				}
				// The rebind re-applies isSelected to every visible row, which closes any other
				// row's panel that the loop above set to false.
				RecordOthersChannelOneFragment.getInstance().recordOthersChannelAdapter.notifyDataSetChanged();
				// Only when the last row is toggled does the fragment's list move its selection,
				// so an opened panel at the bottom can come into view.
				if(position==dataList.size()-1){
					RecordOthersChannelOneFragment.getInstance().listView.setSelection(RecordOthersChannelOneFragment.getInstance().listView.getBottom());
				}
			}
		});
		
		//先全部设置为默认的，然后再判断是否正在播放
		holder.image_playing.setVisibility(View.GONE);
		// The playing icon shows only when this row's audiourl equals that of the service's
		// current track.
		if(PlayerService.mp3Infos!=null&&PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl()!=null
				&&map.get("audiourl").toString().equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl())){
			holder.image_playing.setVisibility(View.VISIBLE);
		}
		holder.leftlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback gets the position and the whole dataList, not just this row's map.
				PlayMusicSetDate.playWeiBoMusic(activity, position, dataList);
			} 
		});
		
		holder.bottombtn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareItem(map);
			}
		});
		// Any isup value other than null or the string "0" counts as already liked; otherwise the
		// button's default background is set back, so a recycled view keeps no liked look.
		if(map.get("isup")!=null&&!map.get("isup").equals("0")){
			holder.bottombtn_zan.setBackgroundResource(R.drawable.bottombtnzan_selector);
		}else {
			holder.bottombtn_zan.setBackgroundResource(android.R.drawable.btn_default);
		}
		holder.bottombtn_zan.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				// Without a logged-in user (both username and id set) the login dialog opens
				// instead; a row without an id does nothing.
				if(MyApplication.getInstance().iQuaberex.iUser.username!=null&&MyApplication.getInstance().iQuaberex.iUser.id!=null){
				if(map.get("id")!=null){
					((BaseActivity)activity).resourceOperation.submitZan(activity, map, 1);
					((BaseActivity)activity).resourceOperation.setOnHttpOver(new ResourceOperation.OnHttpOver() {
						@Override
						public void onOver(int aResponseErr, String aEventDescription) {
							// Only status 200 counts; "1" is a new like and "-1031" an existing
							// one, and both mark the row liked with the user's id.
							if(aResponseErr == 200){
								if(aEventDescription.equals("1")){
									//点赞成功
									dataList.get(position).put("isup", MyApplication.getInstance().iQuaberex.iUser.id);
									try {
										// The count is kept as a string: "7" becomes "8"; a value
										// that is not a number is logged and left as it was.
										dataList.get(position).put("upcount", String.valueOf(Integer.valueOf(dataList.get(position).get("upcount").toString())+1));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
									notifyDataSetChanged();
								}else if(aEventDescription.equals("-1031")){
									//已经点过赞啦
									dataList.get(position).put("isup", MyApplication.getInstance().iQuaberex.iUser.id);
									// An existing like marks the row as liked but leaves upcount
									// unchanged, because that like was already counted.
									notifyDataSetChanged();
								}
							}
						}
					});
				
				} }
				else {
					((BaseActivity)activity).showLoginDialog(holder.bottombtn_zan);
				}
			}
		});
		holder.bottombtn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//用来传给删除接口
				 HashMap<String, Object> tmpitem = new HashMap<String, Object>();
				 // Only the id goes to the delete request, and the row's map must contain it.
				 tmpitem.put("id", map.get("id").toString());
 				deleteItem(tmpitem);
			}
		});
		if(isSelected.get(position)!=null){
			if(isSelected.get(position)){
				holder.right_layout.setVisibility(View.VISIBLE);
			}else {
				holder.right_layout.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Replacing the list also resets every panel to closed, since positions in the old isSelected
	 * no longer match the new rows.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String, Object>> list){
		this.dataList = list;
		init(dataList);
		notifyDataSetChanged();
	}
	  private void setBlodTextView(TextView tv){
			TextPaint tp = tv.getPaint();
			// Fake bold is set on the view's own paint, so it stays on the recycled TextView; it
			// is reapplied on each bind anyway.
			tp.setFakeBoldText(true);
	}
	  @SuppressLint("UseSparseArrays")
	  private void init(ArrayList<LinkedTreeMap<String, Object>> list) {  
	        // A new map is made instead of clearing the old one, so a handler from an earlier bind
	        // still reads the map this field held when it ran.
	        isSelected = new HashMap<Integer, Boolean>();
	        for (int i = 0; i < list.size(); i++) {  
	              isSelected.put(i, false);  //默认false
	          }  
	    }  
	  //分享到第三方
	  private void shareItem(HashMap<String, Object> tmpMap){
			Intent intent = new Intent(activity, ThirdPartySharePopupActvity.class);
			// categoryid, id, resname and frontcover must all be present, since each is read with
			// toString.
			String theme = MircoConstants.ThemeServerIdCorrespondingToLocalText(tmpMap.get("categoryid").toString());
			HashMap<String,Object> tmpHashMap = ThirdPartyShareConstants.setShareHashMapObj(
					MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, tmpMap.get("id").toString(),tmpMap),
					  tmpMap.get("resname").toString(), theme,tmpMap.get("frontcover").toString());
			intent.putExtra(ThirdPartyShareConstants.flag_share_intent_extra, tmpHashMap);
			// The popup gets the share map plus the isShow flag, and its opening uses the
			// bottom-slide animations.
			intent.putExtra("isShow", true);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
		}
	  
	static class ViewHolder{
		RelativeLayout top_layout;
		RelativeLayout right_btn;
		LinearLayout leftlayout; 
		LinearLayout right_layout;
		ImageView imageView;
		TextView datetext; //日期
		TextView titletext;
		TextView agetext;
		TextView themetext;
		TextView timetext;//时间
		Button bottombtn_share;
		Button bottombtn_delete;
		Button bottombtn_zan;
		ImageView image_playing;//正在播放标识
		TextView playcount,upcount,sharecount;//播放赞分享的次数
	}
	private void deleteItem(final HashMap<String, Object> tmpitem) { 
		MyApplication.getInstance().iQuaberex.DeleteMircoBo(tmpitem, new HTTPObserver() {
			@Override
			public <T> boolean HttpResult(T aId, int tag) {
				return false;
			}
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				// Only a description of "1" counts as deleted; the row is then removed by id
				// through RecordMyChannelActivity's instance, not from this adapter's own list.
				if(aEventDescription.equals("1")){
					//删除成功
					RecordMyChannelActivity.getInstance().deleteFromArr(tmpitem.get("id").toString());
				}
				return false;
			}
		});
	  
	}
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so every adapter and image loading callback shares one record
		 * of URIs already shown, kept for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Only the first completed load of each URI fades in over 500 ms; later loads
					// of the same URI appear without the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
