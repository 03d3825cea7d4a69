package com.zs.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.fragment.ClassificationFragment;
import com.zs.player.fragment.FindFragment;
import com.zs.player.fragment.RecordingFragment;
import com.zs.player.fragment.UserFragment;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.videoplayer.VideoPlayerActivity;
import com.zs.player.xg.MsgBroadcastReceiver;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	public static int tabType = 0;

	private RelativeLayout tabOne, tabTwo, tabThree, tabFour;
	private ImageView tabOne_image, tabTwo_image, tabThree_image, tabFour_image;
	private TextView tabOne_Text, tabTwo_Text, tabThree_Text, tabFour_Text;
	public ViewPager mPager;
	private ImageView bottombar_img_new3, bottombar_img_new4;
	private UserFragment pageFour;
	private RecordingFragment pageThree;
	private ClassificationFragment pageTwo;
	private FindFragment pageOne;
	private PlayingImageView btn_music;
	public static boolean thirdBar_hasnew = false;
	public ArrayList<LinkedTreeMap<String, Object>> RecordLastedFragmentAreeylist,
			RecordHotFragmentArrylist;
	private String playerCurrentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		msgBroadcastReceiver = new MsgBroadcastReceiver();
		msgBroadcastReceiver.setOnMsgReceiver(new MsgBroadcastReceiver.OnMsgReceiver() {

			@Override
			public void onReceiver() {
				getMSG_NoReadcount();
			}
		});
		 // 启动讯鸽服务
		registerXG(getApplicationContext());
		RecordHotFragmentArrylist = new ArrayList<LinkedTreeMap<String, Object>>();
		RecordLastedFragmentAreeylist = new ArrayList<LinkedTreeMap<String, Object>>();
		initview();
		openLink();
		getMSG_NoReadcount();
		startactivityFromMSG();
		getAppUpdate(true);

	}

	/** hongdaishu://com.zs/activity?id= 与 /play?type=&id= 的链接 */
	private void openLink() {
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			Intent i = getIntent();
			Uri content_url = i.getData();
			if (content_url == null) {
				showToast(MainActivity.this, "加载失败");
				return;
			}
			String url = content_url.toString();
			if (url.toString().startsWith("hongdaishu://com.zs/activity")) {
				String id = content_url.getQueryParameter("id");
				if (id == null || id.length() == 0) {
					showToast(MainActivity.this, "加载失败");
					return;
				}

				getActivitiesDetail(MainActivity.this, id);
			} else if (url.toString().startsWith("hongdaishu://com.zs/play")) {
				String type1 = content_url.getQueryParameter("type");
				if (type1 == null || type1.length() == 0) {
					showToast(MainActivity.this, "加载失败");
					return;
				}
				String id = content_url.getQueryParameter("id");
				if (id == null || id.length() == 0) {
					showToast(MainActivity.this, "加载失败");
					return;
				}
				System.out.println(id);
				int type;
				try {
					type = Integer.valueOf(type1);
				} catch (NumberFormatException e) {
					showToast(MainActivity.this, "加载失败");
					return;
				}
				getShareDetail(type, id);

			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		openLink();
		startactivityFromMSG();
		if (pageOne != null && pageOne.isAdded()) {
			pageOne.onRefresh();
		}
		super.onNewIntent(intent);
	}

	private void startactivityFromMSG() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getString("fromtype") != null
				&& bundle.getString("fromtype").equals("xgmsg")) {
			mPager.setCurrentItem(3);
			final String customContent = bundle.getString("customContent");
			try {
				JSONObject jsonObject = new JSONObject(customContent);
				final String msgsort = jsonObject.getString("msgsort");
				if (msgsort != null) {
					if (msgsort.equals("2")) {
						String fromuserid = jsonObject
								.getString("fromuserid");
						if (fromuserid != null) {
							if (!fromuserid.equals("0")) {
								Intent intent = new Intent(MainActivity.this,
										RecordOthersChannelActivity.class);
								bundle.putString("User_ID", fromuserid);
								intent.putExtras(bundle);
								MainActivity.this.startActivity(intent);
							}
						}
						ArrayList<String> ids = new ArrayList<String>();
						String messageid = jsonObject.getString("messageid");
						ids.add("'" + messageid + "'");
						MsgActivity.changeMsglife(
								MainActivity.this, ids, ApiId.CHANGEMSGLIFE);
					} else if (msgsort.equals("3")) {
						final String url = (String) jsonObject.get("url");
						if (url != null && url.startsWith("http://")) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							startActivity(intent);
						} else {
							showToast(MainActivity.this, "地址错误！");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getMSG_NoReadcount() {
		HashMap<String, Object> aDictMes = new HashMap<String, Object>();
		aDictMes.put("pageindex", 0);
		aDictMes.put("pagesize", 1);
		int apiId = ApiId.MSGLIST;
		MyApplication.getInstance().iQuaberex.GetFindList(apiId, aDictMes, 0, new HTTPObserver() {

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {

				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(
							retMap);
					int noreadcount = Integer.valueOf(aDictTmp
							.get("noreadcount").toString());
					SharedPreferencesUtil.setSPInt(MainActivity.this,
							MsgActivity.msg_noreadcount, noreadcount);
				}
				updateView_Img_new();
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				updateView_Img_new();
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(msgBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		if (UserFragment.CHANGE) {
			UserFragment.CHANGE = false;
			getMSG_NoReadcount();
		} else {
			updateView_Img_new();
		}
		IntentFilter intentFilter = new IntentFilter("android.intent.action.new");
		this.registerReceiver(msgBroadcastReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Intent intent = new Intent();
		intent.setAction("com.zs.media.action.MUSIC_SERVICE");
		stopService(intent);
		super.onDestroy();
	}

	private void updateView_Img_new() {
		ArrayList<HashMap<String, Object>> userchannel_msgsmap = new ResourceOperation()
				.getDateFromSDcard(this, "RecordChannelMSGlist");
		if (thirdBar_hasnew && userchannel_msgsmap != null
				&& userchannel_msgsmap.size() > 0)
			bottombar_img_new3.setVisibility(View.VISIBLE);
		else {
			thirdBar_hasnew = false;
			bottombar_img_new3.setVisibility(View.GONE);
		}
		if (SharedPreferencesUtil.getSPInt(this,
				MsgActivity.msg_noreadcount) != 0) {
			bottombar_img_new4.setVisibility(View.VISIBLE);
		} else {
			bottombar_img_new4.setVisibility(View.GONE);
		}
	}		
	
	private void initview() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		setOnPlayerReceiver(new OnPlayerReceiver() {
			
			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
					if (pageThree != null && pageThree.pageTwo != null) {	
						if (PlayerService.mp3Infos != null) {
							if (playerCurrentUrl == null) {
								playerCurrentUrl = PlayerService.mp3Infos.get(
										PlayerService
												.getCurrent(MainActivity.this))
										.getAudiourl();
								pageThree.pageTwo.changeDate();
							} else if (!playerCurrentUrl
									.equals(PlayerService.mp3Infos.get(
											PlayerService
													.getCurrent(MainActivity.this))
											.getAudiourl())) {
								playerCurrentUrl = PlayerService.mp3Infos.get(
										PlayerService
												.getCurrent(MainActivity.this))
										.getAudiourl();
								pageThree.pageTwo.changeDate();
							}
						}
					}					
				}else {
					btn_music.stopAnim();
				}
			}
		});
		tabOne = (RelativeLayout) findViewById(R.id.tag_one);
		tabOne.setOnClickListener(this);
		tabTwo = (RelativeLayout) findViewById(R.id.tag_two);
		tabTwo.setOnClickListener(this);
		tabThree = (RelativeLayout) findViewById(R.id.tag_three);
		tabThree.setOnClickListener(this);
		tabFour = (RelativeLayout) findViewById(R.id.tag_four);
		tabFour.setOnClickListener(this);

		tabOne_image = (ImageView) tabOne
				.findViewById(R.id.bottombar_message_image);
		tabTwo_image = (ImageView) tabTwo
				.findViewById(R.id.bottombar_message_image);
		tabThree_image = (ImageView) tabThree
				.findViewById(R.id.bottombar_message_image);
		tabFour_image = (ImageView) tabFour
				.findViewById(R.id.bottombar_message_image);

		tabOne_Text = (TextView) tabOne
				.findViewById(R.id.bottombar_message_text);
		tabTwo_Text = (TextView) tabTwo
				.findViewById(R.id.bottombar_message_text);
		tabThree_Text = (TextView) tabThree
				.findViewById(R.id.bottombar_message_text);
		tabFour_Text = (TextView) tabFour
				.findViewById(R.id.bottombar_message_text);

		bottombar_img_new3 = (ImageView) tabThree.findViewById(R.id.img_new);
		bottombar_img_new4 = (ImageView) tabFour.findViewById(R.id.img_new);
		tabOne_Text.setText("首 页");
		tabTwo_Text.setText("分 类");
		tabThree_Text.setText("讲故事");
		tabFour_Text.setText("我 的");

		initTabPager();

	}

	/**
	 * 初始化ViewPager，添加四个Fragment界面。
	 */
	private void initTabPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setOffscreenPageLimit(2);
		mPager.setAdapter(new TabAdapter(getSupportFragmentManager(), 4));
		mPager.setOnPageChangeListener(new PageChangeListener());
		switchTab(0);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.tag_one:
			switchTab(0);
			mPager.setCurrentItem(0);
			map.put("NavigationButtonClick", "首页");
			break;
		case R.id.tag_two:
			switchTab(1);
			mPager.setCurrentItem(1);
			map.put("NavigationButtonClick", "分类");
			break;
		case R.id.tag_three:
			switchTab(2);
			mPager.setCurrentItem(2);
			map.put("NavigationButtonClick", "讲故事");
			break;
		case R.id.tag_four:
			switchTab(3);
			mPager.setCurrentItem(3);
			map.put("NavigationButtonClick", "我的");
			break;

		default:
			break;
		}
		MobclickAgent.onEventValue(MainActivity.this, "NavigationButtonClick",
				map, 1);
		super.onClick(v);
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			tabType = arg0;
			switchTab(arg0);
			switch (arg0) {
			case 2:
				if (pageThree != null) {
					pageThree.refreshView();
				}
				break;
			case 3:
				if (pageFour != null) {
					pageFour.updateview();
				}
				break;
			default:
				break;
			}
		}
	}

	private void switchTab(int id) {
		switch (id) {
		case 0:
			tabOne_image.setImageResource(R.drawable.ic_zs_bar_1_click);
			tabTwo_image.setImageResource(R.drawable.ic_zs_bar_2_normal);
			tabThree_image.setImageResource(R.drawable.ic_zs_bar_3_normal);
			tabFour_image.setImageResource(R.drawable.ic_zs_bar_4_normal);

			tabOne_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_textclick));
			tabTwo_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabThree_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabFour_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			break;

		case 1:
			tabOne_image.setImageResource(R.drawable.ic_zs_bar_1_normal);
			tabTwo_image.setImageResource(R.drawable.ic_zs_bar_2_click);
			tabThree_image.setImageResource(R.drawable.ic_zs_bar_3_normal);
			tabFour_image.setImageResource(R.drawable.ic_zs_bar_4_normal);

			tabOne_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabTwo_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_textclick));
			tabThree_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabFour_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			break;

		case 2:
			tabOne_image.setImageResource(R.drawable.ic_zs_bar_1_normal);
			tabTwo_image.setImageResource(R.drawable.ic_zs_bar_2_normal);
			tabThree_image.setImageResource(R.drawable.ic_zs_bar_3_click);
			tabFour_image.setImageResource(R.drawable.ic_zs_bar_4_normal);

			tabOne_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabTwo_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabThree_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_textclick));
			tabFour_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			break;

		case 3:
			tabOne_image.setImageResource(R.drawable.ic_zs_bar_1_normal);
			tabTwo_image.setImageResource(R.drawable.ic_zs_bar_2_normal);
			tabThree_image.setImageResource(R.drawable.ic_zs_bar_3_normal);
			tabFour_image.setImageResource(R.drawable.ic_zs_bar_4_click);

			tabOne_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabTwo_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabThree_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_text));
			tabFour_Text.setTextColor(getResources().getColor(
					R.color.zs_bottombar_textclick));
			break;

		default:

			break;
		}
	}

	private class TabAdapter extends FragmentStatePagerAdapter {
		private int size;

		public TabAdapter(FragmentManager fm, int size) {
			super(fm);
			this.size = size;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null;
			switch (pos) {
			case 0:
				if (pageOne == null) {
					pageOne = new FindFragment();
				}
				fragment = pageOne;
				break;

			case 1:
				if (pageTwo == null) {
					pageTwo = new ClassificationFragment();
				}
				fragment = pageTwo;
				break;

			case 2:
				if (pageThree == null) {
					pageThree = new RecordingFragment();
				}
				fragment = pageThree;
				break;

			case 3:
				if (pageFour == null) {
					pageFour = new UserFragment();
				}
				fragment = pageFour;
				break;

			default:
				break;

			}

			return fragment;
		}

		@Override
		public int getCount() {

			return size;
		}
	}
	private MsgBroadcastReceiver msgBroadcastReceiver;

	public static void getActivitiesDetail(final Activity context,
			String activityid) {
		HashMap<String, Object> aMap = new HashMap<String, Object>();
		aMap.put("activityid", activityid);
		aMap.put("orderby", "1");
		MyApplication.getInstance().iQuaberex.RecordActivitiesDetail(aMap,
				new HTTPObserver() {

					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						Map<String, Object> map = (Map<String, Object>) aId;
						@SuppressWarnings("unchecked")
						LinkedTreeMap<String, Object> activitymap = (LinkedTreeMap<String, Object>) map
								.get("activity");

						Intent intent = new Intent(context,
								RecordActivitiesDetailActivity.class);
						intent.putExtra("Activities_ID", activitymap.get("id")
								.toString());
						intent.putExtra("Activities_Status",
								activitymap.get("activitystatus").toString());
						intent.putExtra("Activities_Name",
								activitymap.get("activityname").toString());
						if (activitymap.get("intro") != null)
							intent.putExtra("Activities_Intro", activitymap
									.get("intro").toString());
						if (activitymap.get("pic") != null)
							intent.putExtra("Activities_Pic", activitymap.get(
									"pic").toString());
						context.startActivity(intent);
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						((BaseActivity) context).showToast(context,
								"加载失败");
						return false;
					}
				});

	}

	private void getShareDetail(final int type, String id) {

		// 类型31为专辑，不处理
		if (type != 31) {
			HashMap<String, Object> aMap = new HashMap<String, Object>();
			aMap.put("type", type);
			aMap.put("id", id);
			MyApplication.getInstance().iQuaberex.GetShareDetail(aMap, 0,
					new HTTPObserver() {

						@Override
						public <T> boolean HttpResult(T aId, int apiId) {
							stopProgress();
							Map<String, Object> retMap = (Map<String, Object>) aId;
							if (retMap != null) {
								HashMap<String, Object> aDictTmp = new HashMap<String, Object>(
										retMap);
								switch (type) {
								case MircoConstants.Share_TYPE_Record:
								case MircoConstants.Share_TYPE_Music:
									PlayMusicSetDate.playMusic(MainActivity.this,
											aDictTmp);
									break;
								case MircoConstants.Share_TYPE_Video:
									Bundle bundle = new Bundle();
									bundle.putSerializable("map", aDictTmp);
									Intent intent = new Intent(MainActivity.this,
											VideoPlayerActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								default:
									break;
								}
							}
							return false;
						}

						@Override
						public boolean HttpEvent(int aResponseErr,
								String aEventDescription) {
							stopProgress();
							showErrToast(MainActivity.this, aResponseErr,
									aEventDescription);
							return false;
						}
					});
		}
	}

	private void getAppUpdate(final boolean isShowDiolog) {
		APP.iQuaberex.AppToUpdate(new HTTPObserver() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				final Map<String, Object> map = (Map<String, Object>) aId;
				
				try {
					ToupdateApp(map, isShowDiolog);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				return false;
			}
		});
	}

	private void ToupdateApp(Map<String, Object> map, boolean isShowDiolog)
			throws Exception {
		String name = (String) map.get("name");
		String description = (String) map.get("description");
		String updatasort = (String) map.get("updatasort");
		String versionname = (String) map.get("versionname");
		final String appurl = (String) map.get("appurl");
		String htmlurl = (String) map.get("htmlurl");

		int versioncode = 1;
		try {
			versioncode = Integer.valueOf((String) map.get("versioncode"));
		} catch (NumberFormatException e) {
		}
		if (isShowDiolog && versionCode < versioncode) {
			final String[] installedParts = versionName.substring(
					versionName.lastIndexOf("_") + 1).split("\\.");
			final String[] serverParts = versionname.substring(
					versionname.lastIndexOf("_") + 1).split("\\.");
			if (!(Integer.valueOf(serverParts[0]) > Integer.valueOf(installedParts[0]) || (Integer
					.valueOf(serverParts[0]) == Integer.valueOf(installedParts[0]) && Integer
					.valueOf(serverParts[1]) > Integer.valueOf(installedParts[1]))))

				return;

			AlertDialog.Builder confirm = new AlertDialog.Builder(this);
			confirm.setTitle("检测到新版本");
			if (description != null) {
				confirm.setMessage(description);
			}
			confirm.setPositiveButton("立即下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
							if (appurl != null) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(appurl);
								intent.setData(content_url);
								startActivity(intent);
							}
						}
					});
			confirm.setNegativeButton("以后再说",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int i) {
						}
					});
			confirm.setCancelable(false);
			confirm.show();
		}
	}
}
