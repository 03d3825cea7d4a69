/*
 * Shows the signed-in user's own channel: a header with channel name, nickname, counts and avatar,
 * above a paged list of their works. getMyChannel requests one page. handlHttpResult fills the
 * header from "member" and appends the "data" rows to channelArr. It then recomputes each row's
 * isShowDate and hands the list to the adapter. Pull-to-refresh clears the list and restarts at
 * page 0, load-more increments pageIndex, and a failed request moves the index back. Renaming goes
 * through RecordModifyChannelNameActivity and comes back in onActivityResult; deletions come back
 * through deleteFromArr.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.RecordMyChannelAdapter;
import com.zs.player.listadapter.XListView;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.quaberex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的频道: 自己发布的作品 (10151), 分页, 频道改名, 删除后由适配器调用 deleteFromArr
 */
public class RecordMyChannelActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Set in onCreate to the latest instance, so other code can reach deleteFromArr.
	 */
	public static RecordMyChannelActivity instance = null;

	public XListView listView;
	public RecordMyChannelAdapter recordMyChannelAdapter;
	/**
	 * The same list object is given to the adapter and changed in place, including the isShowDate
	 * key added to each row.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> channelArr;
	/**
	 * Zero-based page number of the most recent request.
	 */
	private int pageIndex = 0;
	/**
	 * Sent to the server and compared with the returned row count to decide whether load-more
	 * stays on.
	 */
	private int pageSize = 20;

	private PlayingImageView btn_music;
	private ImageView imagehead;
	private TextView channelnametext, nickname_text, publishNum, attentioncountText;
	private Map<String, Object> member;
	private DisplayImageOptions options;

	private static final int REQUEST_MODIFY_NAME = 1;

	public static RecordMyChannelActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_mychannel);
		instance = this;
		initView();
		getMyChannel(pageIndex);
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
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);

		// Inflated with no parent and added as a list header, so the channel info scrolls with the
		// rows.
		View header = LayoutInflater.from(this).inflate(R.layout.header_for_channel, null);
		imagehead = (ImageView) header.findViewById(R.id.imagehead);
		channelnametext = (TextView) header.findViewById(R.id.channelnametext);
		nickname_text = (TextView) header.findViewById(R.id.nickname_text);
		publishNum = (TextView) header.findViewById(R.id.publishNum);
		attentioncountText = (TextView) header.findViewById(R.id.attentioncountText);
		Button modifyBtn = (Button) header.findViewById(R.id.modifyBtn);
		modifyBtn.setVisibility(View.VISIBLE);// 自己的频道可以改名
		modifyBtn.setOnClickListener(this);
		header.findViewById(R.id.allPlay).setOnClickListener(this);

		listView = (XListView) findViewById(R.id.listView);
		listView.addHeaderView(header);
		listView.setXListViewListener(this);
		// Load-more stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		channelArr = new ArrayList<LinkedTreeMap<String, Object>>();
		recordMyChannelAdapter = new RecordMyChannelAdapter(this, channelArr);
		listView.setAdapter(recordMyChannelAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.modifyBtn:// 修改频道名称
			if (member != null) {
				Intent intent = new Intent(this, RecordModifyChannelNameActivity.class);
				// String.valueOf turns a missing id into "null" rather than failing.
				intent.putExtra("Channel_ID", String.valueOf(member.get("id")));
				intent.putExtra("Channel_Name", channelnametext.getText().toString());
				// Only a result code of 1 with data is applied in onActivityResult.
				startActivityForResult(intent, REQUEST_MODIFY_NAME);
			}
			break;
		case R.id.allPlay:// 播放全部
			if (channelArr.size() != 0) {
				// Plays from index 0 over the rows loaded so far, not over pages not yet fetched.
				PlayMusicSetDate.playWeiBoMusic(this, 0, channelArr);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The member map is updated along with the label, so it stays in step with the new name.
		if (requestCode == REQUEST_MODIFY_NAME && resultCode == 1 && data != null) {
			String name = data.getStringExtra("Modify_Channel_Name");
			channelnametext.setText(name);
			if (member != null) {
				member.put("channelname", name);
			}
		}
	}

	/** 我的作品, userid 为自己 */
	private void getMyChannel(int index) {
		showProgress();
		HashMap<String, Object> obj = new HashMap<String, Object>();
		// All paging values are sent as strings; categoryid is fixed at "0".
		obj.put("userid", APP.iQuaberex.iUser.id);
		obj.put("categoryid", 0 + "");
		obj.put("pageindex", index + "");
		obj.put("pagesize", pageSize + "");
		MyApplication.getInstance().iQuaberex.RecordMyChannel(obj, new HTTPObserver() {

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				// Both the success and error paths stop the refresh and load-more indicators
				// before anything else.
				onLoad();
				stopProgress();
				handlHttpResult(aId);
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				// a failed page is asked for again by the next load-more
				if (index > 0) {
					// For example, if load-more asks for page 3 and fails, pageIndex becomes 2, so
					// the next load-more asks for page 3 again.
					pageIndex = index - 1;
				}
				onLoad();
				stopProgress();
				// A description of "0" ends the load without an error toast.
				if (!"0".equals(aEventDescription)) {
					showErrToast(RecordMyChannelActivity.this, aResponseErr, aEventDescription);
				}
				return false;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <T> void handlHttpResult(T aId) {
		HashMap<String, Object> arr = (HashMap<String, Object>) aId;
		// The header is only refreshed when the reply includes member.
		if (arr.get("member") != null) {
			setUserInfo((Map<String, Object>) arr.get("member"));
		}
		// If data is missing, the rows and the load-more setting stay as they were.
		ArrayList<LinkedTreeMap<String, Object>> tmpArr = (ArrayList<LinkedTreeMap<String, Object>>) arr.get("data");
		if (tmpArr != null) {
			// 不足一页说明是最后一页
			listView.setPullLoadEnable(tmpArr.size() >= pageSize);
			channelArr.addAll(tmpArr);
		}
		// The flags are recomputed over the whole list because the first appended row has to be
		// compared with the last row of the previous page.
		editPulishRecordArr(channelArr);
		recordMyChannelAdapter.setDataChange(channelArr);
	}

	private void setUserInfo(Map<String, Object> aMember) {
		member = aMember;
		channelnametext.setText(valueOf(member, "channelname"));
		nickname_text.setText(valueOf(member, "usernickname"));
		publishNum.setText(valueOf(member, "recordcount"));
		attentioncountText.setText(valueOf(member, "attentioncount"));
		String avatar = valueOf(member, "avatar");
		// The server may send the text "null", which is treated like an empty value and keeps the
		// placeholder image.
		if (avatar.length() != 0 && !avatar.equals("null")) {
			MyApplication.getInstance().imageLoader.displayImage(quaberex.ZSHEADIMGURL + avatar, imagehead, options);
		}
	}

	private static String valueOf(Map<String, Object> map, String key) {
		return map.get(key) == null ? "" : map.get(key).toString();
	}

	/** 删除成功后去掉这一条 (适配器里调用) */
	public void deleteFromArr(String id) {
		for (int i = 0; i < channelArr.size(); i++) {
			// Ids are compared as strings, so a non-string id value still matches its text. Only
			// the first match is removed, and the count shown is lowered only when a row was
			// removed.
			if (id.equals(String.valueOf(channelArr.get(i).get("id")))) {
				channelArr.remove(i);
				publishNum.setText((Integer.parseInt(publishNum.getText().toString()) - 1) + "");
				break;
			}
		}
		// Removing a row changes which rows begin a new day, so the flags are recomputed.
		editPulishRecordArr(channelArr);
		recordMyChannelAdapter.setDataChange(channelArr);
	}

	/** 每条的 isShowDate: 第一条和与上一条日期 (yyyy-MM-dd) 不同的为 "true" */
	private void editPulishRecordArr(ArrayList<LinkedTreeMap<String, Object>> arr) {
		for (int i = 0; i < arr.size(); i++) {
			// The i == 0 test runs first, so index -1 is never read. For rows on days A, A, B the
			// flags are "true", "false", "true".
			if (i == 0 || !rowDate(arr.get(i - 1)).equals(rowDate(arr.get(i)))) {
				arr.get(i).put("isShowDate", "true");
			} else {
				arr.get(i).put("isShowDate", "false");
			}
		}
	}

	/** updatedate 为空时用 createdate, 取前 10 位日期 */
	private String rowDate(Map<String, Object> row) {
		// A missing or "null" updatedate falls back to createdate.
		String date = valueOf(row, "updatedate");
		if (date.equals("") || date.equals("null")) {
			date = valueOf(row, "createdate");
		}
		// The first 10 characters are the yyyy-MM-dd part; a shorter value is compared whole.
		return date.length() >= 10 ? date.substring(0, 10) : date;
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}

	@Override
	public void onRefresh() {
		// The list is cleared before the request, so the first page replaces the old rows.
		pageIndex = 0;
		channelArr.clear();
		getMyChannel(pageIndex);
	}

	@Override
	public void onLoadMore() {
		// The index goes up before the request; HttpEvent moves it back if the request fails.
		pageIndex++;
		getMyChannel(pageIndex);
	}
}
