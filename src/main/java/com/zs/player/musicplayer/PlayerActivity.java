/*
 * Runs a music playback screen. It takes a song list from the launching intent, or falls back to
 * the saved list, and stores it in the static PlayerService.mp3Infos. It then drives the service
 * through startService or "com.zs.media.action.ButtonClick" broadcasts that carry a ButtonId and
 * the target index. The service reports back through broadcasts handled by PlayerReceiver, which
 * update the play icon, progress bar, time labels and current song. The field listPosition indexes
 * that shared list; previous/next compute the new index here and then send it. Cover art loads on
 * a background task, and the like, collect, report and source buttons act on the current item and
 * update its local flags.
 */
package com.zs.player.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.zs.player.FindResourcesActivity;
import com.zs.player.R;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.RecordOthersChannelActivity;
import com.zs.player.SystemsettingsActivity;
import com.zs.player.comm.DateFormatUtils;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.fragment.RecordingFragment;
import com.zs.player.imageload.ImageUtils;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.musicplayer.util.Mp3Info;
import com.zs.player.musicplayer.util.MusicListAdapter;
import com.zs.player.videoplayer.SoundView;
import com.zs.player.videoplayer.SoundView.OnVolumeChangedListener;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation.OnHttpOver;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity whose state is split between its own fields (listPosition, repeatState, timing values)
 * and PlayerService's static list, so both must be kept in step when either changes.
 */
public class PlayerActivity extends BaseActivity {

	/********** 本来播放界面的声明的变量 ***********/
	private PlayerActivity.PlayerReceiver playerReceiver;
	/**
	 * Holds the five broadcast actions PlayerReceiver listens for; built in registerReceiver.
	 */
	private IntentFilter filter;
	/**
	 * Read from the intent in initView; when false, initView starts the service with the current
	 * list and position.
	 */
	private boolean fromMainActivity = false;
	private Button playBtn = null, nextBtn = null, previousBtn = null,
			queueBtn = null, repeatBtn = null;
	private ImageButton btn_share = null;
	private Button btn_collection = null, btn_zan = null, btn_jubao = null,
			btn_from = null;

	private TextView musicTitle = null;
	private TextView musicArtist = null;

	/**
	 * One of PlayerService's four mode constants: isShuffle, isCurrentRepeat, isAllRepeat or
	 * isAllNotcycle. It is loaded from the saved status and advanced by the repeat button.
	 */
	private int repeatState;
	/**
	 * Index into PlayerService.mp3Infos; every get() on the list relies on it being between 0 and
	 * size-1.
	 */
	private int listPosition; // 播放歌曲的ListView位置
	private SeekBar music_progressBar;// 进度
	/**
	 * Passed unchanged to the seek bar's secondary progress, so it shares the bar's scale.
	 */
	private int loadpercent; // 缓冲百分比
	private TextView currentProgress, finalProgress;
	/**
	 * Playback position as reported by the service, in the same unit as duration; used for the
	 * time label and the progress ratio.
	 */
	private int currentTime;
	/**
	 * Zero until the service reports it; a zero value blocks seeking and keeps the progress bar at
	 * 0.
	 */
	private int duration;

	// 弹出音量调节
	private Button ibtn_player_voice;
	private SoundView soundView;
	private AudioManager am;
	/**
	 * Message code that makes myHandler hide the volume panel.
	 */
	private static final int HIDE_CONTROLER = 1;

	// 播放队列的弹出窗口
	public MyPopupWindow myPopupWindow;
	/**
	 * The four report-reason buttons send reasons 1 to 4 respectively.
	 */
	private Button jubao1;
	private Button jubao2;
	private Button jubao3;
	private Button jubao4;

	/**
	 * Full-size cover image, shown in place of mPlayView when the disc view is tapped, and hidden
	 * again when it is tapped.
	 */
	private ImageView big_image;

	// 构造DisplayImageOptions对象的方法
	private DisplayImageOptions options;

	/**
	 * Tapping this area finishes the activity.
	 */
	private RelativeLayout backlayout;
	private Animation hiddenVoicePanelAnimation;
	private Animation showVoicePanelAnimation;
	/**
	 * Panel holding the four report reasons; it starts hidden and btn_jubao toggles it.
	 */
	private LinearLayout jubaolayout;

	/**
	 * Built in code rather than taken from the layout, then added to framelayout; it shows the
	 * cover bitmap and follows play/pause.
	 */
	private PlayView mPlayView;
	private FrameLayout framelayout;

	/**
	 * Setup order matters: views are bound first because every later step touches them, and the
	 * receiver is registered before initView may start the service.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_musicplay_layout_run);

		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED) // 设置图片的缩放类型
				.showImageOnLoading(R.drawable.icn_play_disc_local) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icn_play_disc_local) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icn_play_disc_local) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.displayer(new RoundedBitmapDisplayer(5)) // 设置图片的圆角
				.build(); // 构建完成

		// 调节音量的提示框
		showVoicePanelAnimation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.push_up_in);
		hiddenVoicePanelAnimation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.push_up_out);
		// 加载播放队列下的listview
		myPopupWindow = new MyPopupWindow(PlayerActivity.this,
				R.layout.musicplay_list);
		// Popup showing the play queue; onKeyDown closes it on back.
		myPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		myPopupWindow.setFocusable(true);

		// Must run before setViewOnclickListener, initView and updateView, which all dereference
		// the bound views.
		findViewById();
		setViewOnclickListener();
		// Registered before the service can be started, so its first progress and duration
		// broadcasts are caught.
		registerReceiver();

		/* 从上个界面加载数据 */
		getDataFromBundle();
		// If getDataFromBundle has called finish(), these calls still run; updateView then skips
		// its work because the list is null or empty.
		initView(); // 页面控件初始化

		updateView(); // 加载视图
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("PlayerActivity has started");

	}

	/**
	 * setIntent makes getIntent() return the new intent, so the reload below reads its extras
	 * instead of the old ones.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		getDataFromBundle();
		initView();
		updateView();
		System.out.println("PlayerActivity has onNewIntented");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.out.println("PlayerActivity has onRestarted");
	}

	/*
	 * 从上个界面加载数据
	 */
	private void getDataFromBundle() {
		// Picks the play list in priority order: a full "mp3Infos" list with "listPosition", then
		// a single "mp3Info" turned into a one-item list at index 0, then the saved list and saved
		// index.
		Intent intent = getIntent();
		if (intent == null) {
			showToast(PlayerActivity.this, "数据加载失败，请稍后再试");
			finish();
		} else {
			// The list extra is checked first, so an intent carrying both extras uses the list.
			if (intent.getSerializableExtra("mp3Infos") != null) {
				// 音乐列表信息
				PlayerService.mp3Infos = (ArrayList<Mp3Info>) intent
						.getSerializableExtra("mp3Infos");
				// A missing position extra defaults to the first song.
				listPosition = intent.getIntExtra("listPosition", 0);
			} else if (intent.getSerializableExtra("mp3Info") != null) {
				Mp3Info intentPlayMp3Info = (Mp3Info) intent
						.getSerializableExtra("mp3Info");
				PlayerService.mp3Infos = new ArrayList<Mp3Info>();
				PlayerService.mp3Infos.add(intentPlayMp3Info);
				listPosition = 0;

			} else {// 不带参数的启动，取已保存的播放列表
				// No song extras: resume from whatever list and index the service last saved.
				PlayerService.mp3Infos = PlayerService.getMp3Infos();
				listPosition = PlayerService.getCurrent(PlayerActivity.this);
			}
			// An empty or missing list cannot be played, so the screen closes after a toast.
			if (PlayerService.mp3Infos == null
					|| PlayerService.mp3Infos.size() == 0) {
				showToast(PlayerActivity.this, "播放列表为空");
				finish();
			} else {
				/* 保存播放列表和当前位置 */
				PlayerService.saveMp3Infos(PlayerService.mp3Infos);
				PlayerService.setCurrent(PlayerActivity.this, listPosition);
				// The repeat mode comes from saved settings, not from the intent.
				repeatState = PlayerService.getStatus(PlayerActivity.this);
			}
		}
	}

	/*
	 * 初始化页面相关控件
	 */
	private void initView() {
		// Kept in the field so updateVolume can set the stream volume later.
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Shows the icon for the current mode; a value matching none of the four constants leaves
		// the background unchanged.
		switch (repeatState) {
		case PlayerService.isAllNotcycle:
			repeatBtn.setBackgroundResource(R.drawable.repeat_allnotcycle_click);
			break;
		case PlayerService.isCurrentRepeat:
			repeatBtn.setBackgroundResource(R.drawable.repeat_one_click);
			break;
		case PlayerService.isAllRepeat:
			repeatBtn.setBackgroundResource(R.drawable.repeat_all_click);
			break;
		case PlayerService.isShuffle:
			repeatBtn.setBackgroundResource(R.drawable.repeat_shuffle);
			break;
		}
		fromMainActivity = getIntent()
				.getBooleanExtra("fromMainActivity", false);
		// Not launched from the main screen: start the service with the list and position just
		// loaded.
		if (!fromMainActivity) {
			// A blank intent; toStartService fills in the action and extras.
			Intent intent = new Intent();
			toStartService(intent);
		}
	}

	/**
	 * 加载视图
	 */
	private void updateView() {
		// Redraws title, artist, art and the four action buttons for the song at listPosition; it
		// does nothing when the list is null or empty.
		if (PlayerService.mp3Infos != null && PlayerService.mp3Infos.size() > 0) {
			Mp3Info mp3Info = PlayerService.mp3Infos.get(listPosition);
			showArtwork(mp3Info);
			musicTitle.setText(mp3Info.getTitle());
			musicArtist.setText(mp3Info.getArtist());
			
			// An item counts as collected when its userid is non-null, non-empty and not "0"; the
			// collection callback writes "0" on removal.
			if(mp3Info.getUserid()!=null&&mp3Info.getUserid().length()!=0&&!mp3Info.getUserid().equals("0")){
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
			}else{
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
			}
			// An item counts as liked when isup is non-null and not "0".
			if(mp3Info.getIsup()!=null&&!mp3Info.getIsup().equals("0")){
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
			}else{
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_click);
			}
			// Everything is first reset to visible and clickable because the previous song may
			// have left the buttons grayed out.
			btn_share.setVisibility(View.VISIBLE);
			btn_collection.setVisibility(View.VISIBLE);
			btn_zan.setVisibility(View.VISIBLE);
			btn_jubao.setVisibility(View.VISIBLE);
			btn_from.setVisibility(View.VISIBLE);
			
			btn_collection.setClickable(true);
			btn_zan.setClickable(true);
			btn_jubao.setClickable(true);
			btn_from.setClickable(true);
			
			btn_jubao.setBackgroundResource(R.drawable.player_btn_jubao_click);
			btn_from.setBackgroundResource(R.drawable.player_btn_from_click);
			// Items without an id cannot be liked, collected, reported or traced to a source, so
			// all four buttons go gray and stop responding; share stays active.
			if(mp3Info.getId() == null || (mp3Info.getId() != null && mp3Info.getId().length() == 0)){
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_gray);
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_gray);
				btn_jubao.setBackgroundResource(R.drawable.player_btn_jubao_gray);
				btn_from.setBackgroundResource(R.drawable.player_btn_from_gray);
				
				btn_collection.setClickable(false);
				btn_zan.setClickable(false);
				btn_jubao.setClickable(false);
				btn_from.setClickable(false);
			}
			// An item with a creator id keeps collect disabled even if it has an id; this check
			// runs last so it overrides the states set above.
			if(mp3Info.getCreateuserid() != null && mp3Info.getCreateuserid().length() > 0){
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_gray);
				btn_collection.setClickable(false);
			}
			
			
		}
	}

	/*
	 * 播放列表的控件的绑定
	 */
	private void findViewById() {
		// Binds every view and attaches the listeners that are not routed through
		// ViewOnclickListener.
		backlayout = (RelativeLayout) this.findViewById(R.id.backlayout);
		// 歌曲基本信息
		musicTitle = (TextView) findViewById(R.id.musicTitle);
		musicArtist = (TextView) findViewById(R.id.musicArtist);
		// 播放/暂停 下一首 上一首
		previousBtn = (Button) this.findViewById(R.id.previous_music);
		repeatBtn = (Button) this.findViewById(R.id.repeat_music);
		playBtn = (Button) this.findViewById(R.id.play_music);
		nextBtn = (Button) this.findViewById(R.id.next_music);
		// 播放队列
		queueBtn = (Button) this.findViewById(R.id.play_queue);
		// 进度条
		music_progressBar = (SeekBar) findViewById(R.id.audioTrack);
		currentProgress = (TextView) findViewById(R.id.current_progress);
		finalProgress = (TextView) findViewById(R.id.final_progress);
		// 调节音量
		ibtn_player_voice = (Button) findViewById(R.id.ibtn_player_voice);
		soundView = (SoundView) findViewById(R.id.soundView);

		// Fixed size in pixels for the volume panel: 60 wide, 225 high.
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(60, 225);
		soundView.setLayoutParams(layoutParams);
		// Each volume change sets the music stream volume and restarts the 5-second hide timer, so
		// the panel stays open while the user is adjusting it.
		soundView.setOnVolumeChangeListener(new OnVolumeChangedListener() {
			@Override
			public void setYourVolume(final int index) {
				updateVolume(index);
				myHandler.removeMessages(HIDE_CONTROLER); // 再滑动的时候先清空消息
				clearControllerDelay(HIDE_CONTROLER);
				hideControllerDelay(HIDE_CONTROLER);
			}
		});

		btn_zan = (Button) this.findViewById(R.id.btn_zan);
		btn_collection = (Button) this.findViewById(R.id.btn_collection);
		btn_share = (ImageButton) this.findViewById(R.id.btn_share);
		// Swaps the share image on press and release; returning false lets the click listener
		// still receive the tap.
		btn_share.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_share.setImageDrawable(getResources().getDrawable(R.drawable.bottombtn_share_selector));
					break;
				case MotionEvent.ACTION_UP:
					btn_share.setImageDrawable(getResources().getDrawable(R.drawable.bottombtn_share));
					break;
				}
				return false;
			}
		});
		btn_from = (Button) this.findViewById(R.id.btn_from);
		// Opens where the current song comes from. A creator id leads to a channel page, and
		// otherwise the resource page for its parent id.
		btn_from.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Mp3Info mp3 = PlayerService.mp3Infos.get(listPosition);
				if (mp3.getCreateuserid() != null
						&& mp3.getCreateuserid().length() > 0) {
					// The creator is the logged-in user: open their own channel; any other creator
					// opens that user's channel with "User_ID".
					if (mp3.getCreateuserid().equals(
							MyApplication.getInstance().iQuaberex.iUser.id)) {
						Intent intent = new Intent(PlayerActivity.this,
								RecordMyChannelActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(PlayerActivity.this,
								RecordOthersChannelActivity.class);
						intent.putExtra("User_ID", mp3.getCreateuserid());
						startActivity(intent);
					}
				} else {
					Intent intent = new Intent(PlayerActivity.this,
							FindResourcesActivity.class);
					// Without a parent id there is nowhere to go; returning here also skips the
					// analytics event below.
					if (mp3.getParentid() == null) {
						showToast(PlayerActivity.this, "来源ID为空");
						return;
					}
					intent.putExtra("id", mp3.getParentid().toString());
					// Tab index passed as "item": 0 when the song has a magazine id, otherwise 2.
					if(mp3.getMagazineid() != null){
						intent.putExtra("item", 0);
					}else{
						intent.putExtra("item", 2);
					}
					// Static flag set on the target activity before it starts.
					FindResourcesActivity.CHANGE = true;
					startActivity(intent);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("PlayBoardButtonClick", "来源");
				MobclickAgent.onEventValue(PlayerActivity.this,
						"PlayBoardButtonClick", map, 1);
			}

		});
		btn_jubao = (Button) this.findViewById(R.id.btn_jubao);
		jubaolayout = (LinearLayout) this.findViewById(R.id.jubaolayout);
		jubaolayout.setVisibility(View.GONE);
		// Toggles the report-reason panel and logs the tap as an analytics event.
		btn_jubao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (jubaolayout.getVisibility() == View.GONE) {
					jubaolayout.setVisibility(View.VISIBLE);
				} else {
					jubaolayout.setVisibility(View.GONE);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("PlayBoardButtonClick", "举报");
				MobclickAgent.onEventValue(PlayerActivity.this,
						"PlayBoardButtonClick", map, 1);
			}
		});
		jubao1 = (Button) this.findViewById(R.id.jubao1);
		jubao2 = (Button) this.findViewById(R.id.jubao2);
		jubao3 = (Button) this.findViewById(R.id.jubao3);
		jubao4 = (Button) this.findViewById(R.id.jubao4);

		// Reason 1; a report is only sent for items with a non-empty id, and the panel closes
		// either way. The next three listeners differ only in the reason number.
		jubao1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayerService.mp3Infos.get(listPosition).getId() != null&&PlayerService.mp3Infos.get(listPosition).getId().length()!=0) {
					resourceOperation.subJubao(PlayerActivity.this,
							PlayerService.mp3Infos.get(listPosition), 1);
				}
				jubaolayout.setVisibility(View.GONE);
			}
		});
		// Reason 2, same rules as reason 1.
		jubao2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayerService.mp3Infos.get(listPosition).getId() != null&&PlayerService.mp3Infos.get(listPosition).getId().length()!=0) {
					resourceOperation.subJubao(PlayerActivity.this,
							PlayerService.mp3Infos.get(listPosition), 2);
				}
				jubaolayout.setVisibility(View.GONE);
			}
		});
		// Reason 3, same rules as reason 1.
		jubao3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayerService.mp3Infos.get(listPosition).getId() != null&&PlayerService.mp3Infos.get(listPosition).getId().length()!=0) {
					resourceOperation.subJubao(PlayerActivity.this,
							PlayerService.mp3Infos.get(listPosition), 3);
				}
				jubaolayout.setVisibility(View.GONE);
			}
		});
		// Reason 4, same rules as reason 1.
		jubao4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PlayerService.mp3Infos.get(listPosition).getId() != null&&PlayerService.mp3Infos.get(listPosition).getId().length()!=0) {
					resourceOperation.subJubao(PlayerActivity.this,
							PlayerService.mp3Infos.get(listPosition), 4);
				}
				jubaolayout.setVisibility(View.GONE);
			}
		});
		framelayout = (FrameLayout) findViewById(R.id.framelayout);
		mPlayView = new PlayView(PlayerActivity.this);
		// Tapping the disc view hides it and shows the large cover instead. big_image is assigned
		// a few lines below, which is in time because it is only read when a click happens.
		mPlayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				big_image.setVisibility(View.VISIBLE);
				mPlayView.setVisibility(View.GONE); 
				Map<String, String> map = new HashMap<String, String>();
				map.put("PlayBoardButtonClick", "图片放大");
				MobclickAgent.onEventValue(PlayerActivity.this,
						"PlayBoardButtonClick", map, 1);
			}
		});
		framelayout.addView(mPlayView);

		// The large cover starts hidden, so only the disc view shows at first.
		big_image = (ImageView) findViewById(R.id.big_image);
		big_image.setVisibility(View.GONE);
		// Tapping the large cover hides it and brings back the disc view.
		big_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPlayView.setVisibility(View.VISIBLE);
				big_image.setVisibility(View.GONE);
				Map<String, String> map = new HashMap<String, String>();
				map.put("PlayBoardButtonClick", "图片缩小");
				MobclickAgent.onEventValue(PlayerActivity.this,
						"PlayBoardButtonClick", map, 1);
			}
		});
	}

	/*
	 * 调节当前的音量
	 */
	private void updateVolume(int index) {
		// am is null until initView runs; the check keeps an early volume callback from failing.
		if (am != null) {
			am.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
		}
	}

	/******************************** Handler处理 ***********************************/
	/**
	 * handler用来延时隐藏音量调节框
	 */
	Handler myHandler = new Handler() {
		// HIDE_CONTROLER hides the volume panel; any other message code is ignored. The handler is
		// created with the activity, so it runs on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_CONTROLER:// 消失声音弹出框
				soundView.setVisibility(View.GONE);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Hides the volume panel 5000 ms from now unless the message is removed first.
	 */
	private void hideControllerDelay(int hideType) {
		myHandler.sendEmptyMessageDelayed(hideType, 5000);
	}

	/**
	 * Cancels a pending hide so a fresh 5-second delay can be scheduled.
	 */
	private void clearControllerDelay(int hideType) {
		myHandler.removeMessages(hideType);
	}

	/**
	 * One listener shared by the buttons registered in setViewOnclickListener; it dispatches on
	 * view id, and most branches finish by logging an analytics event that names the button.
	 */
	private class ViewOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Map<String, String> map = new HashMap<String, String>();
			switch (v.getId()) {
			// The disc is paused and both images are reset to placeholders before switching, so
			// the old cover does not show while the new one loads.
			case R.id.previous_music:
				mPlayView.pause();
				mPlayView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icn_play_disc_local));
				big_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_bigimg));
				previous_music();
				map.put("PlayBoardButtonClick", "上一首");
				MobclickAgent.onEventValue(PlayerActivity.this, "PlayBoardButtonClick", map, 1);
				break;
			case R.id.next_music:
				mPlayView.pause();
				mPlayView.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icn_play_disc_local));
				big_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.player_bigimg));
				next_music();
				map.put("PlayBoardButtonClick", "下一首");
				MobclickAgent.onEventValue(PlayerActivity.this, "PlayBoardButtonClick", map, 1);
				break;
			// If the player is not prepared, the service is started with the list and position;
			// otherwise a play/pause toggle is broadcast. The icon is set at once, and
			// PlayerReceiver corrects it from the service's next progress broadcast.
			case R.id.play_music: // 音频的播放和暂停功能
				Intent intent = new Intent("com.zs.media.action.ButtonClick");
				if (PlayerService.isPlayerPrepare == false) {
					playBtn.setBackgroundResource(R.drawable.pause_onclick); // 暂停按钮
					toStartService(intent);// 开启服务
				} else {// 目前正在播放
					playBtn.setBackgroundResource(R.drawable.play_onclick); // 播放按钮
					intent.putExtra("ButtonId", PlayerService.BUTTON_PALY_MSGID);
					sendBroadcast(intent);
				}
				map.put("PlayBoardButtonClick", "播放/暂停");
				MobclickAgent.onEventValue(PlayerActivity.this, "PlayBoardButtonClick", map, 1);
				break;
			// Cycles shuffle → repeat one → repeat all → play through once → shuffle. The new mode
			// is broadcast to the service and saved for the next launch.
			case R.id.repeat_music: // 循环模式
				if (repeatState == PlayerService.isShuffle) {
					repeatState = PlayerService.isCurrentRepeat;
				} else if (repeatState == PlayerService.isCurrentRepeat) {
					repeatState = PlayerService.isAllRepeat;
				} else if (repeatState == PlayerService.isAllRepeat) {
					repeatState = PlayerService.isAllNotcycle;
				} else if (repeatState == PlayerService.isAllNotcycle) {
					repeatState = PlayerService.isShuffle;
				}
				Intent intent1 = new Intent("com.zs.media.action.REPEAT_ACTION");
				switch (repeatState) {
				case PlayerService.isAllNotcycle:
					repeatBtn.setBackgroundResource(R.drawable.repeat_allnotcycle_click);
					break;
				case PlayerService.isCurrentRepeat:
					repeatBtn.setBackgroundResource(R.drawable.repeat_one_click);
					break;
				case PlayerService.isAllRepeat:
					repeatBtn.setBackgroundResource(R.drawable.repeat_all_click);
					break;
				case PlayerService.isShuffle:
					repeatBtn.setBackgroundResource(R.drawable.repeat_shuffle_click);
					break;
				}
				intent1.putExtra("repeatState", repeatState);
				sendBroadcast(intent1);
				PlayerService.setStatus(PlayerActivity.this, repeatState);
				map.put("PlayBoardButtonClick", "循环模式");
				MobclickAgent.onEventValue(PlayerActivity.this, "PlayBoardButtonClick", map, 1);
				break;
			case R.id.play_queue: // 播放队列
				showPlayQueue();
				break;
			case R.id.backlayout:
				PlayerActivity.this.finish();
				break;
			// Toggles the volume panel; when it opens, the panel is seeded with the current music
			// volume. Either way the 5-second auto-hide is restarted.
			case R.id.ibtn_player_voice:// 当前显示的话变隐藏 当前隐藏的变成显示
				if (soundView.getVisibility() == View.VISIBLE) {
					soundView.setVisibility(View.GONE);
				} else {// 显示
					soundView.setVisibility(View.VISIBLE);
					AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					soundView.setIndex(am
							.getStreamVolume(AudioManager.STREAM_MUSIC));
				}
				clearControllerDelay(HIDE_CONTROLER);
				hideControllerDelay(HIDE_CONTROLER);
				map.put("PlayBoardButtonClick", "音量调节");
				MobclickAgent.onEventValue(PlayerActivity.this, "PlayBoardButtonClick", map, 1);
				break;
			// Shares the song at listPosition.
			case R.id.btn_share:
				// 分享
				resourceOperation.shareItem(PlayerActivity.this,
						PlayerService.mp3Infos.get(listPosition));
				map.put("PlayBoardButtonClick", "分享");
				MobclickAgent.onEventValue(PlayerActivity.this, "PlayBoardButtonClick", map, 1);
				break;
			// Liking requires a logged-in user with username and id, and an item with an id.
			// Anyone else sees the login dialog.
			case R.id.btn_zan:
				if (MyApplication.getInstance().iQuaberex.iUser.username != null
						&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
					if (PlayerService.mp3Infos.get(listPosition).getId() != null) {
						// 赞
						resourceOperation.submitZan(PlayerActivity.this,
								PlayerService.mp3Infos.get(listPosition), 1);
						resourceOperation.setOnHttpOver(new OnHttpOver() {
							@Override
							public void onOver(int aResponseErr,
									String aEventDescription) {
								// Only an HTTP 200 reply counts. "1" means the like was accepted,
								// and "-1031" is also treated as already liked. Both mark the item
								// with the user's id and save the list.
								if (aResponseErr == 200) {
									if (aEventDescription.equals("1")) {
										// Items with a creator id flag the recording list for
										// refresh; others flag the resource page.
										if(PlayerService.mp3Infos.get(listPosition).getCreateuserid() != null
											&& PlayerService.mp3Infos.get(listPosition).getCreateuserid().length() > 0){
											RecordingFragment.CHANGE = true;
										}else{
											FindResourcesActivity.CHANGE = true;
										}
										PlayerService.mp3Infos.get(listPosition).setIsup(MyApplication.getInstance().iQuaberex.iUser.id);
										btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
										PlayerService.saveMp3Infos(PlayerService.mp3Infos);
									} else if (aEventDescription.equals("-1031")) {
										FindResourcesActivity.CHANGE = true;
										PlayerService.mp3Infos.get(listPosition).setIsup(MyApplication.getInstance().iQuaberex.iUser.id);
										btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
										PlayerService.saveMp3Infos(PlayerService.mp3Infos);
									}
								}
							}
						});
					}
				} else {
					showLoginDialog(btn_collection);
				}
				break;
			// Collect toggles: a collected item (non-empty userid other than "0") sends a delete
			// request, and any other item sends an add request.
			case R.id.btn_collection:
				if (MyApplication.getInstance().iQuaberex.iUser.username != null
						&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
					if (PlayerService.mp3Infos.get(listPosition).getId() != null) {
						// 收藏
						int apiid;
						if (PlayerService.mp3Infos.get(listPosition)
								.getUserid() != null
								&& PlayerService.mp3Infos.get(listPosition)
										.getUserid().length() != 0
								&& !PlayerService.mp3Infos.get(listPosition)
										.getUserid().equals("0")) {
							apiid = ApiId.COLLECTIONDELETE;
						} else {
							apiid = ApiId.COLLECTIONRESOURCES;
						}
						resourceOperation.submitMycollection(apiid,
								PlayerActivity.this,
								PlayerService.mp3Infos.get(listPosition), 3);
						// Final copy of the chosen API id so the callback can tell an add from a
						// delete.
						final int requestApiId = apiid;
						resourceOperation.setOnHttpOver(new OnHttpOver() {
							@Override
							public void onOver(int aResponseErr,
									String aEventDescription) {
								if (aResponseErr == 200) {
									// On "1", an add stores the user's id as userid and a delete
									// stores "0", matching the rule updateView uses.
									if (aEventDescription.equals("1")) {
										FindResourcesActivity.CHANGE = true;
										if (requestApiId == ApiId.COLLECTIONRESOURCES) {
											PlayerService.mp3Infos.get(
													listPosition)
													.setUserid(
															MyApplication
																	.getInstance().iQuaberex.iUser.id);
											btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
										} else {
											PlayerService.mp3Infos.get(
													listPosition).setUserid("0");
											btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
										}
										PlayerService.saveMp3Infos(PlayerService.mp3Infos);

									} else if (aEventDescription
											.equals("-1034")) {
										FindResourcesActivity.CHANGE = true;
										PlayerService.mp3Infos.get(listPosition)
												.setUserid(
														MyApplication.getInstance().iQuaberex.iUser.id);
										btn_collection
												.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
										PlayerService.saveMp3Infos(PlayerService.mp3Infos);
									}
								}
							}
						});
					}
				} else {
					showLoginDialog(btn_collection);
				}
				break;
			}

		}
	}

	/*
	 * 播放上一首
	 */
	public void previous_music() {
		// Picks the previous index based on repeatState, redraws the song info and broadcasts
		// BUTTON_PREV_MSGID with the new index. The play icon switches to pause first.
		Intent intent = new Intent("com.zs.media.action.ButtonClick");
		playBtn.setBackgroundResource(R.drawable.pause_onclick);
		// 按上一首按钮的时候根据列表长度和当前位置以及当前的循环模式判断
		if (repeatState == PlayerService.isCurrentRepeat || repeatState == PlayerService.isAllNotcycle) {
			listPosition--;
			// Example: at index 0 the index drops to -1, is reset to 0, the screen is redrawn and
			// a toast shows; nothing is broadcast.
			if (listPosition >= 0) {
				Mp3Info mp3Info = PlayerService.mp3Infos.get(listPosition);
				showArtwork(mp3Info);
				musicTitle.setText(mp3Info.getTitle());
				musicArtist.setText(mp3Info.getArtist());
				if(mp3Info.getUserid()!=null&&mp3Info.getUserid().length()!=0&&!mp3Info.getUserid().equals("0")){
					btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
				}else{
					btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
				}
				if(mp3Info.getIsup()!=null&&!mp3Info.getIsup().equals("0")){
					btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
				}else{
					btn_zan.setBackgroundResource(R.drawable.player_btn_zan_click);
				}

				intent.putExtra("ButtonId", PlayerService.BUTTON_PREV_MSGID);
				intent.putExtra("listPosition", listPosition);
				sendBroadcast(intent);
			} else {
				listPosition = 0;
				updateView();
				Toast.makeText(PlayerActivity.this, "没有上一首了", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (repeatState == PlayerService.isAllRepeat) {

			// Repeat-all wraps around: index 0 in a 5-song list becomes 4.
			if (listPosition == 0) {
				listPosition = PlayerService.mp3Infos.size() - 1;
			} else {
				listPosition--;
			}
			Mp3Info mp3Info = PlayerService.mp3Infos.get(listPosition);
			if(mp3Info.getUserid()!=null&&mp3Info.getUserid().length()!=0&&!mp3Info.getUserid().equals("0")){
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
			}else{
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
			}
			if(mp3Info.getIsup()!=null&&!mp3Info.getIsup().equals("0")){
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
			}else{
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_click);
			}
			showArtwork(mp3Info);
			musicTitle.setText(mp3Info.getTitle());
			musicArtist.setText(mp3Info.getArtist());
			intent.putExtra("ButtonId", PlayerService.BUTTON_PREV_MSGID);
			intent.putExtra("listPosition", listPosition);
			sendBroadcast(intent);
		} else if (repeatState == PlayerService.isShuffle) {// 此时为随机播放，需要随机算法来取数据
			// Shuffle asks PlayerService for a random index, passing the last valid index and the
			// current one.
			listPosition = PlayerService.getRandomIndex(
					PlayerService.mp3Infos.size() - 1, listPosition);
			Mp3Info mp3Info = PlayerService.mp3Infos.get(listPosition);
			if(mp3Info.getUserid()!=null&&mp3Info.getUserid().length()!=0&&!mp3Info.getUserid().equals("0")){
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
			}else{
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
			}
			if(mp3Info.getIsup()!=null&&!mp3Info.getIsup().equals("0")){
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
			}else{
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_click);
			}
			showArtwork(mp3Info);
			musicTitle.setText(mp3Info.getTitle());
			musicArtist.setText(mp3Info.getArtist());
			intent.putExtra("ButtonId", PlayerService.BUTTON_PREV_MSGID);
			intent.putExtra("listPosition", listPosition);
			sendBroadcast(intent);
		}

	}

	/**
	 * 播放下一首
	 */
	public void next_music() {
		// Mirror of previous_music, moving forward and broadcasting BUTTON_NEXT_MSGID.
		Intent intent = new Intent("com.zs.media.action.ButtonClick");
		playBtn.setBackgroundResource(R.drawable.pause_onclick);
		if (repeatState == PlayerService.isCurrentRepeat || repeatState == PlayerService.isAllNotcycle) {
			listPosition++;
			// Example: in a 3-song list, index 2 becomes 3, which exceeds 2, so it is set back to
			// 2 with a toast and nothing is broadcast.
			if (listPosition <= PlayerService.mp3Infos.size() - 1) {
				Mp3Info mp3Info = PlayerService.mp3Infos.get(listPosition);
				showArtwork(mp3Info);
				musicTitle.setText(mp3Info.getTitle());
				musicArtist.setText(mp3Info.getArtist());
				if(mp3Info.getUserid()!=null&&mp3Info.getUserid().length()!=0&&!mp3Info.getUserid().equals("0")){
					btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
				}else{
					btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
				}
				if(mp3Info.getIsup()!=null&&!mp3Info.getIsup().equals("0")){
					btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
				}else{
					btn_zan.setBackgroundResource(R.drawable.player_btn_zan_click);
				}
				intent.putExtra("listPosition", listPosition);
				intent.putExtra("ButtonId", PlayerService.BUTTON_NEXT_MSGID);
				sendBroadcast(intent);
			} else {
				listPosition = PlayerService.mp3Infos.size() - 1;
				updateView();
				Toast.makeText(PlayerActivity.this, "没有下一首了", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (repeatState == PlayerService.isAllRepeat) {
			// Repeat-all wraps: index 2 in a 3-song list becomes 3, which equals the size, so it
			// becomes 0.
			listPosition++;
			if (listPosition == PlayerService.mp3Infos.size()) {
				listPosition = 0;
			}
			Mp3Info mp3Info = PlayerService.mp3Infos.get(listPosition);
			showArtwork(mp3Info);
			musicTitle.setText(mp3Info.getTitle());
			musicArtist.setText(mp3Info.getArtist());
			if(mp3Info.getUserid()!=null&&mp3Info.getUserid().length()!=0&&!mp3Info.getUserid().equals("0")){
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
			}else{
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
			}
			if(mp3Info.getIsup()!=null&&!mp3Info.getIsup().equals("0")){
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
			}else{
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_click);
			}
			intent.putExtra("ButtonId", PlayerService.BUTTON_NEXT_MSGID);
			intent.putExtra("listPosition", listPosition);
			sendBroadcast(intent);
		} else if (repeatState == PlayerService.isShuffle) {// 此时为随机播放，需要随机算法来取数据
			// Shuffle uses the same random pick as previous_music.
			listPosition = PlayerService.getRandomIndex(
					PlayerService.mp3Infos.size() - 1, listPosition);
			Mp3Info mp3Info = PlayerService.mp3Infos.get(listPosition);
			showArtwork(mp3Info);
			musicTitle.setText(mp3Info.getTitle());
			musicArtist.setText(mp3Info.getArtist());
			if(mp3Info.getUserid()!=null&&mp3Info.getUserid().length()!=0&&!mp3Info.getUserid().equals("0")){
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_selcetor_click);
			}else{
				btn_collection.setBackgroundResource(R.drawable.player_btn_collect_click);
			}
			if(mp3Info.getIsup()!=null&&!mp3Info.getIsup().equals("0")){
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_selector_click);
			}else{
				btn_zan.setBackgroundResource(R.drawable.player_btn_zan_click);
			}
			intent.putExtra("ButtonId", PlayerService.BUTTON_NEXT_MSGID);
			intent.putExtra("listPosition", listPosition);
			sendBroadcast(intent);
		}

	}

	/**
	 * 移动进度条
	 */
	public void audioTrackChange(int progress) {
		// Sends the seek bar's raw progress value to the service as a seek request and shows the
		// pause icon.
		Intent intent = new Intent("com.zs.media.action.ButtonClick");
		intent.putExtra("ButtonId", PlayerService.BUTTON_PROGRESS_CHANGE);
		intent.putExtra("progress", progress);
		sendBroadcast(intent);
		playBtn.setBackgroundResource(R.drawable.pause_onclick);// 设置为播放时的图标
	}

	/**
	 * Applies service broadcasts to the screen. Any broadcast first re-enables previous, play and
	 * next, undoing the lock set in toStartService.
	 */
	private class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			PlayerActivity.this.previousBtn.setClickable(true);
			PlayerActivity.this.playBtn.setClickable(true);
			PlayerActivity.this.nextBtn.setClickable(true);

			String action = intent.getAction();
			if (action.equals("com.zs.media.action.MUSIC_CURRENT")) {
				// isPause is checked after isPlaying, so a paused flag wins and leaves the disc
				// stopped with the play icon.
				if (PlayerService.isPlaying == true) {
					mPlayView.play();
					playBtn.setBackgroundResource(R.drawable.pause_onclick);
				}else {
					mPlayView.pause();
					playBtn.setBackgroundResource(R.drawable.play_onclick);
				}
				if (PlayerService.isPause==true) {
					mPlayView.pause();
					playBtn.setBackgroundResource(R.drawable.play_onclick);
				}
				intent.getIntExtra("current", 0);
				// Time values default to 0 when the service omits them.
				currentTime = intent.getIntExtra("currentTime", 0);
				currentProgress.setText(DateFormatUtils
						.formatTime(currentTime));
				// 每更新一次 读取缓冲
				loadpercent = intent.getIntExtra("loadpercent", 0);
				music_progressBar.setSecondaryProgress(loadpercent);
				Log.e("loadpercent", loadpercent + "%");
				duration = intent.getIntExtra("duration", 0);
				// The bar position is max * currentTime / duration, multiplied before dividing, so
				// the product has to fit in an int. Example: max 100, currentTime 30000, duration
				// 120000 gives 25. A zero duration gives 0 instead of dividing by zero.
				if (duration > 0) {
					music_progressBar.setProgress(music_progressBar.getMax()
							* currentTime / duration);
				} else {
					music_progressBar.setProgress(0);
				}
				finalProgress.setText(DateFormatUtils.formatTime((duration)));
			} else if (action.equals("com.zs.media.action.MUSIC_DURATION")) {
				duration = intent.getIntExtra("duration", 0);
				finalProgress.setText(DateFormatUtils.formatTime((duration)));
			} else if (action.equals("com.zs.media.action.UPDATE_ACTION")) {// 更新内容 自动播放下一曲时
				listPosition = intent.getIntExtra("current", 0);
				playBtn.setBackgroundResource(R.drawable.pause_onclick);
				updateView();
			}else if(action.equals("com.zs.media.action.HTTPSETTING_ERORRTOAST")){
				
				// Explains a network stop. No network shows one message; in Wi-Fi-only mode off
				// Wi-Fi, another; and with mobile playback disallowed while on a mobile network, a
				// third. Otherwise nothing is shown.
				if(SystemsettingsActivity.getNetWorkType(context)==SystemsettingsActivity.NETWORKTYPE_INVALID){
					showPlayerHttpErorrDialog(context, "网络不给力，播放已暂停");
				}else{
					if(SystemsettingsActivity.getIsOnlyUseWifi(context)){//仅wifi模式
						if(!SystemsettingsActivity.isWifi(context)){
							showPlayerHttpErorrDialog(context, "联网失败，您禁止了使用2G/3G/4G网络");
						}
					}else{
						if(SystemsettingsActivity.getIsGwebCanPlay(context)){//允许移动网络下播放
										
						}else{
							if(SystemsettingsActivity.getNetWorkType(context)==SystemsettingsActivity.NETWORKTYPE_MOBILE){
								showPlayerHttpErorrDialog(context, "不能播放!您禁止了2G/3G/4G网下播放网络音视频");
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Registered from onCreate and unregistered in onDestroy.
	 */
	private void registerReceiver() {
		playerReceiver = new PlayerActivity.PlayerReceiver();
		filter = new IntentFilter();
		filter.addAction("com.zs.media.action.CTL_ACTION");
		filter.addAction("com.zs.media.action.UPDATE_ACTION");
		filter.addAction("com.zs.media.action.MUSIC_CURRENT");
		filter.addAction("com.zs.media.action.MUSIC_DURATION");
		// 网络错误时，toast
		filter.addAction("com.zs.media.action.HTTPSETTING_ERORRTOAST");
		registerReceiver(playerReceiver, filter);
	}

	/**
	 * Locks previous, play and next until PlayerReceiver gets the service's next broadcast, then
	 * starts the service with the list and current position.
	 */
	private void toStartService(Intent intent) {
		PlayerActivity.this.previousBtn.setClickable(false);
		PlayerActivity.this.playBtn.setClickable(false);
		PlayerActivity.this.nextBtn.setClickable(false);
		intent.setAction("com.zs.media.action.MUSIC_SERVICE");
		intent.putExtra("mp3Infos", PlayerService.mp3Infos);// 传列表信息
		intent.putExtra("listPosition", listPosition);
		startService(intent);
	}

	/**
	 * Cover art loads off the main thread; the placeholders stay in place until the result
	 * arrives.
	 */
	private void showArtwork(Mp3Info mp3Info) {
		// 线程加载图片（不会阻碍主线程）
		String headerImgUrl = mp3Info.getFrontcover();
		downloadAsyncTask(PlayerActivity.this, headerImgUrl);
	}

	private void downloadAsyncTask(final Context context, final String path){        
        AsyncTask<String, Void, Bitmap> myAsyncTask = new AsyncTask<String, Void, Bitmap>() {
            
        	
            @Override
            protected Bitmap doInBackground(String... params) {
                // Runs on a background thread; params are unused because the path is captured from
                // the enclosing call.
                return ImageUtils.getBitmap(context, path);
            }
            
            //下载完成调用
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                // Runs on the UI thread. A null bitmap leaves the current images untouched and
                // only logs.
                if(result != null){
                	mPlayView.setBitmap(result);
                	big_image.setImageBitmap(result);
                }else{
                    Log.e("ImageUtils", "在downloadAsyncTask里异步加载图片失败！");
                }
            }
        };
        myAsyncTask.execute();
    }

	/**
	 * Builds and shows the queue only when it is not already open, with a new adapter marked at
	 * the current position.
	 */
	private void showPlayQueue() {
		if (!myPopupWindow.isShowing()) {
			// 设置好参数之后再show
			myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);

			// A transparent background combined with setOutsideTouchable lets a tap outside the
			// popup close it.
			ColorDrawable dw = new ColorDrawable(0x00000000);
			myPopupWindow.setBackgroundDrawable(dw);
			myPopupWindow.setOutsideTouchable(true);
			Button btn_cancel = (Button) myPopupWindow
					.findViewById(R.id.btn_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myPopupWindow.dismiss();
				}
			});

			ListView queuelist = (ListView) myPopupWindow
					.findViewById(R.id.lv_play_queue);

			MusicListAdapter musicListAdapter = new MusicListAdapter(
					PlayerActivity.this, PlayerService.mp3Infos, listPosition);
			queuelist.setAdapter(musicListAdapter);

			myPopupWindow.showAtLocation(queueBtn, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("PlayerActivity has paused");
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("PlayerActivity has onStoped");
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered; the exception is caught so
		// the rest of the teardown still runs.
		try{
			unregisterReceiver(playerReceiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Stops the disc view and releases its bitmap so they are not held after the activity
		// ends.
		if (mPlayView != null) {
			mPlayView.stop();
			mPlayView.releaseBmp();
		}
		super.onDestroy();
		System.out.println("PlayerActivity has Destoryed");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("PlayerActivity has onResume");
	}

	/**
	 * Must run after findViewById, since every view it touches is bound there.
	 */
	private void setViewOnclickListener() {
		ViewOnclickListener viewOnClickListener = new ViewOnclickListener();

		backlayout.setOnClickListener(viewOnClickListener);
		previousBtn.setOnClickListener(viewOnClickListener);
		repeatBtn.setOnClickListener(viewOnClickListener);
		playBtn.setOnClickListener(viewOnClickListener);
		nextBtn.setOnClickListener(viewOnClickListener);
		queueBtn.setOnClickListener(viewOnClickListener);
		music_progressBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
		ibtn_player_voice.setOnClickListener(viewOnClickListener);
		btn_zan.setOnClickListener(viewOnClickListener);
		btn_collection.setOnClickListener(viewOnClickListener);
		btn_share.setOnClickListener(viewOnClickListener);
	}

	private class SeekBarChangeListener implements
			SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 根据seekBar的id号 判断是哪个Bar
			switch (seekBar.getId()) {
			case R.id.audioTrack: {// 音频播放条
				// Seeking is sent only for user drags, once the player is prepared and the
				// duration is known. Every progress change during a drag sends its own broadcast.
				if (PlayerService.isPlayerPrepare && fromUser
						&& duration != 0) {
					audioTrackChange(progress);
				}

				break;
			}
			default:
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back with the queue open closes only the popup. super.onKeyDown is skipped, so the
		// activity's own back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& myPopupWindow.isShowing()) {
			myPopupWindow.dismiss();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
