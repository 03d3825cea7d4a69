/*
 * Shows the user's messages in a pull-to-refresh list, with a menu to mark every message read or
 * delete them all. Rows come from the MSGLIST request in pages of 100. A refresh replaces the
 * contents of the shared dataList, load-more appends to it, and both hand it to the adapter. Each
 * refresh with data also stores the server's unread count in shared preferences, and the count
 * fields decide whether the two menu actions may run. A broadcast receiver, registered from
 * onResume to onPause, reloads the list when a new message arrives, and the static helpers submit
 * the bulk actions and re-read the unread count for any screen.
 */
package com.zs.player;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.SharedPreferencesUtil;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.listadapter.MsgAdapter;
import com.zs.player.listadapter.XListView;
import com.zs.player.xg.MsgBroadcastReceiver;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private Button back_button;
	private LayoutInflater mInflater;
	private XListView mListView;
	private MsgAdapter mListAdapter;
	private MsgBroadcastReceiver msgBroadcastReceiver;
	
	/**
	 * Number of the last page loaded. A refresh with data sets it to 0, each successful load-more
	 * adds 1, and load-more asks for the page after it.
	 */
	private int pageIndex = 0;
	/**
	 * Page size sent with every list request; a response with fewer rows than this turns load-more
	 * off.
	 */
	private final int pagesize = 100;
	private final int webSortFlag = 0;
	private ArrayList<HashMap<String, Object>> dataList;
	private LinearLayout listlayout;
	/**
	 * Total and unread counts from the last refresh with data, or 0 after a refresh that returned
	 * no rows; they gate delete-all and read-all.
	 */
	private int count = 0;
	private int noreadcount = 0;
	/**
	 * Shared-preferences key for the stored unread count, written by both the instance handlers
	 * and the static helpers.
	 */
	public static String msg_noreadcount = "msg_noreadcount";

	public LinearLayout morelayout;
	private ImageView img_more;
	private LinearLayout msg_deleteall, msg_readall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		msgBroadcastReceiver = new MsgBroadcastReceiver();
		// The receiver's callback reloads the list from page 0, so a new message appears without a
		// manual pull.
		msgBroadcastReceiver.setOnMsgReceiver(new MsgBroadcastReceiver.OnMsgReceiver() {
			
			@Override
			public void onReceiver() {
				Refresh();
			}
		});
		initView();
	}

	/**
	 * unregister the message receiver when paused
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; Android throws when unregistering a receiver
		// that is not registered, so the two calls must stay balanced.
		unregisterReceiver(msgBroadcastReceiver);
	}
	
	/**
	 * register the message receiver and refresh the list when resumed
	 */
	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter("android.intent.action.new");
		registerReceiver(msgBroadcastReceiver, filter);
		// Reloading on every resume picks up changes made while the screen was in the background.
		Refresh();
		super.onResume();
	}

	private void initView() {
		back_button = (Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(this);

		listlayout = (LinearLayout) findViewById(R.id.listlayout);
		// The list is inflated in code and added to this container, so mListView, dataList and the
		// adapter exist only after this call; Refresh depends on all three.
		listlayout.addView(loadView());

		img_more = (ImageView) findViewById(R.id.img_more);
		img_more.setOnClickListener(this);
		
		morelayout = (LinearLayout) findViewById(R.id.morelayout);
		// The action menu starts hidden and is toggled by the more button.
		morelayout.setVisibility(View.GONE);
		
		msg_readall = (LinearLayout) findViewById(R.id.msg_readall);
		msg_readall.setOnClickListener(this);
		msg_deleteall = (LinearLayout) findViewById(R.id.msg_deleteall);
		msg_deleteall.setOnClickListener(this);
		
	}

	/**
	 * load the listview
	 * 
	 */
	private XListView loadView() {
		mListView = (XListView) mInflater.inflate(R.layout.findfragment_viewpager1,
				null);
		mListView.setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		mListView.setPullLoadEnable(true);
		mListView.setDivider(null);
		mListView.setXListViewListener(this);
		// Any touch on the list hides the action menu; returning false lets the list still handle
		// the touch for scrolling and pulling.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				morelayout.setVisibility(View.GONE);
				return false;
			}
		}); 
		
		// This is the one list object the adapter shows; the response handlers clear and refill it
		// rather than replace it.
		dataList = new ArrayList<HashMap<String, Object>>();
		mListAdapter = new MsgAdapter(this, dataList);
		mListView.setAdapter(mListAdapter);
		return mListView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.img_more:
			if (morelayout.getVisibility() == View.VISIBLE) {
				morelayout.setVisibility(View.GONE);
			} else {
				morelayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.msg_readall:
			// With no unread messages the click returns here, before super.onClick, and no
			// confirmation popup is shown.
			if (noreadcount == 0) {
				showToast(this, "没有未读的消息！");
				return;
			}
			showMSGDialog(listlayout, ApiId.CHANGEMSGLIFE);
			break;
		case R.id.msg_deleteall:
			// Same guard for delete-all, based on the total count from the last refresh.
			if (count == 0) {
				showToast(this, "没有可删除的消息！");
				return;
			}
			showMSGDialog(listlayout, ApiId.DELETEMSG);
			break;
		default:
			break;
		}
		// Reached for every click except the two early returns above.
		super.onClick(v);
	}

	public void Refresh() {
		// Reloads page 0 with a progress indicator; both response callbacks of getRefresh call
		// stopProgress to end it.
		showProgress();
		mListView.showHeaderHeight(150);//头部是否展示
		pageIndex = 0;
		getRefresh(pagesize, webSortFlag);
		mListView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
		mListView.hideHeaderHeight(0f);
	}

	/**
	 * notice to stop fresh and load
	 */
	private void onLoad() {
		// Called after every response, success or failure, to end whichever pull animation is
		// running.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		onRefreshTime();

	}

	/**
	 * set pull_listview refresh time
	 */
	private void onRefreshTime() {
		String lastRefreshTime = MyApplication.getInstance().iQuaberex.GetNowTimeString();
		mListView.setRefreshTime(lastRefreshTime);
	}

	@Override
	public void onRefresh() {
		// A pull-down reloads page 0 like Refresh, but without the progress indicator; pageIndex
		// is reset only when the response has rows.
		getRefresh(pagesize, webSortFlag);
		mListView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}

	@Override
	public void onLoadMore() {
		// Example: after a refresh pageIndex is 0, so this asks for page 1; on success it becomes
		// 1 and the next pull asks for page 2, while a failed request leaves it unchanged and the
		// same page is asked for again.
		getMore(pageIndex + 1, pagesize, webSortFlag);
	}

	/**
	 * get listview data when refresh
	 * 
	 * @param pagesize
	 * @param aWebSortFlag
	 */
	private void getRefresh(int pagesize, int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// This request always asks for page 0, whatever pageIndex holds.
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		int apiId = ApiId.MSGLIST;
		MyApplication.getInstance().iQuaberex.GetFindList(apiId,map, aWebSortFlag, new HTTPObserver() {

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				stopProgress();
				@SuppressWarnings("unchecked")
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList1 = new ArrayList<HashMap<String,Object>>();
					// "data" may arrive as a list of rows or as one row map; casting a map to
					// ArrayList throws ClassCastException, and the catch wraps the single map in
					// the fresh list instead.
					try {
						dataList1 = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList1.add(map);
					}
					// Example: 37 rows is fewer than 100, so the end is reached and load-more is
					// turned off; exactly 100 rows keeps it on.
					if(dataList1.size() < pagesize){
						mListView.setPullLoadEnable(false);
					}else {
						mListView.setPullLoadEnable(true);
					}
					// An empty page clears both counts, stores 0 as the unread count and empties
					// the list shown.
					if (dataList1.size() == 0) {
						showToast(MsgActivity.this, "没有新的消息");
						count = 0;
						noreadcount = 0;
						SharedPreferencesUtil.setSPInt(MsgActivity.this, msg_noreadcount, noreadcount);
						dataList.clear();
						mListAdapter.setDataChange(dataList);
						onLoad();
					} else {
						pageIndex = 0;
						dataList.clear();
						dataList.addAll(dataList1);
						// Both counts are parsed from their string form, so a response with rows
						// must contain "count" and "noreadcount" with integer values.
						count = Integer.valueOf(aDictTmp.get("count").toString());
						noreadcount = Integer.valueOf(aDictTmp.get("noreadcount").toString());
						SharedPreferencesUtil.setSPInt(MsgActivity.this, msg_noreadcount, noreadcount);
						mListAdapter.setDataChange(dataList);
						onLoad();
					}
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr,
					String aEventDescription) {
				stopProgress();
				showErrToast(MsgActivity.this, aResponseErr, aEventDescription);
				onLoad();
				return false;
			}
		});
	}

	/**
	 * get more data when load
	 * 
	 * @param pageindex
	 * @param pagesize
	 * @param aWebSortFlag
	 */
	private void getMore(int pageindex, int pagesize, int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		int apiId = ApiId.MSGLIST;
		MyApplication.getInstance().iQuaberex.GetFindList(apiId,map, aWebSortFlag, new HTTPObserver() {

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				// Unlike getRefresh, this handler shows no progress and leaves the counts alone;
				// it only appends rows.
				@SuppressWarnings("unchecked")
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList1 = new ArrayList<HashMap<String,Object>>();
					try {
						dataList1 = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList1.add(map);
					}
					if(dataList1.size() < pagesize){
						mListView.setPullLoadEnable(false);
					}else {
						mListView.setPullLoadEnable(true);
					}
					// The page counter advances only here, after a successful response, so it
					// names the last page appended.
					pageIndex++;
					dataList.addAll(dataList1);
					mListAdapter.setDataChange(dataList);
					onLoad();
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr,
					String aEventDescription) {
				// A failure ends the load-more animation and leaves pageIndex as it was.
				showErrToast(MsgActivity.this, aResponseErr, aEventDescription);
				onLoad();
				return false;
			}
		});
	}
	
	private void showMSGDialog(View anchorView, final int type) {
		morelayout.setVisibility(View.GONE);
		// A new popup is built for each confirmation; type picks both the prompt text and the bulk
		// request the confirm button sends.
		final MyPopupWindow myPopupWindow = new MyPopupWindow(this, R.layout.view_mysuredialog);
		if (!myPopupWindow.isShowing()) {
			myPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			myPopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			TextView contentText = (TextView) myPopupWindow
					.findViewById(R.id.contentText);
			if (type == ApiId.CHANGEMSGLIFE) {
				contentText.setText("你确定要将全部设置为已读？");
			} else if (type == ApiId.DELETEMSG) {
				contentText.setText("你确定要清空红袋鼠消息吗？");
			}
			// A ColorDrawable of 0 is fully transparent.
			myPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
			Button btn1 = (Button) myPopupWindow.findViewById(R.id.btn1);
			btn1.setText(getResources().getString(
					R.string.sure));
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myPopupWindow.dismiss();
					// the list is reloaded once the server has made the change
					if (type == ApiId.CHANGEMSGLIFE) {
						// Passing null as the id list sends the request with no ids entry.
						changeMsglife(MsgActivity.this, null, ApiId.CHANGEMSGLIFE);
					} else if (type == ApiId.DELETEMSG) {
						changeMsglife(MsgActivity.this, null, ApiId.DELETEMSG);
					}
				}
			});
			Button btn2 = (Button) myPopupWindow.findViewById(R.id.btn2);
			btn2.setText(getResources().getString(
					R.string.cancel));
			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myPopupWindow.dismiss();
				}
			});

			// Shown centred over the list container passed as the anchor.
			myPopupWindow.showAtLocation(anchorView, Gravity.CENTER,
					0, 0);
		}
	}
	
	/**
	 * Sends a bulk message request whose action is chosen by apiId. Example: ids ["a","b","c"] are
	 * joined into "a,b,c", while a null or empty list leaves ids out. The context must be a
	 * BaseActivity because the error path casts it, and the list is reloaded only when the context
	 * is a MsgActivity.
	 */
	public static void changeMsglife(final Context context, ArrayList<String> arrayList, final int apiId) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		if (arrayList != null && arrayList.size() > 0) {
			String ids = "";
			for (int i = 0; i < arrayList.size(); i++) {
				if (i == 0) {
					ids = arrayList.get(i);
				} else {
					ids += "," + arrayList.get(i);
				}
			}
			hashMap.put("ids", ids);
		}
		
		MyApplication.getInstance().iQuaberex.Submit(apiId, hashMap, 0, new HTTPObserver() {
			
			@Override
			public <T> boolean HttpResult(T aid, int apiId) {
				// The result is handled in HttpEvent alone; this callback ignores its data.
				return false;
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				// Success is signalled through HttpEvent with code 200 and the description "1".
				// After read-all, the unread count is fetched again. After delete-all, the stored
				// count is set to 0. The messages screen then reloads its list.
				if (aResponseErr == 200 && aEventDescription.equals("1")) {
					if (apiId == ApiId.CHANGEMSGLIFE) {
						getMSG_NoReadcount(context);
					} else if (apiId == ApiId.DELETEMSG) {
						SharedPreferencesUtil.setSPInt(context, msg_noreadcount, 0);
					}
					if (context instanceof MsgActivity) {
						((MsgActivity) context).Refresh();
					}
				} else {
					((BaseActivity)context).showErrToast(context, aResponseErr, aEventDescription);
				}
				return false;
			}
		});
	}
	
	/**
	 * Requests page 0 with a page size of 1 only to read "noreadcount" from the response and store
	 * it under msg_noreadcount; the row itself is ignored.
	 */
	public static void getMSG_NoReadcount(final Context context) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", 0);
		map.put("pagesize", 1);
		int apiId = ApiId.MSGLIST;
		MyApplication.getInstance().iQuaberex.GetFindList(apiId,map, 0, new HTTPObserver() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					int noreadcount = Integer.valueOf(aDictTmp.get("noreadcount").toString());
					SharedPreferencesUtil.setSPInt(context, msg_noreadcount, noreadcount);
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr,
					String aEventDescription) {
				// Failures are ignored, so the stored count keeps its last value.
				return false;
			}
		});
	}
	
}
