/*
 * Binds a list of saved recordings into list rows and routes each row's actions to other screens
 * or to file deletion. Each row is a map read by MircoConstants keys. getView reuses inflated rows
 * through ViewHolder, then setholder wires the row's click handlers. A per-row action panel opens
 * and closes through the shared isSelected map, indexed by position. init rebuilds that map
 * whenever a list is set, and refreshes go through the RecordMyActivity singleton's adapter and
 * list view.
 */
package com.zs.player.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.player.R;
import com.zs.player.RecordEditActivity;
import com.zs.player.RecordMyActivity;
import com.zs.player.RecordUploadActivity;
import com.zs.player.ThirdPartySharePopupActvity;
import com.zs.player.comm.DateFormatUtils;
import com.zs.player.comm.FileUtils;
import com.zs.player.comm.SdPath;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.mircobo.RecordPublish;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.musicplayer.util.ImageUtil;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.sqlite.File_Sql_Util;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordMyAdapter extends BaseAdapter {
	private LayoutInflater mInflater; // 动态布局映射
	/**
	 * Rows shown in order; besides MircoConstants keys a row may carry "isShowDate". Replaced
	 * wholesale by setDataChange.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private Activity activity;
	/**
	 * Position to whether that row's action panel is open; init fills it with false for every
	 * index of the current list.
	 */
	public HashMap<Integer, Boolean> isSelected;
	/**
	 * Created on each share click only to ask whether the recording still needs uploading.
	 */
	private RecordPublish iRecordPublish;

	/**
	 * 通过构造器来把listView的内容进行加载
	 * 
	 * @param activity
	 * @param list
	 */
	public RecordMyAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> list) {
		this.activity = activity;
		this.dataList = list;
		// Must run before any getView, because setholder reads isSelected for every bound row.
		init(dataList);
		this.mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	static class ViewHolder {
		TextView titletext;
		TextView datetext;
		TextView themetext;
		TextView agetext;
		TextView timetext;
		Button bottombtn_edit;
		Button bottombtn_share;
		Button bottombtn_send;
		Button bottombtn_delete;
		ImageView imageView;
		ImageView image_playing;
		LinearLayout leftlayout;
		LinearLayout right_layout;
		RelativeLayout top_layout;
		RelativeLayout right_btn;

		TextView numtext;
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
		// Views are inflated and looked up once, then cached in the tag; recycled views skip
		// straight to binding.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.myrecordingdetail, null);

			holder.top_layout = (RelativeLayout) convertView
					.findViewById(R.id.toplayout);

			holder.right_btn = (RelativeLayout) convertView
					.findViewById(R.id.right_btn);

			holder.leftlayout = (LinearLayout) convertView
					.findViewById(R.id.leftlayout);
			
			holder.right_layout = (LinearLayout) convertView
					.findViewById(R.id.right_layout);
 
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.numtext = (TextView) convertView.findViewById(R.id.num);
			holder.datetext = (TextView) convertView
					.findViewById(R.id.datetext);
			holder.titletext = (TextView) convertView
					.findViewById(R.id.titletext);
			holder.agetext = (TextView) convertView.findViewById(R.id.agetext);
			holder.themetext = (TextView) convertView
					.findViewById(R.id.themetext);
			holder.timetext = (TextView) convertView.findViewById(R.id.timetext);
			holder.bottombtn_edit = (Button) convertView
					.findViewById(R.id.bottombtn_edit);
			holder.bottombtn_share = (Button) convertView
					.findViewById(R.id.bottombtn_share);
			holder.bottombtn_send = (Button) convertView
					.findViewById(R.id.bottombtn_send);
			holder.bottombtn_delete = (Button) convertView
					.findViewById(R.id.bottombtn_delete);
			holder.image_playing = (ImageView) convertView
					.findViewById(R.id.image_playing);
			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only row 0 shows the total, e.g. 5 recordings give "共5个" on the first row; other rows
		// hide it explicitly, since a recycled view may have been row 0.
		if(dataList!=null){
			if (dataList.size() != 0&&position==0) {
				holder.numtext.setVisibility(View.VISIBLE);
				holder.numtext.setText("共" + dataList.size() + "个");
			} else {
				holder.numtext.setVisibility(View.GONE);
			}
		}else{
			holder.numtext.setVisibility(View.GONE);
		}
 
		
 		
		// The record name value is parsed with Long.parseLong and used as a time; a non-numeric
		// value throws NumberFormatException. Today's items read "今天", others use the "MM/dd"
		// pattern.
		if(dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname)!=null){
			if(DateFormatUtils.isToday(DateFormatUtils.getCurrentTime(), Long.parseLong(dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()))){
				holder.datetext.setText("今天");
 			}else{
 				holder.datetext.setText(DateFormatUtils.formatDate(Long.parseLong(dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), "MM/dd"));
 			}
 		}
		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Title) != null) {
			holder.titletext.setText(dataList.get(position).get(MircoConstants.RecordFile_Info_Title).toString());
			setBlodTextView(holder.titletext);
		}
		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Age) != null) {
			holder.agetext.setText(dataList.get(position).get(MircoConstants.RecordFile_Info_Age).toString());
		}
		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Theme) != null) {
			holder.themetext.setText(dataList.get(position).get(MircoConstants.RecordFile_Info_Theme).toString());
		}
		
		if(dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname)!=null){
			// The same value is shown again with the full "yyyy/MM/dd HH:mm" pattern.
			holder.timetext.setText(DateFormatUtils.formatDate(Long.parseLong(dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), "yyyy/MM/dd HH:mm"));
		}
		
		// An empty cover path falls back to the bundled default image; a non-empty one is decoded
		// from storage on every bind.
		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Cover) != null) {
			holder.imageView.setScaleType(ScaleType.FIT_XY);
			if (dataList.get(position).get(MircoConstants.RecordFile_Info_Cover).toString().equals("")) {
				holder.imageView.setImageResource(R.drawable.player_bigimg);
			} else {
				holder.imageView.setImageBitmap(ImageUtil.getBitmapFromSD(dataList.get(position).get(MircoConstants.RecordFile_Info_Cover).toString()));
			}
		}
 
		// Only the exact string "true" shows the header; any other value hides it, and an absent
		// key leaves it as it was.
		if (dataList.get(position).get("isShowDate") != null) {
			if (dataList.get(position).get("isShowDate").toString()
					.equals("true")) {
				holder.top_layout.setVisibility(View.VISIBLE);
			} else {
				holder.top_layout.setVisibility(View.GONE);
			}
		}
 
		// A shallow copy of the row goes to the click handlers and intents, so handlers never put
		// into the list's own map.
		final HashMap<String, Object> map = new HashMap<String, Object>(dataList.get(position));
		setholder(holder, map,position);
		return convertView;
	}

	/**
	 * Runs on every bind because a recycled view now stands for a different position, so every
	 * listener must be replaced.
	 */
	private void setholder(final ViewHolder holder,
			final HashMap<String, Object> map,final int position) {
		//设置默认隐藏
		holder.right_layout.setVisibility(View.GONE);
		
		//右上角菜单点击事件
		holder.right_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				// Closes every other row first, so at most one panel is open at a time.
				for (int i = 0; i < isSelected.size(); i++) {
					if(position!=i){
						isSelected.put(i, false);
 					}
				}
				// put returns the previous value, so this toggles: an open row ends closed, and a
				// closed row ends open.
				if (isSelected.put(position, false)) {
					isSelected.put(position, false);
				}else{
					isSelected.put(position, true);
				}
				 
				// Redraws through the activity's adapter; for the last row it also scrolls so the
				// newly opened panel can be seen.
				RecordMyActivity.getInstance().mListAdapter.notifyDataSetChanged();
				if(position==dataList.size()-1){
					RecordMyActivity.getInstance().listView.setSelection(RecordMyActivity.getInstance().listView.getBottom());
				}
				
			}
		});
		
		//防止列表重用时错位
		if(isSelected.get(position)!=null){
			if (isSelected.get(position)) {
				holder.right_layout.setVisibility(View.VISIBLE);
			}else{
				holder.right_layout.setVisibility(View.GONE);
			}	
			
		}

		
		//编辑
		holder.bottombtn_edit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, RecordEditActivity.class);
				intent.putExtra("EditInfo", map);
				activity.startActivity(intent);
			}
		});
		//炫耀
		holder.bottombtn_share.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Logged in means both username and id are non-null.
				if (MyApplication.getInstance().iQuaberex.iUser.username != null
						&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
 					// 已经登录
					  iRecordPublish= new RecordPublish(activity, map, "0", 0, "2");
					  //判断是否需要上传
					  if(iRecordPublish.isNeedUploadRes()){
 							// Unuploaded recordings go to the upload screen with type "1"; already
 							// uploaded ones go straight to the share popup.
 							Intent intent = new Intent(activity, RecordUploadActivity.class);
							intent.putExtra("publishMap", map);
							intent.putExtra("type", "1");
							activity.startActivity(intent);
					  }else{
 							//直接分享
							shareItem(map);
					  }
				} else {
					// 未登录,跳转登陆页面
					((BaseActivity) activity).showLoginDialog(holder.bottombtn_send);
				}
			}
		});
		//发布
		holder.bottombtn_send.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				if (MyApplication.getInstance().iQuaberex.iUser.username != null
						&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
					// 已经登录
						// 调转页面
						Intent intent = new Intent(activity, RecordUploadActivity.class);
						intent.putExtra("publishMap", map);
						// Publishing always goes through the upload screen, with type "2".
						intent.putExtra("type", "2");
						activity.startActivity(intent);
				} else {
					// 未登录,跳转登陆页面
					((BaseActivity) activity).showLoginDialog(holder.bottombtn_send);
				}
			}

		});
		 
		//删除
		holder.bottombtn_delete.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Nothing is deleted until the user confirms in the dialog.
				showDeleteDialog(arg0, map);
			}
		});
 
		// Reset first, because the view may have shown the indicator for another row. It is shown
		// only when the player's current track URL equals this recording's mixed MP3 path.
		holder.image_playing.setVisibility(View.GONE);
		//如果当前播放的音乐为列表中的音乐  则显示为正在播放
		if(PlayerService.mp3Infos!=null){
			if(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl()!=null){
				if(map.get(MircoConstants.RecordFile_Info_RecordVidioname)!=null){
					if (SdPath.getMixResultMP3Path(map.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()).equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl())) {
 						holder.image_playing.setVisibility(View.VISIBLE);
					}	
 				}
			}
		}
		
		
		holder.leftlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Passes the whole list and the tapped position, so playback starts at this item
				// within the full list.
				PlayMusicSetDate.playLocalMusic(activity,position, dataList);	
			}
		});
	}

	/**
	 * 设置加数值
	 * 
	 * @param dataChange
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> dataChange) {
		// Swapping the list also rebuilds isSelected, which closes every panel before the redraw.
		dataList = dataChange;
		init(dataList);
		notifyDataSetChanged();
	}

	private void setBlodTextView(TextView tv) {
		// Bold is faked through the paint, so the view's own typeface stays unchanged.
		tv.getPaint().setFakeBoldText(true);
	}

	/**
	 * 初始化是否选择的HashMap
	 * 
	 * @param list
	 */
	@SuppressLint("UseSparseArrays")
	private void init(ArrayList<HashMap<String, Object>> list) {
		// A fresh map each time, so no open state carries over from the previous list.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Opens the share popup with the row map and local-share flags; the custom animation call has
	 * to follow startActivity to apply to that transition.
	 */
	private void shareItem(HashMap<String, Object> map) {
		// 添加第三方分享
		Intent intent = new Intent(activity,
				ThirdPartySharePopupActvity.class);
		intent.putExtra(
				ThirdPartyShareConstants.flag_share_intent_extra, map);
		intent.putExtra("isShareLocal", "toShareLocal");
		intent.putExtra("isShow", true);
		
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
	}

 

 

	// 删除
	private void deleteItem(HashMap<String, Object> map) {
		// 删除文件
		FileUtils.deleteFile(SdPath.getMixResultMP3Path(map.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()));
		// The audio and cover file paths are both built from the record name, so deletion needs
		// that key in the map.
		FileUtils.deleteFile(SdPath.getMixResultMP3Cover(map.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()));
		
		//更新列表
		ArrayList<HashMap<String, Object>> dataList = File_Sql_Util.getDateFromSDcard(RecordMyActivity.getInstance().getMixResultMP3InfoPath());
		// Reloads the index stored on the SD card, drops entries whose record name matches, and
		// writes it back; the adapter's own dataList field is not touched here.
		for (int i = 0; i < dataList.size(); i++) {
			 //找到要删除的记录并从列表中移除
			if(dataList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()
					.equals(map.get(MircoConstants.RecordFile_Info_RecordVidioname).toString())){
				dataList.remove(i);
			}
		}
		
		// Writes the filtered index back to the same path it was read from.
		File_Sql_Util.saveDateToSDcard(dataList,  RecordMyActivity.getInstance().getMixResultMP3InfoPath());
		
	}
	
	/**
	 * Builds a new full-screen confirmation window on each call, with a transparent background.
	 */
	private void showDeleteDialog(View view,final HashMap<String, Object> map) {
		// 删除Dialog
		final MyPopupWindow	myPopupWindow = new MyPopupWindow(activity,R.layout.view_myalertdialog);
		if (!myPopupWindow.isShowing()) {
			myPopupWindow.setWidth(LayoutParams.FILL_PARENT);
			myPopupWindow.setHeight(LayoutParams.FILL_PARENT);
			TextView mydialog_msgtxt = (TextView) myPopupWindow.findViewById(R.id.mydialog_msgtxt);
			mydialog_msgtxt.setText("是否删除？");
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(0);
			// 设置弹出窗体的背景
			myPopupWindow.setBackgroundDrawable(dw);
			// Confirm closes the window, then deletes the files and the index entry.
			Button btn1 = (Button) myPopupWindow.findViewById(R.id.btn1);
			btn1.setText("确定");
			btn1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					myPopupWindow.dismiss();
					deleteItem(map);

					// Runs after deleteItem has saved the index, so the activity's reload no
					// longer includes the deleted item.
					RecordMyActivity.getInstance().getDate();
				}
			});
			

			Button btn2 = (Button) myPopupWindow.findViewById(R.id.btn2);
			btn2.setText(activity.getResources().getString(R.string.cancel));
			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only closes the window; nothing is deleted.
					myPopupWindow.dismiss();

				}
			});
			// Centred in the window that holds the tapped delete button.
			myPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
}
