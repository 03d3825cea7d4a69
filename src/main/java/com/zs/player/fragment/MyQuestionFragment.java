/*
 * Shows the signed-in user's questions in three swipeable pages, each a pull-to-refresh list, with
 * a row of three buttons and a sliding indicator image above the pager. Choosing a page, by swipe
 * or by button, restyles the buttons and animates the indicator. When the 300 ms animation ends,
 * the page number goes into item, mytype becomes page plus one, and Refresh runs. Refresh fetches
 * the first page of rows for a list through geQuestionRefresh, and pulling up fetches the next
 * page through geQuestionMore. Both requests go through GetFindList with ApiId.MYQUESTION, and a
 * handled reply or error ends with onLoad. All per-page state lives in parallel arrays indexed by
 * page number, and onResume and myResume react to static flags on QuestionsFragment.
 */
package com.zs.player.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.QuestionDetailActivity;
import com.zs.player.R;
import com.zs.player.customview.MyPagerAdapter;
import com.zs.player.customview.ParentViewPager;
import com.zs.player.listadapter.QuestionListAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyQuestionFragment extends Fragment {
	/**
	 * The page shown; each new fragment starts on the first one.
	 */
	public int item = 0;// 用来记住viewpager当前的值
	private View contentView;
	private ParentViewPager viewPager;
	/**
	 * Sizes every per-page array and divides the screen width for the indicator, so page numbers
	 * run from 0 to 2.
	 */
	private int allviewnumber = 3;
	private ArrayList<View> viewList = new ArrayList<View>();
	private LayoutInflater mInflater;
	private LinearLayout[] view;// 待传到adapter里面的;
	private XListView[] mListView;// 下拉列表控件
	private QuestionListAdapter[] mListAdapter;// 列表控件适配器
	private String lastRefreshTime[];// 存放最后一次刷新时间
	/**
	 * Each slot holds one ArrayList of row maps, shared by reference with that page's adapter;
	 * requests clear and refill it in place instead of replacing it.
	 */
	private Object[] dataList;// 数据源
	/**
	 * Zero-based number of the last result page loaded for each list; a refresh resets it to 0.
	 */
	private int pageIndex[];// 存放当前页码
	/**
	 * Total row count the server reported in its "count" field, used by onLoadMore to decide
	 * whether another page exists.
	 */
	private int count[];

	/**
	 * One page's share of the screen width, the distance the indicator moves per page.
	 */
	private int moveX; // 每次滑动的偏移量
	private ImageView image;// 滚动图片
	/**
	 * width is the pixel width of the mmm drawable; paddingleft centres the indicator inside the
	 * first page's slot.
	 */
	private int width, paddingleft;

	private Button btn_my_questions, btn_my_attentions, btn_my_answers;
	private View myquestionView;
	private LinearLayout chooselayout;
	private Button choosebtn1, choosebtn2, choosebtn3;
	/**
	 * Sent to the server as the "type" request parameter. Page selection and the filter buttons
	 * both change it.
	 */
	private int mytype = 1;// 1.我的提问 2.我关注的提问 3.我回答的提问
	/**
	 * A reply with fewer rows than this turns off load-more for that list.
	 */
	private final int pagesize = 10;
	/**
	 * Passed unchanged to GetFindList on every request.
	 */
	private final int webSortFlag = 0;
	/**
	 * Refresh only requests a page whose flag is true, and then clears it. onResume and myResume
	 * set all flags again, and pull-to-refresh ignores them.
	 */
	private boolean[] isreload;// 判断是否重新加载的数组
	/**
	 * Static, so shared by every instance; sent as the "order" and "isintimate" parameters of both
	 * requests.
	 */
	private static String order = "id";
	private static String isintimate = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_myquestions,
				container, false);
		// loadView uses this inflater to build each page's list.
		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		initView();
		return contentView;
	}

	/**
	 * Nothing is written to the bundle. State is rebuilt in onCreateView.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		viewPager = (ParentViewPager) contentView.findViewById(R.id.viewpager);
		// The adapter starts on the still-empty viewList; pages are appended below and announced
		// with notifyDataSetChanged.
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());

		chooselayout = (LinearLayout) contentView
				.findViewById(R.id.chooselayout);
		// Buttons are built in code with weight 1 so the three split chooselayout evenly. Each one
		// only moves the pager, and onPageSelected does the restyling; the first starts pressed to
		// match page 0.
		choosebtn1 = new Button(getActivity());
		choosebtn1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		choosebtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(0);
			}
		});
		choosebtn1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.my_question_press));
		chooselayout.addView(choosebtn1);

		choosebtn2 = new Button(getActivity());
		choosebtn2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		choosebtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(1);
			}
		});
		choosebtn2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.my_attention));
		chooselayout.addView(choosebtn2);

		choosebtn3 = new Button(getActivity());
		choosebtn3.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		choosebtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(2);
			}
		});
		choosebtn3.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.my_answer));
		chooselayout.addView(choosebtn3);

		// 初始化实例化些数组
		pageIndex = new int[allviewnumber];
		// Every array is indexed by page number, so all must have allviewnumber slots before
		// loadView writes into them.
		count = new int[allviewnumber];
		view = new LinearLayout[allviewnumber];// 待传到adapter里面的;
		mListView = new XListView[allviewnumber];// 下拉列表控件
		mListAdapter = new QuestionListAdapter[allviewnumber];// 列表控件适配器
		lastRefreshTime = new String[allviewnumber];// 存放最后一次刷新时间
		dataList = new Object[allviewnumber];// 数据源
		isreload = new boolean[allviewnumber];

		// Starting true means the first Refresh of each page fetches data.
		for (int i = 0; i < isreload.length; i++) {
			isreload[i] = true;
		}

		for (int i = 0; i < allviewnumber; i++) {
			view[i] = new LinearLayout(getActivity());
			view[i].setOrientation(LinearLayout.VERTICAL);
			view[i].setMinimumHeight(LinearLayout.LayoutParams.FILL_PARENT);
			view[i].setMinimumWidth(LinearLayout.LayoutParams.FILL_PARENT);
			// Each loadView call inflates a fresh list and overwrites mListView[i],
			// mListAdapter[i] and dataList[i]. The arrays therefore refer to the list built by the
			// call whose result is added below.
			if (loadView(i) != null) {
				if (i == 3) {
					myquestionView = (LinearLayout) mInflater.inflate(
							R.layout.myquestion, null);
					btn_my_questions = (Button) myquestionView
							.findViewById(R.id.btn_my_questions);
					btn_my_attentions = (Button) myquestionView
							.findViewById(R.id.btn_my_attentions);
					btn_my_answers = (Button) myquestionView
							.findViewById(R.id.btn_my_answers);

					btn_my_questions.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(
									R.drawable.my_question_press));

					btn_my_attentions.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.my_attention));
					btn_my_answers.setBackgroundDrawable(getActivity()
							.getResources().getDrawable(R.drawable.my_answer));

					btn_my_questions.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							btn_my_questions.setBackgroundDrawable(getActivity()
									.getResources()
									.getDrawable(R.drawable.my_question_press));

							btn_my_attentions.setBackgroundDrawable(getActivity()
									.getResources()
									.getDrawable(R.drawable.my_attention));
							btn_my_answers.setBackgroundDrawable(getActivity()
									.getResources().getDrawable(
											R.drawable.my_answer));
							if (mytype != 1) {
								mytype = 1;
								Refresh(item);
							}
						}
					});
					btn_my_attentions
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									btn_my_questions.setBackgroundDrawable(getActivity()
											.getResources()
											.getDrawable(R.drawable.my_question));

									btn_my_attentions.setBackgroundDrawable(getActivity()
											.getResources().getDrawable(
													R.drawable.my_attention_press));
									btn_my_answers.setBackgroundDrawable(getActivity()
											.getResources().getDrawable(
													R.drawable.my_answer));

									if (mytype != 2) {
										mytype = 2;
										Refresh(item);
									}

								}
							});
					btn_my_answers.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							btn_my_questions.setBackgroundDrawable(getActivity()
									.getResources()
									.getDrawable(R.drawable.my_question));

							btn_my_attentions.setBackgroundDrawable(getActivity()
									.getResources().getDrawable(
											R.drawable.my_attention));
							btn_my_answers.setBackgroundDrawable(getActivity()
									.getResources().getDrawable(
											R.drawable.my_answer_press));

							if (mytype != 3) {
								mytype = 3;
								Refresh(item);
							}
						}

					});

					view[i].addView(myquestionView);
				}
				view[i].addView(loadView(i));
			}
			// The wrapper is added for every page, so viewList positions match page numbers.
			viewList.add(view[i]);
		}
		// Tells the pager that its three pages now exist.
		viewPager.getAdapter().notifyDataSetChanged();
		image = (ImageView) contentView.findViewById(R.id.iamge);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// For example, a 1080-pixel-wide screen gives moveX = 1080 / 3 = 360.
		moveX = screenW / allviewnumber;
		width = BitmapFactory.decodeResource(getResources(), R.drawable.mmm)
				.getWidth();
		// 将要移动的图片定位到中心位置
		paddingleft = (screenW / allviewnumber - width) / 2;
		Matrix matrix = new Matrix();
		// The matrix sets the starting offset; later translate animations move the image relative
		// to it.
		matrix.postTranslate(paddingleft, 0);// 用一个matrix控制移动图片的坐标位置
		image.setImageMatrix(matrix);
	}

	/**
	 * 为ViewPager填充数据
	 */

	@SuppressWarnings("unchecked")
	private XListView loadView(final int i) {

		// Builds one page's list, wires its pull listeners to the per-page arrays through the
		// captured index i, and attaches an adapter over a new empty row list.
		mListView[i] = (XListView) mInflater.inflate(R.layout.findfragment_viewpager1, null);// XListView控件实例化
		mListView[i].setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mListView[i].setPullLoadEnable(true);// 设置可以加载，false则不加载
		mListView[i].setDivider(null);
		mListView[i].setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Both username and id must be non-null to count as signed in; otherwise the login
				// dialog is shown.
				if ((MyApplication.getInstance().iQuaberex.iUser.username != null)
						&& (MyApplication.getInstance().iQuaberex.iUser.id != null)) {
					// A pull-to-refresh restarts paging from the first page, whatever had been
					// loaded before.
					pageIndex[i] = 0;
					geQuestionRefresh(i, pagesize, webSortFlag);

					mListView[i].setRefreshTime(MyApplication.getInstance().iQuaberex
							.GetNowTimeString());
				} else {
					((BaseActivity) getActivity()).showLoginDialog(contentView);
					// onLoad still runs so the pulled header retracts even though nothing was
					// requested.
					onLoad(i);
				}
			}

			@Override
			public void onLoadMore() {
				if ((MyApplication.getInstance().iQuaberex.iUser.username != null)
						&& (MyApplication.getInstance().iQuaberex.iUser.id != null)) {
					// For example, with count 25 and pageIndex 1, 2 * 10 = 20 is below 25, so page
					// 2 is requested. After it arrives pageIndex is 2, and 30 >= 25 turns
					// load-more off.
					if ((count[i] == 0)
							|| ((pageIndex[i] + 1) * pagesize >= count[i])) {
						mListView[i].setPullLoadEnable(false);
						onLoad(i);
					} else {
						geQuestionMore(i, pageIndex[i] + 1, pagesize,
								webSortFlag);
					}
				} else {
					((BaseActivity) getActivity()).showLoginDialog(contentView);
					onLoad(i);
				}
			}
		});
		// The same list object is handed to the adapter, so later in-place edits are what the
		// adapter shows.
		dataList[i] = new ArrayList<HashMap<String, Object>>();
		mListAdapter[i] = new QuestionListAdapter(
				getActivity(), (ArrayList<HashMap<String, Object>>) dataList[i],
				ApiId.GETQUESTION);
		mListView[i].setAdapter(mListAdapter[i]);
		return mListView[i];
	}

	/**
	 * 滑动切换时的监听器
	 * 
	 */

	class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Runs for swipes and button clicks alike, since both change the pager's current item.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(final int arg0) {

			// All three buttons return to the unpressed look first, so only the newly selected one
			// ends up pressed.
			choosebtn1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.my_question));
			choosebtn2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.my_attention));
			choosebtn3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.my_answer));

			switch (arg0) {
			case 0:
				choosebtn1.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.my_question_press));
				break;
			case 1:
				choosebtn2.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.my_attention_press));
				break;
			case 2:
				choosebtn3.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.my_answer_press));
				break;
			default:
				break;
			}
			// 定义一个偏移标志，来控制图片滑动
			int one = moveX;
			Log.v("index的值为:", item + "");
			Log.v("arg0的值为:", arg0 + "");
			// Moves from the old page's slot to the new one. For example, from page 0 to page 2
			// with moveX 360 the image slides from 0 to 720 pixels.
			Animation animation = new TranslateAnimation(
			// arg0的值为新的页卡号，item的值为原先的页卡号
					one * item, one * arg0, 0, 0);

			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 当被选中的item不等于arg0这个选中的页卡栏时：
					if (item != arg0) {
						// item=arg0的值；
						item = arg0;
						// Page number maps to request type: page 0 to 1, page 1 to 2, page 2 to 3.
						switch (item) {
						case 0:
							mytype = 1;
							break;
						case 1:
							mytype = 2;
							break;
						case 2:
							mytype = 3;
							break;
						default:
							break;
						}
						// Refresh honours isreload, so returning to a page that already loaded
						// sends no new request.
						Refresh(item);
					}
				}
			});
			// Without fillAfter the indicator would jump back to its matrix position when the
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			image.startAnimation(animation);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Requests the first result page for the list at item, which shadows the field. On success it
	 * replaces that list's rows, and on error it shows an error toast.
	 */
	private void geQuestionRefresh(final int item, final int pagesize,
			final int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("categoryid", 0);
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		map.put("order", order);
		map.put("isintimate", isintimate);
		// mytype is read when the request is built, so it must be set before this call.
		map.put("type", "" + mytype);
		MyApplication.getInstance().iQuaberex.GetFindList(
				ApiId.MYQUESTION, map,
				aWebSortFlag, new HTTPObserver() {
					@SuppressWarnings("unchecked")
					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						// The reply can arrive after the fragment has left its activity, so
						// nothing is touched then.
						if (getActivity() == null) return false;// 页面已关闭
						Map<String, Object> retMap = (Map<String, Object>) aId;
						if (retMap != null) {
							HashMap<String, Object> aDictTmp = new HashMap<String, Object>(
									retMap);
							ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
							// When "data" is a single map rather than a list, the cast throws.
							// dataList then keeps the empty list made above and receives that one
							// map.
							try {
								dataList = (ArrayList<HashMap<String, Object>>) aDictTmp
										.get("data");
							} catch (Exception e) {
								HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp
										.get("data");
								dataList.add(map);
							}
							// For example, 7 rows is fewer than 10, so load-more is turned off;
							// exactly 10 rows leaves it on.
							if (dataList.size() < pagesize) {// 数量小于pagesize，则关闭加载更多功能
								mListView[item].setPullLoadEnable(false);
							} else {
								mListView[item].setPullLoadEnable(true);
							}
							// An empty result clears the page's old rows as well, so stale rows do
							// not stay visible under the toast.
							if (dataList.size() == 0) {// 没有找到任何内容
								((BaseActivity) getActivity()).showToast(
										getActivity(), "没找到您想要的内容");
								((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item])
										.clear();
								mListAdapter[item]
										.setDataChange((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item]);
								onLoad(item);

							} else {
								((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item])
										.clear();
								((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item])
										.addAll(dataList);
								// count is only updated when rows came back, and is parsed from
								// the reply's "count" value as a decimal integer.
								count[item] = Integer.valueOf(aDictTmp.get(
										"count").toString());
								mListAdapter[item]
										.setDataChange((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item]);
								onLoad(item);
							}
						}
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						if (getActivity() == null) return false;// 页面已关闭
						((BaseActivity) getActivity()).showErrToast(
								getActivity(), aResponseErr, aEventDescription);
						// The error path also calls onLoad, so the list's spinner stops after a
						// failed request.
						onLoad(item);
						return false;
					}
				});
	}

	/**
	 * Appends the result page at pageindex, which onLoadMore passes as pageIndex + 1, to the list
	 * at item.
	 */
	@SuppressWarnings("unchecked")
	private void geQuestionMore(final int item, final int pageindex,
			final int pagesize, final int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		map.put("categoryid", 0);
		map.put("order", order);
		map.put("isintimate", isintimate);

		map.put("type", "" + mytype);
		MyApplication.getInstance().iQuaberex.GetFindList(
				ApiId.MYQUESTION, map,
				aWebSortFlag, new HTTPObserver() {
					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						Map<String, Object> retMap = (Map<String, Object>) aId;
						if (retMap != null) {
							HashMap<String, Object> aDictTmp = new HashMap<String, Object>(
									retMap);
							ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
							try {
								dataList = (ArrayList<HashMap<String, Object>>) aDictTmp
										.get("data");
							} catch (Exception e) {
								HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp
										.get("data");
								dataList.add(map);
							}
							if (dataList.size() < pagesize) {
								mListView[item].setPullLoadEnable(false);
							} else {
								mListView[item].setPullLoadEnable(true);
							}
							// pageIndex advances only after a reply arrives, so after an error the
							// next pull asks for the same page again.
							pageIndex[item]++;
							((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item])
									.addAll(dataList);
							count[item] = Integer.valueOf(aDictTmp.get("count")
									.toString());
							mListAdapter[item]
									.setDataChange((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item]);
							onLoad(item);
						}
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						if (getActivity() == null) return false;// 页面已关闭
						((BaseActivity) getActivity()).showErrToast(
								getActivity(), aResponseErr, aEventDescription);
						onLoad(item);
						return false;
					}
				});
	}

	/**
	 * 停止刷新或加载更多
	 */
	private void onLoad(int item) {
		// item is the list that sent the request, whichever page is shown now.
		mListView[item].stopRefresh();
		// Stops both indicators because the same method closes a refresh and a load-more.
		mListView[item].stopLoadMore();
		// 设置刷新时间
		onRefreshTime(item);
	}

	/**
	 * Stores the current time string per page and shows it as that list's last refresh time.
	 */
	private void onRefreshTime(int item) {
		lastRefreshTime[item] = MyApplication.getInstance().iQuaberex
				.GetNowTimeString();
		mListView[item].setRefreshTime(lastRefreshTime[item]);
	}

	/**
	 * Reloads the page itm from its first result page if its isreload flag is set and the user is
	 * signed in; a signed-out user gets an emptied list and the login dialog.
	 */
	@SuppressWarnings("unchecked")
	public void Refresh(int itm) {
		if ((MyApplication.getInstance().iQuaberex.iUser.username != null)
				&& (MyApplication.getInstance().iQuaberex.iUser.id != null)) {
			if (isreload[itm]) {
				// The header is shown and hidden on the list of the current page, item, around the
				// request for itm.
				mListView[item].showHeaderHeight(150);
				// Clearing the flag before the request means a repeat call does nothing until
				// onResume or myResume sets it again.
				isreload[itm] = false;
				pageIndex[itm] = 0;
				geQuestionRefresh(itm, pagesize, webSortFlag);

				mListView[itm].setRefreshTime(MyApplication.getInstance().iQuaberex
						.GetNowTimeString());
				mListView[item].hideHeaderHeight(0);
			}
		} else {

			((ArrayList<HashMap<String, Object>>) dataList[itm]).clear();
			mListAdapter[itm]
					.setDataChange((ArrayList<HashMap<String, Object>>) dataList[itm]);
			((BaseActivity) getActivity()).showLoginDialog(contentView);
		}
	}

	@Override
	public void onStart() {
		// At first start every isreload flag is true, so this loads the current page.
		Refresh(item);
		super.onStart();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		// A static flag on QuestionsFragment asks for a full reload. It is cleared here, all pages
		// are marked for reload, and the current one is fetched now.
		if (QuestionsFragment.isrefresh) {
			QuestionsFragment.isrefresh = false;
			for (int i = 0; i < isreload.length; i++) {
				isreload[i] = true;
			}
			Refresh(item);
		}

		// The current page's row whose "id" matches QuestionDetailActivity.tmp_map is replaced by
		// that map. This method leaves attention_changed set; myResume clears it.
		if (QuestionsFragment.attention_changed) {
			ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) dataList[item];
			for (int i = 0; i < arrayList.size(); i++) {
				// Each row is copied only to read its "id"; the replacement stores the tmp_map
				// object itself in the list.
				HashMap<String, Object> tmp_map = new HashMap<String, Object>(
						arrayList.get(i));
				String idString = tmp_map.get("id").toString();
				if (idString.equals(QuestionDetailActivity.tmp_map.get("id")
						.toString())) {
					((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item])
							.set(i, QuestionDetailActivity.tmp_map);
				}
			}
			mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) dataList[item]);
		}
		super.onResume();
	}

	/**
	 * 用于tab切换时刷新界面
	 */
	@SuppressWarnings("unchecked")
	public void myResume() {
		// Applies the same checks as onResume when the tab is switched; it also clears
		// attention_changed and then calls Fragment.onResume directly.
		if (QuestionsFragment.isrefresh) {
			QuestionsFragment.isrefresh = false;
			for (int i = 0; i < isreload.length; i++) {
				isreload[i] = true;
			}
			Refresh(item);
		}

		if (QuestionsFragment.attention_changed) {
			// Cleared before patching, so the row swap below happens once per change.
			QuestionsFragment.attention_changed = false;
			ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) dataList[item];
			for (int i = 0; i < arrayList.size(); i++) {
				HashMap<String, Object> tmp_map = new HashMap<String, Object>(
						arrayList.get(i));
				String idString = tmp_map.get("id").toString();
				if (idString.equals(QuestionDetailActivity.tmp_map.get("id")
						.toString())) {
					((ArrayList<HashMap<String, Object>>) MyQuestionFragment.this.dataList[item])
							.set(i, QuestionDetailActivity.tmp_map);
				}
			}
			mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) dataList[item]);
		}
		super.onResume();
	}
}
