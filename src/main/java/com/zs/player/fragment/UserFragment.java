package com.zs.player.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.zs.player.AboutHongdaishuActivity;
import com.zs.player.MainActivity;
import com.zs.player.MsgActivity;
import com.zs.player.MyCollectionActivity;
import com.zs.player.PlayRecordActivity;
import com.zs.player.QuestionsActivity;
import com.zs.player.R;
import com.zs.player.RecordMyActivitiesActivity;
import com.zs.player.RecordMyActivity;
import com.zs.player.SystemsettingsActivity;
import com.zs.player.UserDetailActivity;
import com.zs.player.login.LoginActivity;
import com.zs.player.login.ThirdRegistrationActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;
import com.quaberex.User;
import com.quaberex.quaberex;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class UserFragment extends Fragment implements View.OnClickListener {
	private View contentView;
	private TextView username, msg_noreadcountText;
	private ImageView mycollection, setting, myrecorder, imagehead,
			playrecord, myactivitis, aboutus;
	private RelativeLayout loginlayout, messagelayout, newlayout;
	private LinearLayout onlinelayout;
	private User iuser;
	public static boolean CHANGE = false;
	private DisplayImageOptions options;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_user, container, false);
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED).
				showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0)).build();
		initView();
		updateview();
		return contentView;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}
	private void initView() {
		loginlayout = (RelativeLayout)contentView.findViewById(R.id.loginlayout);
		onlinelayout = (LinearLayout)contentView.findViewById(R.id.onlinelayout);
		loginlayout.setOnClickListener(this);
		username = (TextView)contentView.findViewById(R.id.username);
		playrecord = (ImageView)contentView.findViewById(R.id.playrecord);
		playrecord.setOnClickListener(this);
		mycollection = (ImageView)contentView.findViewById(R.id.mycollection);
		mycollection.setOnClickListener(this);
		messagelayout = (RelativeLayout)contentView.findViewById(R.id.messagelayout);
		messagelayout.setOnClickListener(this);
		myrecorder = (ImageView)contentView.findViewById(R.id.myrecorder);
		myrecorder.setOnClickListener(this);
		myactivitis = (ImageView)contentView.findViewById(R.id.myactivitis);
		myactivitis.setOnClickListener(this);
		setting = (ImageView)contentView.findViewById(R.id.setting);
		setting.setOnClickListener(this);
		aboutus = (ImageView)contentView.findViewById(R.id.aboutus);
		aboutus.setOnClickListener(this);
		contentView.findViewById(R.id.questions).setOnClickListener(this);
		imagehead = (ImageView)contentView.findViewById(R.id.imagehead);
		imagehead.setOnClickListener(this);
		newlayout = (RelativeLayout)contentView.findViewById(R.id.newlayout);
		msg_noreadcountText = (TextView)contentView.findViewById(R.id.msg_noreadcountText);
	}
	
	// Fades an image in only the first time its URI is displayed
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	public void updateview(){
		iuser = MyApplication.getInstance().iQuaberex.iUser;
		if (iuser.username != null && iuser.username.length() != 0) {
			if (iuser.avatar != null && iuser.avatar.length()!=0) {
				String headerImgUrl = quaberex.ZSHEADIMGURL + iuser.avatar;
				if (!headerImgUrl.equals("")) {
					MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,imagehead, options,new AnimateFirstDisplayListener());
				}
					
			}
			iuser = MyApplication.getInstance().iQuaberex.iUser;
			loginlayout.setVisibility(View.GONE);
			onlinelayout.setVisibility(View.VISIBLE);
			username.setText(iuser.username);
		}else {
			if (iuser.thirdid != null && iuser.thirdid.length()!=0) {
				if (iuser.avatar != null && iuser.avatar.length()!=0) {
					String headerImgUrl = quaberex.ZSHEADIMGURL + iuser.avatar;
					if (!headerImgUrl.equals("")) 
						MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,imagehead, options,new AnimateFirstDisplayListener());
				}
				iuser = MyApplication.getInstance().iQuaberex.iUser;
				loginlayout.setVisibility(View.GONE);
				onlinelayout.setVisibility(View.VISIBLE);
				username.setText(iuser.thirdid);
			}else {
				loginlayout.setVisibility(View.VISIBLE);
				onlinelayout.setVisibility(View.GONE);
				username.setText("");
				imagehead.setImageDrawable(getResources().getDrawable(R.drawable.user_head_m));
			}
		}
		if (iuser.usernickname != null && iuser.usernickname.length()!=0) {
			username.setText(iuser.usernickname);
		}
		
		if(SharedPreferencesUtil.getSPInt(getActivity(),MsgActivity.msg_noreadcount) == 0){
			msg_noreadcountText.setText("0");
			msg_noreadcountText.setVisibility(View.GONE);
			newlayout.setVisibility(View.GONE);
		}else {
			msg_noreadcountText.setVisibility(View.VISIBLE);
			msg_noreadcountText.setText(SharedPreferencesUtil.getSPInt(getActivity(),MsgActivity.msg_noreadcount) + "");
			newlayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.playrecord://最近播放
			startActivity(new Intent(getActivity(),PlayRecordActivity.class));
			map.put("我的", "最近播放");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;
		case R.id.myactivitis://我的活动
			getActivity().startActivity(new Intent(getActivity(),RecordMyActivitiesActivity.class));
			map.put("我的", "我的活动");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;
		case R.id.messagelayout://消息
			startActivity(new Intent(getActivity(),MsgActivity.class));
			map.put("我的", "消息");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;
		case R.id.myrecorder://我的录音
			Intent intentRecord = new Intent(getActivity(), RecordMyActivity.class);
			startActivity(intentRecord);
			map.put("我的", "我的录音");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;
		case R.id.mycollection://我的收藏
			startActivity(new Intent(getActivity(),MyCollectionActivity.class));
			map.put("我的", "我的收藏");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;
		case R.id.setting://设置
			startActivity(new Intent(getActivity(),SystemsettingsActivity.class));
			map.put("我的", "系统设置");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;
		case R.id.loginlayout://登录
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("from", true);
			startActivity(intent);
			map.put("我的", "登录");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;
		case R.id.imagehead://头像
			if (onlinelayout.getVisibility() == View.VISIBLE) {
				if (iuser.username != null && iuser.username.length() != 0) {
					Intent intent1 = new Intent(getActivity(), UserDetailActivity.class);
					startActivity(intent1);
				}else {
					Intent intent1 = new Intent(getActivity(),ThirdRegistrationActivity.class);
					intent1.putExtra("thirdtype", "userfragment");
					startActivity(intent1);
				}
				map.put("我的", "头像");
				MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			}
			break;
		case R.id.questions://专业指导
			startActivity(new Intent(getActivity(),QuestionsActivity.class));
			break;
		case R.id.aboutus://关于我们
			startActivity(new Intent(getActivity(),AboutHongdaishuActivity.class));
			map.put("我的", "关于我们");
			MobclickAgent.onEventValue(getActivity(), "SubButtonClick", map, 1);
			break;

		default:
			break;
		}
	}
	public void updateUserInfo(){
		if (MyApplication.getInstance().iQuaberex.iUser.username != null && MyApplication.getInstance().iQuaberex.iUser.username.length() != 0) {
			MyApplication.getInstance().iQuaberex.ChangeUserInfo(ApiId.PUTUSERINFO, new HashMap<String, Object>(), new HTTPObserver() {
				@Override
				public <T> boolean HttpResult(T id, int apiId) {
					@SuppressWarnings("unchecked")
					Map<String, Object> userMap = (Map<String, Object>) id;
					MyApplication.getInstance().iQuaberex.iUser.UpdatauserInfo(userMap);
					if (getActivity() != null)// 页面还在时才刷新
						updateview();
					return false;
				}
				@Override
				public boolean HttpEvent(int responseErr, String eventDescription) {
					return false;
				}
			});
		}else if (MyApplication.getInstance().iQuaberex.iUser.thirdid != null && MyApplication.getInstance().iQuaberex.iUser.thirdid.length() != 0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("thirdtype", MyApplication.getInstance().iQuaberex.iUser.thirdtype);
			map.put("thirdid", MyApplication.getInstance().iQuaberex.iUser.thirdid);
			MyApplication.getInstance().iQuaberex.ChangeUserInfo(ApiId.THIRDGETUSERDETAIL, map, new HTTPObserver() {
				@Override
				public <T> boolean HttpResult(T id, int apiId) {
					@SuppressWarnings("unchecked")
					Map<String, Object> userMap = (Map<String, Object>) id;
					MyApplication.getInstance().iQuaberex.iUser.UpdatauserInfo(userMap);
					if (getActivity() != null)// 页面还在时才刷新
						updateview();
					return false;
				}
				
				@Override
				public boolean HttpEvent(int responseErr, String eventDescription) {
					return false;
				}
			});
		}else {
			updateview();
		}
	}
	@Override
	public void onResume() {
		if (MainActivity.tabType == 3) {
			updateUserInfo();
		}
		super.onResume();
	}

}
