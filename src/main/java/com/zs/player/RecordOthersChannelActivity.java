/*
 * Shows another user's channel header and hosts RecordOthersChannelOneFragment, which lists that
 * user's works. The fragment loads the data and calls setUserInfo with the member map, which fills
 * the header and sets the subscribe button. The subscribe button calls attention() with the
 * opposite of the current state. On success the icon and subscriber count are updated locally
 * without fetching again. A static instance makes the activity reachable from other code.
 */
package com.zs.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.mircobo.RecordOthersChannelOneFragment;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.quaberex;

import java.util.HashMap;
import java.util.Map;

/**
 * 别人的频道: 头部 (频道名, 头像, 作品数, 订阅数, 订阅按钮), 作品列表在 RecordOthersChannelOneFragment
 */
public class RecordOthersChannelActivity extends BaseActivity {

	/**
	 * Set in onCreate to the latest instance.
	 */
	public static RecordOthersChannelActivity instance = null;

	/**
	 * From the "User_ID" extra. It is passed to the fragment, sent as the user to subscribe to,
	 * and compared with the signed-in id to hide the button.
	 */
	private String userId;
	/**
	 * Kept in step with the icon by setAttention; it decides which status the next tap sends.
	 */
	private boolean isAttention = false;
	private RecordOthersChannelOneFragment oneFragment;
	private PlayingImageView btn_music;
	private ImageView imagehead, attentionIV;
	private TextView titleText, channelnametext, nickname_text, publishNum, attentioncountText;
	private DisplayImageOptions options;

	public static RecordOthersChannelActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_others_channel);
		instance = this;
		// Requires the starting intent to carry extras.
		userId = getIntent().getExtras().getString("User_ID");
		initView();
		oneFragment = new RecordOthersChannelOneFragment(userId, this);
		getSupportFragmentManager().beginTransaction().add(R.id.fragmentlayout, oneFragment).commit();
	}

	private void initView() {
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		setOnPlayerReceiver(new OnPlayerReceiver() {
			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
				} else {
					btn_music.stopAnim();
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.allPlay).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.titleText);
		imagehead = (ImageView) findViewById(R.id.imagehead);
		channelnametext = (TextView) findViewById(R.id.channelnametext);
		nickname_text = (TextView) findViewById(R.id.nickname_text);
		publishNum = (TextView) findViewById(R.id.publishNum);
		attentioncountText = (TextView) findViewById(R.id.attentioncountText);
		attentionIV = (ImageView) findViewById(R.id.attentionIV);
		attentionIV.setOnClickListener(this);
	}

	/** 频道信息 (10151 的 member), 由 RecordOthersChannelOneFragment 调用 */
	public void setUserInfo(Map<String, Object> member) {
		titleText.setText(valueOf(member, "channelname"));
		channelnametext.setText(valueOf(member, "channelname"));
		nickname_text.setText(valueOf(member, "usernickname"));
		publishNum.setText(valueOf(member, "recordcount"));
		attentioncountText.setText(valueOf(member, "attentioncount"));
		String avatar = valueOf(member, "avatar");
		if (avatar.length() != 0 && !avatar.equals("null")) {
			MyApplication.getInstance().imageLoader.displayImage(quaberex.ZSHEADIMGURL + avatar, imagehead, options);
		}
		// 自己的频道不显示订阅按钮
		if (userId.equals(APP.iQuaberex.iUser.id)) {
			attentionIV.setVisibility(View.GONE);
		} else {
			attentionIV.setVisibility(View.VISIBLE);
			// Only an isattention of "1" counts as subscribed; a missing or other value shows the
			// subscribe icon.
			setAttention("1".equals(valueOf(member, "isattention")));
		}
	}

	private void setAttention(boolean attention) {
		isAttention = attention;
		// The flag and the icon are always changed together here.
		attentionIV.setImageResource(attention ? R.drawable.btn_attentioned_click : R.drawable.btn_attention_click);
	}

	private static String valueOf(Map<String, Object> map, String key) {
		return map.get(key) == null ? "" : map.get(key).toString();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.allPlay:// 播放全部
			// Play-all is handed to the fragment, and only when it holds rows.
			if (oneFragment.channelArr != null && oneFragment.channelArr.size() != 0) {
				oneFragment.playAll();
			}
			break;
		case R.id.attentionIV:// 订阅 / 取消订阅
			// Needs both a username and an id; otherwise a login dialog opens instead.
			if (APP.iQuaberex.iUser.username != null && APP.iQuaberex.iUser.id != null) {
				// Sends "2" to cancel when subscribed and "1" to subscribe when not.
				attention(isAttention ? "2" : "1");
			} else {
				showLoginDialog(attentionIV);
			}
			break;
		default:
			break;
		}
	}

	/** 10651: status "1" 订阅, "2" 取消订阅 */
	private void attention(final String status) {
		showProgress();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("attentionuserid", userId);
		map.put("status", status);
		MyApplication.getInstance().iQuaberex.RecordAttention(map, new HTTPObserver() {

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				// The success callback only stops the progress dialog; the outcome is handled in
				// HttpEvent.
				stopProgress();
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				stopProgress();
				// On "1" the request's status gives the direction, and the count is changed
				// locally, for example 12 to 13 on subscribing or 12 to 11 on cancelling.
				if (aEventDescription.equals("1")) {
					boolean attention = status.equals("1");
					setAttention(attention);
					int count = Integer.parseInt(attentioncountText.getText().toString());
					attentioncountText.setText((attention ? count + 1 : count - 1) + "");
					showToast(RecordOthersChannelActivity.this, attention ? "订阅成功" : "已取消订阅");
				} else {
					// On these codes the icon is corrected to the server's state, and the error
					// toast is still shown.
					if (aEventDescription.equals("-1041")) {// 已经订阅过
						setAttention(true);
					} else if (aEventDescription.equals("-1042")) {// 没有订阅过
						setAttention(false);
					}
					showErrToast(RecordOthersChannelActivity.this, aResponseErr, aEventDescription);
				}
				return false;
			}
		});
	}
}
