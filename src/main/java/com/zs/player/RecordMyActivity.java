/*
 * Lists the user's saved mixed recordings from local storage. On each resume a background thread
 * reads the record-info file, drops entries whose mp3 no longer exists, writes the pruned list
 * back and reads it again. It then reverses the order and marks rows that start a new day, and
 * posts a message to the handler, which updates the adapter and views on the main thread. The
 * screen also shows the user's avatar, routes clicks to recording, the user's channel page or
 * login, and shows a guide popup on the first visits until the user dismisses it with its button.
 */
package com.zs.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.http.opensourcesdk.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.comm.DateFormatUtils;
import com.zs.player.comm.FileUtils;
import com.zs.player.comm.SdPath;
import com.zs.player.customview.CustomListView;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.customview.ViewPagerPopupWindow;
import com.zs.player.listadapter.RecordMyAdapter;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.sqlite.File_Sql_Util;
import com.quaberex.quaberex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的录音界面
 * */
public class RecordMyActivity extends BaseActivity {
	
	/**
	 * Set in onCreate to the latest created instance; getDate and onStart read it.
	 */
	public static RecordMyActivity instance = null;
	
	public CustomListView listView;
	public RecordMyAdapter mListAdapter;
	private Button btn_back;
	private RelativeLayout toRecordLayout,UserLayout;
	private ImageView photoImageView;
	private DisplayImageOptions options;
	private ViewPagerPopupWindow pagerPopupWindow;
	private PlayingImageView btn_music;
	protected String playerCurrentUrl;
	/**
	 * Replaced by each getDate call; the adapter gets the new list through setDataChange.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private TextView tishi_text;
	
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecording);
		initView();
		instance = this;
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// File reading and pruning run off the main thread, and all view changes go through the
		// handler. Only the first resume shows progress (messages 4 and 5); later resumes load
		// silently.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(isShowProgress){
					handler.sendEmptyMessage(4);
					getDate();
					handler.sendEmptyMessage(5);
				}else{
					
					getDate();
				}
			
			}
		}).start();
		// The avatar is refreshed on every resume.
		setUserInfo();
	}

	
	public static RecordMyActivity getInstance() {
		return instance;
	}

	public void getDate() {
		// A null result leads to message 3 and an empty list to message 2.
		dataList = File_Sql_Util.getDateFromSDcard(getMixResultMP3InfoPath());//读取文件数据
		
		if (dataList != null) {

			if (dataList.size() != 0) {
				// The i-- after a removal re-checks the same index. For example, removing index 2
				// of 5 shifts the old index 3 into index 2.
				for (int i = 0; i < dataList.size(); i++) {
					if (!FileUtils.isExistsFile(SdPath.getMixResultMP3Path(dataList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()))) {
						dataList.remove(i);
						i--;
					}
				}
				// The pruned list is saved and read back, so the following steps work on what is
				// now stored.
				File_Sql_Util.saveDateToSDcard(dataList, getInstance().getMixResultMP3InfoPath());
				dataList = File_Sql_Util.getDateFromSDcard(getMixResultMP3InfoPath());
				if (dataList.size() != 0) {
					// Reversed so the last entries in the file are listed first.
					Collections.reverse(dataList);
					// The first row always gets isShowDate "true". Each later row gets "true" only
					// when its record name, parsed as a long and formatted as yyyy/MM/dd, differs
					// from the previous row's. Rows with a null name get no flag.
					for (int i = 0; i < dataList.size(); i++) {
						if (i == 0) {
							dataList.get(i).put("isShowDate", "true");
						} else {
							if(dataList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname)!=null){
								if (DateFormatUtils.formatDate(Long.parseLong(dataList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), "yyyy/MM/dd")
										.equals(DateFormatUtils.formatDate(Long.parseLong(dataList.get(i - 1).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), "yyyy/MM/dd"))) {
									dataList.get(i).put("isShowDate", "false");
								} else {
									dataList.get(i).put("isShowDate", "true");
								}
							}
							
						}
	
					}
				}
	
				// Sent whenever the first read was non-empty, even if pruning left no rows, so the
				// "no recordings" hint is not shown in that case.
				handler.sendEmptyMessage(1);

			} else {
					handler.sendEmptyMessage(2);
			}
		} else {

			handler.sendEmptyMessage(3);

		}

	}
	
				/**
				 * Message codes: 1 refreshes the list; 2 refreshes it and shows the "no
				 * recordings" toast and hint; 3 shows only the toast and hint; 4 and 5 show and
				 * hide progress; Handler_first_come shows the guide.
				 */
				Handler handler = new Handler() {
					// 这里处理消息。
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							mListAdapter.setDataChange(dataList);
							break;
						case 2:
							mListAdapter.setDataChange(dataList);
							showToast(RecordMyActivity.this,"还没有录音");
							tishi_text.setVisibility(View.VISIBLE);
							break;
						case 3:
							showToast(RecordMyActivity.this,"还没有录音");
							tishi_text.setVisibility(View.VISIBLE);
							break;
						case 4:
							showProgress();
							// Clearing the flag here makes later resumes skip the progress
							// indicator.
							isShowProgress = false;
							break;
						case 5:
							stopProgress();

						
							break;
						case Handler_first_come:
							showFirstCreateDialog();
							break;

						default:
							break;

						}
					}
				};

				private void initView() {
					initImageOptions();
					btn_music = (PlayingImageView) findViewById(R.id.btn_music);
					// While playing, the list is redrawn only when the current track's URL differs
					// from the last one seen, or on the first playing report.
					setOnPlayerReceiver(new OnPlayerReceiver() {
							@Override
							public void onReceiver(boolean isPlaying) {
								if(isPlaying){
									btn_music.startRandomAnim();
									if(PlayerService.mp3Infos!=null){
										if(playerCurrentUrl==null){
											playerCurrentUrl = PlayerService.mp3Infos.get(PlayerService.getCurrent(RecordMyActivity.this)).getAudiourl();
											mListAdapter.setDataChange(dataList);
										}else {
											if(!playerCurrentUrl.equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(RecordMyActivity.this)).getAudiourl())){
												playerCurrentUrl = PlayerService.mp3Infos.get(PlayerService.getCurrent(RecordMyActivity.this)).getAudiourl();
												mListAdapter.setDataChange(dataList);
											}
										}
									}
									
								}else {
									btn_music.stopAnim();
								}
					
							}
						});
					tishi_text = (TextView) findViewById(R.id.tishi_text);
					// The hint stays hidden until a load reports no recordings.
					tishi_text.setVisibility(View.GONE);
					UserLayout = (RelativeLayout) findViewById(R.id.uerlayout);
					photoImageView  = (ImageView) findViewById(R.id.imagehead);
					// The activity itself is the click listener; clicks are handled in onClick
					// below.
					UserLayout.setOnClickListener(this);
					listView = (CustomListView) findViewById(R.id.listView);
					btn_back = (Button) findViewById(R.id.btn_back);
					toRecordLayout = (RelativeLayout) findViewById(R.id.to_recordLayout);
					btn_back.setOnClickListener(this);
					toRecordLayout.setOnClickListener(this);
					
					// Starts with an empty list so the adapter exists before the first load
					// completes.
					dataList = new ArrayList<HashMap<String, Object>>();
					mListAdapter = new RecordMyAdapter(RecordMyActivity.this, dataList);
					listView.setAdapter(mListAdapter);
				}

				private void setUserInfo() {
					String headerImgUrl;
					// The avatar loads only when the user and avatar exist and the avatar is
					// neither empty nor the string "null"; its URL is ZSHEADIMGURL followed by the
					// avatar value.
					if (MyApplication.getInstance().iQuaberex!=null&&MyApplication.getInstance().iQuaberex.iUser!=null&&MyApplication.getInstance().iQuaberex.iUser.avatar != null
											&& !MyApplication.getInstance().iQuaberex.iUser.avatar.equals("") && !MyApplication.getInstance().iQuaberex.iUser.avatar.equals("null")) {
										headerImgUrl = quaberex.ZSHEADIMGURL + MyApplication.getInstance().iQuaberex.iUser.avatar;
					
										MyApplication.getInstance().imageLoader.displayImage(headerImgUrl, photoImageView, options, animateFirstDisplayListener);
					
									}
				}

	
				public String getMixResultMP3InfoPath() {
					return SdPath.getMixResultMP3InfoPath();
		
				}
				@Override
				public void onClick(View v) {
					super.onClick(v);
					Intent intent;
					switch (v.getId()) {
					case R.id.btn_back:
						this.finish();
						break;
					case R.id.imageView2://播放音乐
						// Starts local playback from index 0 of the current list.
						PlayMusicSetDate.playLocalMusic(RecordMyActivity.this, 0, dataList);
						break;
					case R.id.uerlayout://浏览自己的频道页面
						// Opens the channel page only when both username and id are non-null;
						// otherwise the login dialog is anchored to the user layout.
						if (MyApplication.getInstance().iQuaberex.iUser.username != null&&MyApplication.getInstance().iQuaberex.iUser.id != null) {
							startActivity(new Intent(RecordMyActivity.this, RecordMyChannelActivity.class));
						}else{
							showLoginDialog(UserLayout);
						
						}
						break;
					case R.id.to_recordLayout://去录制
						intent = new Intent(RecordMyActivity.this, RecordCreatActivity.class);
						startActivity(intent);
						break;
		
	
					default:
						break;
					}
				}
			
				
			private void initImageOptions() {
				// The default head image is used while loading, for an empty URI and on failure;
				// results are cached in memory and on disk.
				options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
						.showImageOnLoading(R.drawable.user_head_m) // 设置图片在下载期间显示的图片
						.showImageForEmptyUri(R.drawable.user_head_m) // 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.user_head_m) // 设置图片加载或解码过程中发生错误显示的图片
						.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
						.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.build(); // 创建配置过得DisplayImageOption对象

			}
			private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

				/**
				 * Static, so the URIs are shared across instances: each URI fades in over 500 ms
				 * only the first time it loads.
				 */
				static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
			

			private boolean isShowProgress = true;

			@Override
			protected void onStart() {
				// Until the flag is saved, every start posts the guide message after a 500 ms
				// pause.
				if (!SharedPreferencesUtil.getSPBoolean(instance, "had_come_recordmy", false)) {
					new Thread(){
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(Handler_first_come);
						};
					}.start();
				}
				super.onStart();
			}
			/**
			 * This what-code is kept apart from codes 1 to 5 used by the loading messages.
			 */
			private static final int Handler_first_come = 99;


			public void showFirstCreateDialog() {
				final ArrayList<View> viewList = new ArrayList<View>();
				View view1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.myrecording_guide, null);
				Button nextbtn1 = (Button) view1.findViewById(R.id.nextbtn);
				nextbtn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pagerPopupWindow.dismiss();
						// Saving the flag stops onStart from scheduling the guide again.
						SharedPreferencesUtil.setSPBoolean(instance, "had_come_recordmy", true);
					}
				});
				viewList.add(view1);
				// The popup is built once and reused on later calls.
				if (pagerPopupWindow == null) {
					pagerPopupWindow = new ViewPagerPopupWindow(this, viewList);
				}
				// When not already showing, the popup fills the screen with a translucent dark
				// background, has scrolling disabled and is centred using the avatar view as its
				// anchor.
				if (!pagerPopupWindow.isShowing()) {
					pagerPopupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
					pagerPopupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
					ColorDrawable dw = new ColorDrawable(Color.parseColor("#66000000"));
					pagerPopupWindow.setBackgroundDrawable(dw);
					pagerPopupWindow.setScrollable(false);
					pagerPopupWindow.showAtLocation(photoImageView, Gravity.CENTER, 0, 0);

				}

			}
			
	

}
