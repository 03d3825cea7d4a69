/*
 * Shows the users the current user follows in a pull-to-refresh list, loaded in pages of 10. The
 * Arr list is shared with the adapter: a resume or refresh clears it and asks for page 0, and
 * load-more appends the next page. pageIndex is raised before each load-more request and stepped
 * back when that request fails. A player-state callback from the base activity drives the music
 * button's animation.
 */
package com.zs.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.MyAttentionAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAttentionActivity extends BaseActivity implements XListView.IXListViewListener {
	private PlayingImageView btn_music;
	private Button backBtn;
	private XListView listView;
	private int pageIndex = 0;
	/**
	 * Page size; a page with fewer rows than this turns load-more off.
	 */
	private int pageSize = 10;

	private ArrayList<LinkedTreeMap<String, Object>> Arr;
	private MyAttentionAdapter myAttentionAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing and reloading on each resume shows changes made while the screen was hidden.
		Arr.clear();
		pageIndex = 0;
		getMyAttention(pageIndex);
	}

	private void initView() {
		btn_music = (PlayingImageView)findViewById(R.id.btn_music); 
		// The callback receives the player state: the button animates while playing and stops
		// otherwise.
		setOnPlayerReceiver(new BaseActivity.OnPlayerReceiver() {
			
			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
				} else {
					btn_music.stopAnim();
				}
			}
		});
		backBtn = (Button) findViewById(R.id.btn_back);
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until a response brings a full page.
		listView.setPullLoadEnable(false);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Arr = new ArrayList<LinkedTreeMap<String, Object>>();
		myAttentionAdapter = new MyAttentionAdapter(this, Arr);
		listView.setAdapter(myAttentionAdapter);
	}

	/**
	 * 关注列表
	 * 
	 * @param index
	 */
	private void getMyAttention(int index) {
		HashMap<String, Object> obj = new HashMap<String, Object>();
		// Index and size are sent as strings.
		obj.put("pageindex", index + "");
		obj.put("pagesize", pageSize + "");
		MyApplication.getInstance().iQuaberex.MyAttention(obj, new HTTPObserver() {
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				onLoad();
				handlHttpResult(aId);
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				// a failed page is asked for again by the next load-more
				if (index > 0) {
					pageIndex = index - 1;
				}
				onLoad();
				return false;
			}
		});
	}

	private <T> void handlHttpResult(T aId) {
		HashMap<String, Object> arr = (HashMap<String, Object>) aId;
		ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String, Object>>();
		// "data" may be a list or a single Gson map; the ArrayList cast throws for a map, and the
		// catch wraps it in a one-item list. When "data" is absent the cast yields null and
		// nothing is appended.
		try {
			tmpArr = (ArrayList<LinkedTreeMap<String, Object>>) arr.get("data");
		} catch (Exception e) {
			LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) arr
					.get("data");
			tmpArr.add(map);
		}
		if (tmpArr != null) {
			// Example: 10 rows fill a page and keep load-more on; 4 rows turn it off.
			if (tmpArr.size() < pageSize) {
				listView.setPullLoadEnable(false);
			} else {
				listView.setPullLoadEnable(true);
			}
			Arr.addAll(tmpArr);
		}
		if(Arr != null) {
			myAttentionAdapter.setDataChange(Arr);
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		onRefreshTime();
	}

	private void onRefreshTime() {
		listView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}

	@Override
	public void onRefresh() {
		// The adapter learns of the cleared list only when the response arrives and setDataChange
		// runs.
		pageIndex = 0;
		if (Arr != null) {
			Arr.clear();
		}
		getMyAttention(pageIndex);
	}

	@Override
	public void onLoadMore() {
		// pageIndex is raised before the request; a failed request steps it back.
		pageIndex++;
		getMyAttention(pageIndex);
	}
}
