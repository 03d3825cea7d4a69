/*
 * Plays a list of video or audio items that arrives in the launching Intent, either as a list with
 * a start index or as one map. onStart waits for a network check. startplay then builds playList,
 * and playUrl picks a URL and loads it into MyVideoView. onPrepared starts playback and the
 * progress loop, while completion and the previous/next buttons move position through the list.
 * The controls, top bar, volume and report panels are PopupWindows over the video layout.
 * myHandler runs the 100 ms progress refresh and the delayed hide, and a shared-preferences value
 * carries the play position across pause and resume.
 */
package com.zs.player.videoplayer;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.http.opensourcesdk.SharedPreferencesUtil;
import com.zs.player.FindResourcesActivity;
import com.zs.player.R;
import com.zs.player.SystemsettingsActivity;
import com.zs.player.comm.DateFormatUtils;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.listadapter.VideoListAdapter;
import com.zs.player.mircobo.MircoConstants;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频播放类
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String TAG = "VideoPlayerActivity";

    /**
     * Anchor for the controller, top bar, report, volume and network popups.
     */
    private LinearLayout myVideoViewlayout;

    /**
     * Index into playList of the loaded item. The previous/next buttons, the completion listener,
     * play(pos) and every top-bar action read or move it.
     */
    private int position = 0;
    // 播放器及底部控制栏组件
    private MyVideoView myVideoView = null;
    private SeekBar seekBar = null;
    private TextView durationTextView = null;
    private TextView playedTextView = null;
    // 手势感应器
    private GestureDetector mGestureDetector = null;


    private AudioManager mAudioManager = null;

    /**
     * Created on the first showPlayQueue call and reused afterwards.
     */
    public MyPopupWindow myPopupWindow = null;// 播放列表

    /**
     * maxVolume is read once in onCreate. currentVolume is the last level set by updateVolume or
     * read by findAlphaFromSound. While muted it keeps the pre-mute level, so unmuting can restore
     * it.
     */
    private int maxVolume = 0, currentVolume = 0; // 声音管理

    // 底部控制栏组件
    private ImageButton video_list = null;
    private ImageButton video_previous = null;
    private ImageButton video_play = null;
    private ImageButton video_next = null;
    private ImageButton video_sound = null;

    // 顶部布局中的组件
    private TextView backButton;
    private ImageButton btn_share;
    private ImageButton btn_collection;
    private ImageButton btn_praise;
    private ImageButton btn_jubao;
    private ImageButton video_from;

    /**
     * Each bar pairs an inflated view with the PopupWindow that hosts it.
     */
    private View controlView = null; // 底部控制栏
    private PopupWindow controler = null;
    private SoundView mSoundView = null;
    private PopupWindow mSoundWindow = null;
    private View jubaoView = null; // 举报
    private PopupWindow jubaoPWindow = null;
    private Button jubao1,jubao2,jubao3,jubao4 = null;
    private View extralView = null; // 顶部布局
    private PopupWindow extralWindow = null;

    /**
     * Static, so every instance shares them. getScreenSize rewrites them in onCreate and on each
     * configuration change, setting controlHeight to a quarter of the screen height.
     */
    private static int screenWidth = 0, screenHeight = 0, controlHeight = 0;

    /**
     * isControllerShow starts true so the first onPrepared shows the bars. Only hideController and
     * showController change it.
     */
    private boolean isControllerShow = true, isFullScreen = false, isSilent = false, isSoundShow = false;

    // controlHeight 底部布局的显示高度
    // isControllerShow 控制执行是否显示topView
    // isFullScreen 是否为全屏
    // isSilent 控制底部布局音量是否静音
    // isSoundShow 控制底部布局音量动画的显示

    // 屏幕尺寸
    private static final int SCREEN_FULL = 0;
    /**
     * Flags for setVideoScale; the double-tap handler picks one from isFullScreen.
     */
    private static final int SCREEN_DEFAULT = 1;
    // 隐藏时间
    private static final int TIME = 6868;
    // 隐藏控制栏
    private static final int HIDE_CONTROLER = 1;
    // 播放进度变化
    private static final int PROGRESS_CHANGED = 0;

    /**
     * Last play position in milliseconds from getCurrentPosition. onPause writes it to shared
     * preferences and onResume reads it back.
     */
    private int playedTime;// 用于存放已经播放的时间。
    /**
     * Built by startplay, so it stays null until the network check lets playback begin. onStart
     * relies on that null to tell a first start from a return.
     */
    private ArrayList<HashMap<String, Object>> playList;// 传递进来的播放列表

    // 打开播放器
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_main);
        Music_Play_pause();
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // 取得声音服务

        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 取得最大音量
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);// 取得当前音量

        // Must run before the idle handler below, which sizes the bottom bar from screenWidth and
        // controlHeight.
        getScreenSize(); // 取得手机屏幕信息

        initView(); // 初始化布局控件
        initControler(); // 初始化底部控制栏控件
        initjubaoPWindow();//初始化举报按钮
        initSoundWindow();//初始化声音控制按钮
        initExtralWindow();// 初始化top_control布局
        initGestureDetector();// 初始化手势监听器

        // 将控制栏显示位置绑定到myVideoViewlayout 布局中
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            // Runs once the main queue first goes idle, after the layout is attached, so the
            // popups have a usable anchor. Returning false removes this handler after its single
            // run.
            public boolean queueIdle() {
                if (controler != null && myVideoView.isShown()) {
                    controler.showAtLocation(myVideoViewlayout, Gravity.BOTTOM, 0, 0);
                    // Sizes the bar to full width by a quarter of the screen height.
                    // hideController later shrinks it to 0 by 0 rather than dismissing it.
                    controler.update(0, 0, screenWidth, controlHeight);
                }
                if (extralWindow != null && myVideoView.isShown()) {
                    extralWindow.showAtLocation(myVideoViewlayout, Gravity.TOP, 0, 0);
                    // The top bar sits 50 px down in windowed mode; showController uses 0 instead
                    // when isFullScreen is set.
                    extralWindow.update(0, 50, screenWidth, 100);
                }
                return false;
            }
        });
        // Clears the saved resume position so a fresh launch starts at the beginning; onResume
        // only seeks when this value is non-empty.
        SharedPreferencesUtil.setSPString(this,"VideoplayedTime","");
    }

    // 开启手势监听
    private void initGestureDetector() {
        // Touches reach this detector through onTouchEvent.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            public void onLongPress(MotionEvent e) {
            }

            // 双击事件
            public boolean onDoubleTap(MotionEvent e) {
                // setVideoScale gets the mode to switch to, then the flag is flipped to match.
                // showController re-places the top bar because its offset depends on isFullScreen.
                if (isFullScreen) { // 判断当前是否全屏，全屏切换成窗口，非全屏可切换成全屏
                    setVideoScale(SCREEN_DEFAULT);
                } else {
                    setVideoScale(SCREEN_FULL);
                }
                isFullScreen = !isFullScreen;
                Log.d(TAG, "onDoubleTap");
                if (isControllerShow) { // 接受消息，执行显示或隐藏topView和底部控制栏
                    showController();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap toggles the bars. Showing them also arms the delayed hide, while
                // hiding first cancels any pending hide message.
                if (!isControllerShow) { // 接受消息，执行显示或隐藏topView和底部控制栏
                    showController();
                    hideControllerDelay();
                } else {
                    cancelDelayHide();
                    hideController();
                }
                return true;
            }

        });
    }

    // 初始化布局控件
    private void initView() {
        showProgress();
        myVideoViewlayout = (LinearLayout) findViewById(R.id.vvlayout);
        myVideoView = (MyVideoView) findViewById(R.id.myVideoView);
        //当发生错误时，使用setOnErrorListener监听
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Stops playback and shows a dialog that cannot be cancelled. When acknowledged,
                // only a one-item list closes the activity; otherwise the user stays and can pick
                // another item from the list.
                stopProgress();
                myVideoView.stopPlayback();
                new AlertDialog.Builder(VideoPlayerActivity.this).setTitle("对不起")
                        .setMessage("加载失败，请稍后再试")
                        .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myVideoView.stopPlayback();
                                if (playList.size() == 1) {
                                    finish();
                                }
                            }
                        }).setCancelable(false).show();
                return true; // 已处理: 不再走完成回调 (跳到下一个或关闭)
            }
        });
        // 视频尺寸变化时按默认比例显示
        myVideoView.setMySizeChangeLinstener(new MyVideoView.MySizeChangeLinstener() {

            @Override
            public void doMyThings() {
                // Refits the video to the windowed, aspect-preserving size computed by
                // setVideoScale.
                setVideoScale(SCREEN_DEFAULT);
            }
        });

        //当完成初始化准备时，即播放视频开始的监听函数
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                // Fires after each setVideoPath from playUrl. The duration label is set here,
                // playback starts, the hide timer is armed and myHandler's progress loop is
                // started.
                stopProgress();
                if (isControllerShow) {
                    showController();
                }

                int i = myVideoView.getDuration();
                Log.d("onCompletion", i + "");
                durationTextView.setText(String.format(DateFormatUtils.formatTime(i)));

                myVideoView.start();
                video_play.setImageResource(R.drawable.pause);
                hideControllerDelay();
                myHandler.sendEmptyMessage(PROGRESS_CHANGED);
            }
        });
        //当视频播放完毕时，使用setOnCompletionListener监听
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                // Auto-advance. With 3 items, finishing index 1 loads index 2, while finishing
                // index 2 stops and closes the activity.
                int n = playList.size();
                if (position + 1 < n) {
                    position++;
                    playUrl(playList.get(position));
                } else {
                    myVideoView.stopPlayback();
                    finish();
                }
            }


        });
    }

    // 初始化顶部布局的组件
    private void initExtralWindow() {
        // Top bar with back, share, collect, praise, report and source buttons. Each of these acts
        // on playList.get(position).
        extralView = getLayoutInflater().inflate(R.layout.player_extral, null);
        extralWindow = new PopupWindow(extralView);
        // Full width and content height. showController and the idle handler later fix its size to
        // screenWidth by 100.
        extralWindow.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // 返回按钮
        backButton = (TextView) extralView.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 分享
        btn_share = (ImageButton) extralView.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the current item, tagged as a video share.
                resourceOperation.shareItem(VideoPlayerActivity.this, playList.get(position), MircoConstants.Share_TYPE_Video);
            }
        });


        // 收藏
        btn_collection = (ImageButton) extralView.findViewById(R.id.btn_collection);
        // 点赞
        btn_praise = (ImageButton) extralView.findViewById(R.id.btn_praise);
        // 举报
        btn_jubao = (ImageButton) extralView.findViewById(R.id.btn_jubao);

        btn_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null username or id means no login, so the login dialog is shown instead of
                // any request.
                if (MyApplication.getInstance().iQuaberex.iUser.username == null || MyApplication.getInstance().iQuaberex.iUser.id == null) {
                    // 登录
                    showLoginDialog(myVideoView);
                } else {
                    // Items without an id are ignored.
                    if (playList.get(position).get("id") != null) {
                        // 收藏
                        int apiid = ApiId.COLLECTIONRESOURCES;
                        // The userid field doubles as the collected flag: null or "0" means not
                        // collected, anything else means collected. The same button therefore
                        // sends either an add or a delete request.
                        if (playList.get(position).get("userid") != null && !playList.get(position).get("userid").equals("0")) {// 如果已经收藏，再收藏则取消收藏
                            // 取消收藏
                            apiid = ApiId.COLLECTIONDELETE;
                        }
                        resourceOperation.submitMycollection(apiid, VideoPlayerActivity.this, playList.get(position), 3);
                        // Only an HTTP 200 with description "1" counts as success. The callback
                        // then flips both the icon and the item's userid, so the next tap sends
                        // the opposite request.
                        resourceOperation.setOnHttpOver(new ResourceOperation.OnHttpOver() {

                            @Override
                            public void onOver(int aResponseErr, String aEventDescription) {
                                if (aResponseErr == 200) {
                                    if (aEventDescription.equals("1")) {
                                        FindResourcesActivity.CHANGE = true;
                                        if (playList.get(position).get("userid") != null && !playList.get(position).get("userid").equals("0")) {// 如果已经收藏，再收藏则取消收藏
                                            // 恢复未收藏图标
                                            btn_collection.setBackgroundResource(R.drawable.bottombtn_collect_green);
                                            playList.get(position).put("userid", "0");
                                        } else {
                                            // 显示已收藏图标
                                            btn_collection.setBackgroundResource(R.drawable.bottombtn_collect_green_selector);
                                            playList.get(position).put("userid", APP.iQuaberex.iUser.id);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });



        // 点赞
        btn_praise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (MyApplication.getInstance().iQuaberex.iUser.username == null || MyApplication.getInstance().iQuaberex.iUser.id == null) {
                    // 登录
                    showLoginDialog(myVideoView);
                } else {
                    if (playList.get(position).get("id") != null) {
                        // 赞
                        if (playList.get(position).get("isup") != null && !playList.get(position).get("isup").equals("0")) {// 如果已经赞
                            FindResourcesActivity.CHANGE = true;
                            // 显示
                            showToast(VideoPlayerActivity.this, "已赞");
                            btn_praise.setBackgroundResource(R.drawable.bottombtn_zan_green_selector);
                        } else {
                            // On success the item's isup is set to the user id, so later taps take
                            // the already-praised branch.
                            resourceOperation.submitZan(VideoPlayerActivity.this,playList.get(position),1);
                            resourceOperation.setOnHttpOver(new ResourceOperation.OnHttpOver() {

                                @Override
                                public void onOver(int aResponseErr, String aEventDescription) {
                                    if (aResponseErr == 200) {
                                        if (aEventDescription.equals("1")) {
                                            // 显示已赞图标
                                            btn_praise.setBackgroundResource(R.drawable.bottombtn_zan_green_selector);
                                            playList.get(position).put("isup", APP.iQuaberex.iUser.id);
                                            FindResourcesActivity.CHANGE = true;
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });

        // 举报按钮
        btn_jubao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggles the report popup at the right edge and restarts the hide timer. When
                // that timer fires, hideController also dismisses this popup.
                if (jubaoPWindow.isShowing()) {
                    jubaoPWindow.dismiss();
                } else {
                    jubaoPWindow.showAtLocation(myVideoViewlayout, Gravity.RIGHT, 0, 0);
                }

                cancelDelayHide();
                hideControllerDelay();
            }
        });


        video_from = (ImageButton) extralView.findViewById(R.id.video_from);
        video_from.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 复制当前播放的资源
                HashMap<String, Object> map = new HashMap<String, Object>(playList.get(position));
                // Only items with a parentid can open their source. The item extra is 0 when
                // magazineid is present and 2 otherwise, and this player closes after launching
                // FindResourcesActivity.
                if (map.get("parentid") != null) {
                    Intent intent = new Intent(VideoPlayerActivity.this, FindResourcesActivity.class);
                    intent.putExtra("id", map.get("parentid").toString());

                    if (map.get("magazineid") != null) {// 是过刊杂志
                        intent.putExtra("item", 0);
                    } else {
                        intent.putExtra("item", 2);
                    }
                    FindResourcesActivity.CHANGE = true;
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

    // 初始化举报弹窗
    private void initjubaoPWindow() {
        // Report popup with four buttons. Each sends subJubao with its own type, 1 to 4, for the
        // current item when it has an id, then closes the popup.
        jubaoView = getLayoutInflater().inflate(R.layout.player_jubao, null);
        jubaoPWindow = new PopupWindow(jubaoView);
        jubaoPWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // 举报类型按钮
        jubao1 = (Button) jubaoView.findViewById(R.id.jubao1);
        jubao2 = (Button) jubaoView.findViewById(R.id.jubao2);
        jubao3 = (Button) jubaoView.findViewById(R.id.jubao3);
        jubao4 = (Button) jubaoView.findViewById(R.id.jubao4);

        // 举报类型按钮
        jubao1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (playList.get(position).get("id") != null) {
                    // 是播放的资源
                    resourceOperation.subJubao(VideoPlayerActivity.this, playList.get(position), 1);
                }
                jubaoPWindow.dismiss();
            }
        });
        // 举报类型按钮
        jubao2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (playList.get(position).get("id") != null) {
                    // 是播放的资源
                    resourceOperation.subJubao(VideoPlayerActivity.this, playList.get(position), 2);
                }
                jubaoPWindow.dismiss();
            }
        });
        // 举报类型按钮
        jubao3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (playList.get(position).get("id") != null) {
                    // 是播放的资源
                    resourceOperation.subJubao(VideoPlayerActivity.this, playList.get(position), 3);
                }
                jubaoPWindow.dismiss();
            }
        });
        // 举报类型按钮
        jubao4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (playList.get(position).get("id") != null) {
                    // 是播放的资源
                    resourceOperation.subJubao(VideoPlayerActivity.this, playList.get(position), 4);
                }
                jubaoPWindow.dismiss();
            }
        });
    }

    // 初始化声音控制的监听
    private void initSoundWindow() {
        // Volume changes from SoundView pause the hide timer, apply the level and then re-arm the
        // timer.
        mSoundView = new SoundView(VideoPlayerActivity.this);
        mSoundView.setOnVolumeChangeListener(new SoundView.OnVolumeChangedListener() {
            @Override
            public void setYourVolume(int index) {
                cancelDelayHide();
                updateVolume(index);
                hideControllerDelay();
            }
        });
        // The window is shown and sized by the video_sound click handler, not here.
        mSoundWindow = new PopupWindow(mSoundView);
    }

    // 初始化底部控制栏
    private void initControler() {
        // Bottom bar holding the time labels, list, previous, play/pause, next and volume buttons,
        // and the seek bar.
        controlView = getLayoutInflater().inflate(R.layout.player_controler, null);
        controler = new PopupWindow(controlView);

        durationTextView = (TextView) controlView.findViewById(R.id.duration);
        playedTextView = (TextView) controlView.findViewById(R.id.has_played);

        video_list = (ImageButton) controlView.findViewById(R.id.video_list);
        video_previous = (ImageButton) controlView.findViewById(R.id.video_previous);
        video_play = (ImageButton) controlView.findViewById(R.id.video_play);
        video_next = (ImageButton) controlView.findViewById(R.id.video_next);
        video_sound = (ImageButton) controlView.findViewById(R.id.video_sound);

        // 播放列表
        video_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayQueue();
            }
        });

        // 上一首
        video_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断当前position 是否在播放队列中
                if (position - 1 >= 0) {
                    position = position - 1;
                    playUrl(playList.get(position));
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "到头了", Toast.LENGTH_LONG).show();
                }
            }
        });


        // 播放
        video_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDelayHide();
                // The icon shows the action the next tap will take: play while paused, pause while
                // playing.
                if (myVideoView != null && myVideoView.isPlaying()) {
                    myVideoView.pause();
                    video_play.setImageResource(R.drawable.play);

                } else {
                    myVideoView.start();
                    video_play.setImageResource(R.drawable.pause);
                }
                hideControllerDelay();
            }
        });

        // 下一首
        video_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index with a toast instead of wrapping.
                int n = playList.size();
                if (position + 1 < n) {
                    position++;
                    playUrl(playList.get(position));
                } else {
                    Toast.makeText(VideoPlayerActivity.this, "到头了", Toast.LENGTH_LONG).show();
                }
            }
        });
        // 声音
        video_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while muted. Otherwise isSoundShow toggles the volume popup, which
                // is placed 30 px in from the right, centred vertically, at 60 by 225. On opening,
                // its slider is set from the live stream volume.
                if (!isSilent) {
                    cancelDelayHide();
                    if (isSoundShow) {
                        mSoundWindow.dismiss();
                    } else {
                        if (mSoundWindow.isShowing()) {
                            mSoundWindow.update(30, 0, 60, 225);
                        } else {
                            mSoundWindow.showAtLocation(myVideoViewlayout, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 30, 0);
                            mSoundWindow.update(30, 0, 60, 225);
                        }
                        AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
                        mSoundView.setIndex(am.getStreamVolume(AudioManager.STREAM_MUSIC));
                    }
                    isSoundShow = !isSoundShow;

                    hideControllerDelay();
                }
            }

        });
        // 静音
        video_sound.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                // Long press toggles mute. updateVolume(currentVolume) then writes 0 to the stream
                // when muted, or restores the kept currentVolume when unmuted. The slider index is
                // reset to 0 either way.
                if (isSilent) {
                    video_sound.setImageResource(R.drawable.soundenable);
                } else {
                    video_sound.setImageResource(R.drawable.sounddisable);
                }
                isSilent = !isSilent;
                mSoundView.setIndex(0);
                updateVolume(currentVolume);
                cancelDelayHide();
                hideControllerDelay();
                return true;
            }
        });

        // 滑动
        seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // 进度发生变化时调用
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {

                seekBar.setSecondaryProgress(progress);

                // Only user drags seek; the progress loop's setProgress also lands here, but with
                // fromUser false. The target is duration * progress / max: for example 120000 ms,
                // progress 500 and max 1000 seeks to 60000 ms.
                if (fromUser) {
                    cancelDelayHide();
                    myVideoView.seekTo(myVideoView.getDuration() * progress / seekbar.getMax());
                    hideControllerDelay();
                }
            }

            // 滑动开始时下调用
            public void onStartTrackingTouch(SeekBar arg0) {
                // Touching the thumb cancels the pending hide and releasing re-arms it, so the bar
                // does not vanish mid-drag.
                myHandler.removeMessages(HIDE_CONTROLER);
            }

            // 停止时调用
            public void onStopTrackingTouch(SeekBar seekBar) {
                myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
            }
        });
    }

    // 开启播放器
    @Override
    protected void onStart() {

        // About 500 ms after the first start the handler calls startplay; a return to the activity
        // keeps the list and goes on where onPause left off (onResume).
        if (playList == null) new Thread() {
            public void run() {
                try {
                    // 延迟一小段时间，保证handler 启动完毕
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                // arg1 = 1 is the value handler checks before running the network decision.
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }.start();
        super.onStart();
    }



    /**
     * 根据网络设置决定是否开始播放
     */
    private Handler handler = new Handler() {

        // Wifi-only set: off wifi shows the network dialog, on wifi plays. Without wifi-only: play
        // if mobile play is allowed. Otherwise prompt only when getNetWorkType reports
        // NETWORKTYPE_MOBILE, and play on any other type.
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                if (SystemsettingsActivity.getIsOnlyUseWifi(VideoPlayerActivity.this)) {
                    //用户可在wifi下播放
                    if (!SystemsettingsActivity.isWifi(VideoPlayerActivity.this)) {
                        //当前环境的网络不在wifi下
                        showIsGwebCanPlayDialog();
                    } else {
                        startplay();
                    }
                } else {
                    //可在2G/3G/4G/wifi下播放
                    if (SystemsettingsActivity.getIsGwebCanPlay(VideoPlayerActivity.this)) {
                        startplay();
                    } else {
                        if(SystemsettingsActivity.getNetWorkType(VideoPlayerActivity.this)==SystemsettingsActivity.NETWORKTYPE_MOBILE){
                            //如果是4G网络，提示流量问题
                            showIsGwebCanPlayDialog();
                        } else {
                            startplay();
                        }
                    }
                }
            }
        }
    };


    /**
     * Rebuilds playList from the Intent: the "datalist" list plus a "position" index when present,
     * else a one-item list from "map". Any exception while reading the list, such as an
     * out-of-range position, falls back to the single "map" item. Ends by loading the chosen item.
     */
    public void startplay() {
        playList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            //传入了播放列表
            playList = (ArrayList<HashMap<String, Object>>) this.getIntent().getExtras().getSerializable("datalist");
            if (playList != null) {
                position = this.getIntent().getExtras().getInt("position");
                map = playList.get(position);
            } else {
                //只传入了单个资源
                playList = new ArrayList<HashMap<String, Object>>();
                map = (HashMap<String, Object>) this.getIntent().getExtras().getSerializable("map");
                playList.add(map);
            }
        } catch (Exception e) {
            //读取播放列表失败时只播放单个资源
            map = (HashMap<String, Object>) this.getIntent().getExtras().getSerializable("map");
            playList = new ArrayList<HashMap<String, Object>>();
            playList.add(map);
        }
        playUrl(map);
    }

    // 播放列表中指定位置的资源
    public void play(int pos) {
        // pos must be a valid playList index; it becomes position before the item loads.
        position = pos;
        playUrl(playList.get(position));
    }

    // 取得当前待播放视频的信息并播放
    private void playUrl(HashMap<String, Object> map) {
        // Refreshes the top-bar icons and title for the item, picks its URL and loads it. Playback
        // itself starts later, in onPrepared.
        showProgress();
        if (map.get("userid") != null && !map.get("userid").equals("0")) {
            // 显示收藏图标
            btn_collection.setBackgroundResource(R.drawable.bottombtn_collect_green_selector);
        } else {
            // 正常收藏的图标
            btn_collection.setBackgroundResource(R.drawable.bottombtn_collect_green);
        }
        if (map.get("isup") != null && !map.get("isup").equals("0")) {
            // 显示赞图标
            btn_praise.setBackgroundResource(R.drawable.bottombtn_zan_green_selector);
        } else {
            // 正常赞的图标
            btn_praise.setBackgroundResource(R.drawable.bottombtn_zan_green);
        }
        // 重新计时隐藏控制栏
        cancelDelayHide();
        hideControllerDelay();
        // 设置返回文字
        backButton.setText("< 返回");
        // The title falls back to "< 返回" when resname is missing or empty.
        if (map.get("resname") != null && map.get("resname").toString().length() != 0) {
            backButton.setText("<  " + map.get("resname").toString());
        }
        String url = null;
        // URL priority is url, then videourl, then audiourl, with empty strings counted as
        // missing. With none, a dialog explains and the method returns before recording recent
        // play or touching the player.
        if (map.get("url") != null && map.get("url").toString().length() != 0) {
            url = map.get("url").toString();
        } else {
            if (map.get("videourl") != null && map.get("videourl").toString().length() != 0) {
                url = map.get("videourl").toString();
            } else {
                if (map.get("audiourl") != null && map.get("audiourl").toString().length() != 0) {
                    url = map.get("audiourl").toString();
                } else {
                    // 无音视频地址
                    new AlertDialog.Builder(this).setTitle("对不起")
                            .setMessage("您所播的视频地址错误，播放已停止。")
                            .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    myVideoView.stopPlayback();
                                    if (playList.size() == 1) {
                                        finish();
                                    }
                                }
                            }).setCancelable(false).show();

                    return;
                }
            }
        }
        // Recorded as recently played only after a URL has been found.
        resourceOperation.saveRecentlyPlayed(this, map, 2);// 保存为 最近播放
        myVideoView.stopPlayback();
        if (url != null) {
            myVideoView.setVideoPath(url);
        }
    }

    // 手指点击屏幕时调用
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector gets the first claim; default handling runs only when it does not
        // consume the event.
        boolean result = mGestureDetector.onTouchEvent(event);
        if (!result) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    // 变更屏幕时,隐藏底部控制栏
    public void onConfigurationChanged(Configuration newConfig) {

        // Re-reads the screen size. Visible bars are hidden and the hide timer re-armed because
        // their sizes came from the old dimensions.
        getScreenSize();
        if (isControllerShow) {
            cancelDelayHide();
            hideController();
            hideControllerDelay();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        // Stores the position in ms as a string for onResume to parse back.
        playedTime = myVideoView.getCurrentPosition();
        SharedPreferencesUtil.setSPString(VideoPlayerActivity.this,"VideoplayedTime",playedTime + "");
        myVideoView.pause();
        //播放键变成播放
        video_play.setImageResource(R.drawable.play);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(SharedPreferencesUtil.getSPString(VideoPlayerActivity.this,"VideoplayedTime")!=null && SharedPreferencesUtil.getSPString(VideoPlayerActivity.this,"VideoplayedTime").length()!=0){
            // Integer.valueOf expects the number onPause wrote. On the first resume after onCreate
            // the value is empty, so no seek happens. After a pause, "45000" for example seeks to
            // 45 s and restarts playback.
            playedTime = Integer.valueOf(SharedPreferencesUtil.getSPString(VideoPlayerActivity.this,"VideoplayedTime"));
            myVideoView.seekTo(playedTime);
            myVideoView.start();
        }
        if(myVideoView.isPlaying()){
            //播放键变成暂停
            video_play.setImageResource(R.drawable.pause);
            hideControllerDelay();
        }
        // 强制横屏显示
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
    }

    protected void onDestroy() {
        // Clears the saved position so a later launch does not resume from it.
        SharedPreferencesUtil.setSPString(VideoPlayerActivity.this,"VideoplayedTime","");
        // extralWindow is dismissed with controler, since hideController leaves controler showing
        // at zero size.
        if (controler.isShowing()) {
            controler.dismiss();
            extralWindow.dismiss();
        }
        if (jubaoPWindow.isShowing()) {
            jubaoPWindow.dismiss();
        }
        if (mSoundWindow.isShowing()) {
            mSoundWindow.dismiss();
        }

        // 清除消息队列
        myHandler.removeMessages(PROGRESS_CHANGED);
        // Removing both message types ends the 100 ms progress loop and any pending hide, so
        // neither runs after the activity is destroyed.
        myHandler.removeMessages(HIDE_CONTROLER);

        if (myVideoView.isPlaying()) {
            myVideoView.stopPlayback();
        }
        if (playList != null) {
            playList.clear();
        }
        super.onDestroy();

    }

    // 获取手机宽高信息
    private void getScreenSize() {
        // Display size in pixels. For example, 1920 by 1080 in landscape gives controlHeight 270.
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        controlHeight = screenHeight / 4;
    }

    // 隐藏控制栏
    private void hideController() {
        // The bottom bar is shrunk to 0 by 0 rather than dismissed, so showController can restore
        // it with update alone. The top bar, by contrast, is dismissed and later re-shown with
        // showAtLocation.
        if (controler.isShowing()) {
            controler.update(0, 0, 0, 0);
            extralWindow.dismiss();
            isControllerShow = false;
        }
        if (jubaoPWindow.isShowing()) {
            jubaoPWindow.dismiss();
        }
        // Also closes the volume popup and resets isSoundShow, so the next volume tap opens it
        // again.
        if (mSoundWindow.isShowing()) {
            mSoundWindow.dismiss();
            isSoundShow = false;
        }
    }

    // 隐藏控制栏，延迟触发
    private void hideControllerDelay() {
        // Queues one HIDE_CONTROLER message to fire after 6868 ms. Callers that pair it with
        // cancelDelayHide keep only one pending.
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    // 显示控制栏
    private void showController() {
        // Restores the size that hideController zeroed.
        controler.update(0, 0, screenWidth, controlHeight);
        extralWindow.showAtLocation(myVideoViewlayout, Gravity.TOP, 0, 0);

        if (jubaoPWindow.isShowing()) {
            jubaoPWindow.dismiss();
        }

        // The top bar's y offset is 0 in full screen and 50 otherwise, matching the 50 px that
        // setVideoScale leaves free in windowed mode.
        if (isFullScreen) {
            extralWindow.update(0, 0, screenWidth, 100);
        } else {
            extralWindow.update(0, 50, screenWidth, 100);
        }
        isControllerShow = true;

        // Called for its side effect of refreshing currentVolume from the stream when not muted.
        findAlphaFromSound();
    }

    // 取消延迟隐藏
    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    // 设置视频缩放
    private void setVideoScale(int flag) {
        myVideoView.getLayoutParams();
        switch (flag) {
            // Passes the whole display size, with no aspect-ratio fitting.
            case SCREEN_FULL: // 全屏
                Log.d(TAG, "screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
                myVideoView.setVideoScale(screenWidth, screenHeight);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case SCREEN_DEFAULT: // 默认
                int videoWidth = myVideoView.getVideoWidth();
                int videoHeight = myVideoView.getVideoHeight();
                int mWidth = screenWidth;
                //不占用txtTop的高度
                int mHeight = screenHeight - 50;
                // When the video size is still 0, the fit is skipped and the whole box is used.
                if (videoWidth > 0 && videoHeight > 0) {
                    // Cross-multiplying compares aspect ratios without dividing. A 1920x1080
                    // screen gives a 1920x1030 box. For a 1280x720 video, 1280*1030 = 1318400 is
                    // less than 1920*720 = 1382400, so the video is narrower than the box and the
                    // width becomes 1030*1280/720 = 1831, giving 1831x1030.
                    if (videoWidth * mHeight > mWidth * videoHeight) {
                        mHeight = mWidth * videoHeight / videoWidth;
                    } else if (videoWidth * mHeight < mWidth * videoHeight) {
                        mWidth = mHeight * videoWidth / videoHeight;
                    }
                }
                myVideoView.setVideoScale(mWidth, mHeight);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }

    }

    // 获取消息通知处理信息
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. It drives the progress refresh loop and the delayed hide of
            // the bars.
            switch (msg.what) {
                // 进度变化时候响应
                case PROGRESS_CHANGED:
                    // 首先取得当前播放时间
                    int position = myVideoView.getCurrentPosition();
                    // 取得视频长度
                    int duration = myVideoView.getDuration();
                    // 按比例设置滚动条进度
                    if (duration > 0) {
                        // Scales the play position onto the bar's range, computed in int.
                        // For example, with max 1000, position 30000 ms and duration
                        // 120000 ms the bar is set to 250. The duration > 0 guard keeps this from
                        // dividing by zero before the video is prepared.
                        seekBar.setProgress(seekBar.getMax() * position / duration);
                    }
                    // 取得当前视频缓冲进度
                    int percent = myVideoView.getBufferPercentage();
                    // The local position above is the play time in ms; it shadows the field that
                    // holds the list index.
                    seekBar.setSecondaryProgress(percent);
                    // 转换成 00:00 格式
                    playedTextView.setText(DateFormatUtils.formatTime(position));
                    // 100毫秒后再次触发此方法
                    sendEmptyMessageDelayed(PROGRESS_CHANGED, 100);
                    break;
                case HIDE_CONTROLER: // 隐藏控制栏
                    hideController();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 由声音大小转换为透明度
    private int findAlphaFromSound() {
        // Maps volume into 85 to 204 with i = 85 + currentVolume * 119 / maxVolume. For example,
        // level 7 of 15 gives 85 + 833/15 = 85 + 55 = 140. With no AudioManager, 204 is returned.
        int i = 204;
        if (mAudioManager != null) {
            if (!isSilent) { // 静音时保留静音前的音量, 取消静音时恢复
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            i = 85 + currentVolume * 119 / maxVolume;
        }
        return i;

    }

    // 设置声音
    private void updateVolume(int index) {
        // Muting writes 0 to the stream but still records index as currentVolume, so unmuting can
        // restore it. Passing flags 0 shows no system volume UI.
        if (mAudioManager != null) {
            if (isSilent) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            }
            currentVolume = index;
        }
    }

    // 显示播放列表
    private void showPlayQueue() {
        // The popup is built once, but its adapter is rebuilt with the current list and index
        // every time it opens.
        if (myPopupWindow == null) {
            myPopupWindow = new MyPopupWindow(VideoPlayerActivity.this, R.layout.musicplay_list);
        }
        if (!myPopupWindow.isShowing()) {
            hideController();
            myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            // Fully transparent background, set together with outside touch for this popup.
            ColorDrawable dw = new ColorDrawable(0x00);
            myPopupWindow.setBackgroundDrawable(dw);
            // 设置可以触摸弹出框以外的区域
            myPopupWindow.setOutsideTouchable(true);

            Button btn_cancel = (Button) myPopupWindow.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myPopupWindow.dismiss();
                }
            });

            // 获取控件ListView 的Adapter
            ListView queuelist = (ListView) myPopupWindow.findViewById(R.id.lv_play_queue);
            VideoListAdapter videoListAdapter = new VideoListAdapter(VideoPlayerActivity.this, playList, position);
            queuelist.setAdapter(videoListAdapter);


            myPopupWindow.showAtLocation(myVideoView, Gravity.CENTER, 0, 0);
        }
    }


    public void showIsGwebCanPlayDialog() {
        // Builds a new popup on every call, telling the user that mobile-data play is blocked.
        // "现在开启" turns wifi-only off and mobile play on, then starts playback; cancel closes the
        // player.
        final MyPopupWindow myPopupWindow = new MyPopupWindow(VideoPlayerActivity.this, R.layout.view_myalertdialog);
        if (!myPopupWindow.isShowing()) {
            stopProgress();
            myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            TextView msgtxt = (TextView) myPopupWindow.findViewById(R.id.mydialog_msgtxt);
            msgtxt.setText("不能播放!您禁止了2G/3G/4G网下播放网络音视频");

            ColorDrawable dw = new ColorDrawable(0x00);
            myPopupWindow.setBackgroundDrawable(dw);
            Button btn1 = (Button) myPopupWindow.findViewById(R.id.btn1);
            btn1.setText("现在开启");
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myPopupWindow.dismiss();
                    SystemsettingsActivity.saveIsOnlyUseWifi(VideoPlayerActivity.this,false);
                    SystemsettingsActivity.saveIsGwebCanPlay(VideoPlayerActivity.this,true);
                    startplay();//开始播放网络音视频
                }
            });
            Button btn2 = (Button) myPopupWindow.findViewById(R.id.btn2);
            btn2.setText(getResources().getString(R.string.cancel));
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myPopupWindow.dismiss();
                    finish();
                }
            });

            myPopupWindow.showAtLocation(myVideoViewlayout, Gravity.CENTER, 0, 0);
        }
    }

}
