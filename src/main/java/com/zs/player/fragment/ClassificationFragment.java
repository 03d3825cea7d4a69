/*
 * Shows eight category image buttons and, when one is tapped, opens SpecialActivity with an
 * integer classID extra for that category and logs a SubButtonClick analytics event through
 * MobclickAgent. onCreateView inflates the layout, and initView makes this fragment the click
 * listener of every button, so all taps go through the one onClick switch keyed on the view id.
 */
package com.zs.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.zs.player.R;
import com.zs.player.SpecialActivity;

import java.util.HashMap;
import java.util.Map;

/***
 * 一级分类Fragment
 *
 */
public class ClassificationFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Root view inflated in onCreateView; initView looks up all eight buttons inside it, so it
	 * must be set before initView runs.
	 */
	private View contentView;
	private ImageView btn_music1;
	private ImageView btn_music2;
	
	private ImageView btn_video1;
	private ImageView btn_video2;
	
	private ImageView btn_yinger;
	private ImageView btn_youer;
	
	private ImageView btn_duduxiong;
	private ImageView btn_ertong;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		contentView = inflater.inflate(R.layout.fragment_classifi, container,false);
		initView();
		return contentView;
	}
	
	
	private void initView(){
		btn_music1 = (ImageView) contentView.findViewById(R.id.btn_music1);
		btn_music1.setOnClickListener(this);
		btn_music2 = (ImageView) contentView.findViewById(R.id.btn_music2);
		btn_music2.setOnClickListener(this);
		btn_video1 = (ImageView) contentView.findViewById(R.id.btn_video1);
		btn_video1.setOnClickListener(this);
		btn_video2 = (ImageView) contentView.findViewById(R.id.btn_video2);
		btn_video2.setOnClickListener(this);
		btn_yinger = (ImageView) contentView.findViewById(R.id.btn_yinger);
		btn_yinger.setOnClickListener(this);
		btn_youer = (ImageView) contentView.findViewById(R.id.btn_youer);
		btn_youer.setOnClickListener(this);
		btn_duduxiong = (ImageView) contentView.findViewById(R.id.btn_duduxiong);
		btn_duduxiong.setOnClickListener(this);
		btn_ertong = (ImageView) contentView.findViewById(R.id.btn_ertong);
		btn_ertong.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// The intent and event map are built fresh on every click, before the id is checked; an id
		// outside the eight cases falls to default, and nothing is started or logged.
		Intent intent = new Intent(getActivity(),
				SpecialActivity.class);
		Map<String, String> map = new HashMap<String, String>();
		switch (v.getId()) {
			case R.id.btn_music1:
	
				// Every case follows the same pattern: put a distinct classID (11, 12, 21, 22, 3,
				// 4, 5 or 6) for SpecialActivity to read, start it, then record the category label
				// under the one shared map key with an event value of 1.
				intent.putExtra("classID",11);
				getActivity().startActivity(intent);
				
				map.put("分类", "听故事0-3");
				// The label in the map is what tells apart which button fired the shared
				// SubButtonClick event.
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
			case R.id.btn_music2:
	
	
				intent.putExtra("classID",12);
				getActivity().startActivity(intent);
				map.put("分类", "听故事3-7");
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
			case R.id.btn_video1:
	
	
				intent.putExtra("classID",21);
				getActivity().startActivity(intent);
				
				map.put("分类", "看动画0-3");
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
			case R.id.btn_video2:
	
	
				intent.putExtra("classID",22);
				getActivity().startActivity(intent);
				
				map.put("分类", "看动画3-7");
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
	
			case R.id.btn_yinger:
	
	
				intent.putExtra("classID",3);
				getActivity().startActivity(intent);
				
				map.put("分类", "婴儿画报");
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
	
			case R.id.btn_youer:
	
	
				intent.putExtra("classID",4);
				getActivity().startActivity(intent);
				
				map.put("分类", "幼儿画报");
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
	
			case R.id.btn_duduxiong:
	
	
				intent.putExtra("classID",5);
				getActivity().startActivity(intent);
			
				map.put("分类", "嘟嘟熊");
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
	
			case R.id.btn_ertong:
	
	
				intent.putExtra("classID",6);
				getActivity().startActivity(intent);
				
				map.put("分类", "中国儿童画报");
				MobclickAgent.onEventValue(getActivity(),"SubButtonClick", map, 1);
				
				break;
	
			default:
				break;
		}
	}
	

}
