/*
 * Shows a story-telling screen with three action buttons and a two-page pager of hot and latest
 * lists. onCreateView builds the view, wires the buttons and the pager, then sets a new-message
 * marker from a locally stored list. The two page fragments are held in fields that the adapter
 * both hands out and updates, so onStart can ask the second page to reload when the static CHANGE
 * flag has been raised elsewhere. Tab images and pager position are kept in step from both
 * directions: tapping a tab moves the pager, and a page change sets the tab images.
 */
package com.zs.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zs.player.MyAttentionActivity;
import com.zs.player.R;
import com.zs.player.RecordCreatActivity;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.mircobo.RecordHotFragment;
import com.zs.player.mircobo.RecordLastedFragment;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordingFragment extends Fragment implements View.OnClickListener {

	private Button btn_my_takeBtn;
	private Button btn_my_channelBtn;
	private Button btn_recordBtn;
	private View contentView;
	private ImageView img_new;
	private ViewPager mPager;
	private ImageView tabOne, tabTwo;
	private RecordHotFragment pageOne;
	public RecordLastedFragment pageTwo;
	/**
	 * Raised outside this class; onStart consumes it once and asks the latest page to reload.
	 */
	public static boolean CHANGE = false;
	private String playerCurrentUrl;


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_recording,container, false);
		initView();
		// Must run after initView, which binds img_new that refreshView shows or hides.
		refreshView();
		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	private void initView(){
		img_new = (ImageView) contentView.findViewById(R.id.img_new);
		btn_my_takeBtn = (Button) contentView.findViewById(R.id.myTakeBtn);
		btn_my_takeBtn.setOnClickListener(this);
		btn_my_channelBtn = (Button) contentView.findViewById(R.id.myChannelBtn);
		btn_my_channelBtn.setOnClickListener(this);
		btn_recordBtn = (Button) contentView.findViewById(R.id.toRecordBtn);
		btn_recordBtn.setOnClickListener(this);
		initTabPager();
	}

	@Override
	public void onClick(View v) {
		// Filled and sent only when an action actually starts; the login dialog path logs no
		// event.
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.myTakeBtn:
			// Tapping the subscriptions button clears the new-message marker even if the user
			// still has to log in.
			img_new.setVisibility(View.GONE);
			// A user counts as logged in only when both username and id are set; otherwise the
			// host activity, which must be a BaseActivity, shows its login dialog.
			if (MyApplication.getInstance().iQuaberex.iUser.username != null
			&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
				getActivity().startActivity(new Intent(getActivity(),MyAttentionActivity.class));
				map.put("讲故事", "我的订阅");// 分类
				MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map,1);// 每触发一次事件增加相应次数
			}else{
				((BaseActivity) getActivity()).showLoginDialog(contentView);
			}
			break;
		case R.id.myChannelBtn:
			if (MyApplication.getInstance().iQuaberex.iUser.username != null
			&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
				getActivity().startActivity(new Intent(getActivity(),RecordMyChannelActivity.class));
				map.put("讲故事", "我的频道");// 分类
				MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map,1);// 每触发一次事件增加相应次数
			}else{
				((BaseActivity) getActivity()).showLoginDialog(contentView);
			}
			break;
		case R.id.toRecordBtn:
			// Starting a recording needs no login check, unlike the two buttons above.
			getActivity().startActivity(new Intent(getActivity(),RecordCreatActivity.class));
			map.put("讲故事", "我要讲故事");// 分类
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map,1);// 每触发一次事件增加相应次数
			break;
		}
	}

	private void initTabPager() {
		mPager = (ViewPager) contentView.findViewById(R.id.vPager);
		tabOne = (ImageView) contentView.findViewById(R.id.tag_one);
		tabTwo = (ImageView) contentView.findViewById(R.id.tag_two);

		// The page fragments are created once per view and handed out by the adapter (unless the
		// pager restores its saved pages), so pageTwo can be reached directly from onStart.
		pageOne = new RecordHotFragment();
		pageTwo = new RecordLastedFragment();

		// The fixed count of two matches getItem, which returns null for any other position.
		mPager.setAdapter(new TabAdapter(getChildFragmentManager(), 2));
		mPager.setOnPageChangeListener(new PageChangeListener());
		tabOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Updates the images directly; the page change listener sets them again when the
				// pager actually moves.
				switchTab(0);
				mPager.setCurrentItem(0);
			}
		});
		tabTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(1);
				mPager.setCurrentItem(1);
			}
		});

	}

	/**
	 * Any id other than 0 or 1 leaves both images unchanged.
	 */
	private void switchTab(int tabId) {
		switch (tabId) {
		case 0:
			tabOne.setImageResource(R.drawable.mirco_hot_selected);
			tabTwo.setImageResource(R.drawable.mirco_lasted_nomal);
			break;
		case 1:
			tabOne.setImageResource(R.drawable.mirco_hot_momal);
			tabTwo.setImageResource(R.drawable.mirco_lasted_selected);
			break;
		}
	}
	
	public void refreshView(){
		ArrayList<HashMap<String, Object>> arrayList;
		// Reads a list stored on the device under this key; a null or empty list hides the marker.
		arrayList = new ResourceOperation().getDateFromSDcard(getActivity(), "RecordChannelMSGlist");
		if (arrayList != null && arrayList.size() > 0) {
			img_new.setVisibility(View.VISIBLE);
		}else {
			img_new.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStart() {
		// The flag is cleared before the refresh, so one raise causes at most one reload; pageTwo
		// is set by then because initTabPager runs from onCreateView, which comes before onStart.
		if(CHANGE){
			CHANGE=false;
			pageTwo.onRefresh();
		}
		super.onStart();
	}

	/*
	 * ViewPager切换监听
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab images in step with swipes as well as tab taps.
			switchTab(arg0);
		}

	}

	/*
	 * 适配器
	 */
	private class TabAdapter extends FragmentStatePagerAdapter {
		private int size;

		public TabAdapter(FragmentManager fm, int size) {
			super(fm);
			this.size = size;
		}

		@Override
		public Fragment getItem(int pos) {
			Fragment fragment;
			switch (pos) {
			case 0:
				fragment = pageOne;
				break;

			case 1:
				fragment = pageTwo;
				break;

			default:
				fragment = null;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return size;
		}

		/**
		 * A pager that restores its saved pages hands back those, not getItem's; pageOne and pageTwo
		 * follow the pages it shows.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Any position other than 0 is treated as the latest page, which holds with a count of
			// two.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				pageOne = (RecordHotFragment) fragment;
			} else {
				pageTwo = (RecordLastedFragment) fragment;
			}
			return fragment;
		}

	}
}
