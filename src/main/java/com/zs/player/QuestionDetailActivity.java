/*
 * Shows one question with its paged answers in a pull-to-refresh list, using the question map
 * passed in the intent as the list's first row. onCreate reads that map, builds the list, then
 * calls onRefresh, which fetches page 0; onLoadMore fetches the next page while the server's
 * reported total says more remain. Both requests hand their results to HTTPObserver callbacks,
 * which update the shared dataList, pageIndex and count. Every success or error ends in onLoad,
 * which stops the list's refresh and load-more indicators and updates the refresh-time label.
 */
package com.zs.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.listadapter.QuestionDetailAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class QuestionDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Static so it outlives the instance; it holds the question map from the intent, becomes the
	 * list's first row and is re-added at the head after every refresh.
	 */
	public static HashMap<String, Object> tmp_map;

	private String lastRefreshTime;
	private LayoutInflater mInflater;
	private XListView mListView = null;
	private QuestionDetailAdapter mListAdapter;

	private Button btn_back;
	private LinearLayout listlayout;

	private ArrayList<HashMap<String, Object>> dataList;

	/**
	 * Zero-based index of the last page loaded: set to 0 by onRefresh and advanced only after a
	 * load-more response arrives.
	 */
	private int pageIndex = 0;
	private final int pagesize = 10;
	/**
	 * Total answer count reported by the server under "count"; it stays 0 until a refresh returns
	 * rows, and onLoadMore treats 0 as "nothing more to load".
	 */
	private int count;
	/**
	 * Passed unchanged as the sort flag of every request.
	 */
	private final int webSortFlag = 0;

	private String questionid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);

		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Intent intent = this.getIntent();

		// The caller must supply a map under "tmp_map" that has an "id" entry, since the next line
		// dereferences both.
		tmp_map = (HashMap<String, Object>) intent.getSerializableExtra("tmp_map");

		questionid = tmp_map.get("id").toString();
		// initView must run before onRefresh, because onRefresh and the response handlers use
		// mListView and mListAdapter, which initView creates.
		initView();

		onRefresh();

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * 初始化控件
	 */
	protected void initView() {
		listlayout = (LinearLayout) this.findViewById(R.id.listlayout);

		listlayout.addView(loadView1());

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 问题回答列表，适配器
	 * 
	 * @return
	 */
	private XListView loadView1() {
		// Inflated without a parent, so the layout params are set by hand before it is added to
		// listlayout.
		mListView = (XListView) mInflater.inflate(R.layout.findfragment_viewpager1, null);
		mListView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Load-more starts enabled; the response handlers turn it off when a page comes back
		// shorter than pagesize.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setDivider(null);

		dataList = new ArrayList<HashMap<String, Object>>();

		// The question itself is shown as row 0 before any answers arrive.
		if (tmp_map != null) {
			dataList.add(tmp_map);
		}

		mListAdapter = new QuestionDetailAdapter(this, dataList, ApiId.GETQUESTION);
		mListView.setAdapter(mListAdapter);

		return mListView;
	}

	/**
	 * 结束刷新和加载
	 */
	private void onLoad() {
		// Both indicators are stopped because onLoad ends refreshes, load-more requests and error
		// callbacks alike.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		onRefreshTime();
	}

	/**
	 * 刷新列表时间
	 */
	private void onRefreshTime() {
		if (lastRefreshTime == null) {
			MyApplication.getInstance().iQuaberex.GetNowTimeString();
		} else {
			try {
				SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date begin = dfs.parse(lastRefreshTime);
				Date end = dfs.parse(MyApplication.getInstance().iQuaberex.GetNowTimeString());
				// Difference in whole seconds, split into days, hours and minutes; for example
				// 5400 s gives day1 0, hour1 1, minute1 30.
				long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒
				long day1 = between / (24 * 3600);
				long hour1 = between % (24 * 3600) / 3600;
				long minute1 = between % 3600 / 60;

				if (minute1 >= 1) {
					if (hour1 < 1) {
						lastRefreshTime = minute1 + "分钟前";
					} else if (day1 < 1) {
						lastRefreshTime = hour1 + "小时前";
					}
				}
			} catch (Exception e) {
			}
		}

		// The label passed to the list is the current time string from GetNowTimeString.
		lastRefreshTime = MyApplication.getInstance().iQuaberex.GetNowTimeString();
		mListView.setRefreshTime(lastRefreshTime);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts paging; the request itself sends pageindex 0.
		pageIndex = 0;
		getQuestionAnswerListRefresh(questionid, pagesize, webSortFlag);
		mListView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}

	@Override
	public void onLoadMore() {
		// Loads more only while the next page starts below count: with count 25 and pagesize 10,
		// pageIndex 1 asks for page 2 (20 < 25), and pageIndex 2 stops (30 >= 25).
		if (!(count == 0) && !(((pageIndex + 1) * pagesize) >= count)) {
			getQuestionAnswerListMore(questionid, pageIndex + 1, pagesize, webSortFlag);
		} else {
			// No more pages: hide the load-more footer and end the pending load state.
			mListView.setPullLoadEnable(false);
			onLoad();
		}
	}

	/**
	 * 获取问题详情的列表，刷新
	 */
	private void getQuestionAnswerListRefresh(String questionid, final int pagesize, int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		map.put("questionid", questionid);
		// Successful replies arrive in HttpResult and failures in HttpEvent; both paths call
		// onLoad so the pull indicator never stays spinning.
		MyApplication.getInstance().iQuaberex.GetFindList(10307, map, aWebSortFlag, new HTTPObserver() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int iapi) {
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
					// "data" may be a list or a single map; if the list cast fails, the single map
					// is wrapped into the local list instead.
					try {
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList.add(map);
					}

					// 如果返回信息的个数少于页面显示的个数则去掉“加载更多”进度条
					if (dataList.size() < pagesize) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}

					// 返回信息为零时只结束刷新状态
					if (dataList.size() == 0) {
						onLoad();
					} else {
						// The whole list is rebuilt: cleared, question row first, then this page's
						// answers, so the header stays at position 0.
						QuestionDetailActivity.this.dataList.clear();
						QuestionDetailActivity.this.dataList.add(tmp_map);
						QuestionDetailActivity.this.dataList.addAll(dataList);
						// count is refreshed only when the page has rows; it is parsed from the
						// value's string form.
						count = Integer.valueOf(aDictTmp.get("count").toString());
						mListAdapter.setDataChange(QuestionDetailActivity.this.dataList);
						onLoad();
					}
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				showErrToast(QuestionDetailActivity.this, aResponseErr, aEventDescription);
				onLoad();
				return false;
			}
		});
	}

	/**
	 * 获取问题详情的列表，加载
	 */
	private void getQuestionAnswerListMore(String questionid, final int pageindex, final int pagesize, int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		map.put("questionid", questionid);
		// Same request as the refresh, but with the next page index; its rows are appended instead
		// of replacing the list.
		MyApplication.getInstance().iQuaberex.GetFindList(10307, map, aWebSortFlag, new HTTPObserver() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int iapi) {
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
					try {
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList.add(map);
					}

					// 如果返回信息的个数少于页面显示的个数则去掉“加载更多”进度条
					if (dataList.size() < pagesize) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					// pageIndex advances only after a reply, so a failed request leaves it
					// unchanged and the next pull asks for the same page.
					pageIndex = pageIndex + 1;
					// Rows are appended after the existing ones without checking for duplicates.
					QuestionDetailActivity.this.dataList.addAll(dataList);
					count = Integer.valueOf(aDictTmp.get("count").toString());
					mListAdapter.setDataChange(QuestionDetailActivity.this.dataList);
					onLoad();
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				showErrToast(QuestionDetailActivity.this, aResponseErr, aEventDescription);
				onLoad();
				return false;
			}
		});
	}

}
