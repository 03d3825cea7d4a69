/*
 * Binds channel rows, held as Gson LinkedTreeMap objects, to fragment_home_mircobo_item views
 * showing an avatar, channel name, host name, published-record count and attention count. Avatars
 * are fetched by the application's shared Universal Image Loader with the options built in the
 * constructor, and AnimateFirstDisplayListener fades each image URL in the first time it loads.
 * Tapping a row opens RecordMyChannelActivity when the row's userid matches MyApplication's
 * current user id, or otherwise RecordOthersChannelActivity with that id.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.RecordOthersChannelActivity;
import com.brariren.MyApplication;
import com.quaberex.quaberex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecordHomeHotMircoAdapter extends BaseAdapter {

	private ArrayList<LinkedTreeMap<String, Object>> dataList;
	private Activity activity;
	private LayoutInflater mInflater;
	private HashMap<String, Object> tmpItemMap;
	/**
	 * Shared by every avatar load: user_head_m stands in while loading, for an empty URI and on
	 * failure, and results are cached in memory and on disc.
	 */
	private DisplayImageOptions options;
	/**
	 * One listener per adapter, but the list of shown URLs it checks is static and so is shared
	 * across adapters.
	 */
	AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	static class ViewHolder {
		ImageView imageView;
		TextView channelnametext;
		TextView bozhutext;
		TextView recordcount;
		LinearLayout line;
		TextView zanNum;
	}

	public RecordHomeHotMircoAdapter(Activity activity,ArrayList<LinkedTreeMap<String, Object>> list) {

		this.activity = activity;

		dataList = list;

		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
		builder.showImageOnLoading(R.drawable.user_head_m);
		builder.showImageForEmptyUri(R.drawable.user_head_m);	
		builder.showImageOnFail(R.drawable.user_head_m);
		builder.cacheInMemory(true);
		builder.cacheOnDisc(true);
		builder.considerExifParams(true);
		options = builder.build();
	}

	@Override
	public int getCount() {

		return dataList.size();

	}

	@Override
	public Object getItem(int position) {

		return dataList.get(position);

	}

	@Override
	public long getItemId(int position) {

		return 0;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		View v = convertView;

		if (v == null) {

		

			holder = new ViewHolder();

			v = mInflater.inflate(R.layout.fragment_home_mircobo_item, null);
			
			
			holder.imageView = (ImageView) v.findViewById(R.id.imageView);
			
			holder.channelnametext = (TextView) v.findViewById(R.id.channelnametext);
			holder.bozhutext = (TextView) v.findViewById(R.id.bozhutext);
			holder.recordcount = (TextView) v.findViewById(R.id.recordcount);
			holder.zanNum = (TextView) v.findViewById(R.id.zanNum);
			holder.line = (LinearLayout)v.findViewById(R.id.line);
			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();
			
		}

		// The tag is cleared before binding so a recycled view without an avatar does not keep the
		// previous row's URL; with an avatar it is set to the requested URL below.
		holder.imageView.refreshDrawableState();
		holder.imageView.setTag("");
		
		
		/*===========listImage======================================*/
		Object avatar = dataList.get(position).get("avatar");

		if (avatar != null) {

			// The avatar value is appended to the ZSHEADIMGURL base; a null avatar skips the
			// loader and shows the default head drawable directly.
			String headImgPath = quaberex.ZSHEADIMGURL
			+ avatar.toString();// 获取图片路径
			
			holder.imageView.setScaleType(ScaleType.FIT_XY);
			
			holder.imageView.setTag(headImgPath);
			
			MyApplication.getInstance().imageLoader.displayImage(headImgPath,holder.imageView,options,animateFirstDisplayListener);

		}else{
			holder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.user_head_m));
		}
		
		// channel name, falling back to nickname, then user name
		if (dataList.get(position).get("channelname")!=null && dataList.get(position).get("channelname").toString().length() > 0) {
			holder.channelnametext.setText(dataList.get(position).get("channelname").toString());
		}else if (dataList.get(position).get("usernickname")!=null && dataList.get(position).get("usernickname").toString().length() > 0) {
			holder.channelnametext.setText(dataList.get(position).get("usernickname").toString());
		}else if (dataList.get(position).get("username")!=null && dataList.get(position).get("username").toString().length() > 0) {
			holder.channelnametext.setText(dataList.get(position).get("username").toString());
		}
		
		// The host label uses username first and is then overwritten by a non-empty usernickname,
		// so the nickname wins; for example username u with an empty nickname shows 主播：u. When
		// neither applies, this label, like the channel name above, keeps the recycled row's text.
		if (dataList.get(position).get("username")!=null) {
			holder.bozhutext.setText("主播：" + dataList.get(position).get("username")
					.toString());
		}
		if (dataList.get(position).get("usernickname")!=null) {
			if(dataList.get(position).get("usernickname").toString().length() > 0)
			holder.bozhutext.setText("主播：" + dataList.get(position).get("usernickname")
					.toString());
		}
		// Shows as 已发布N个故事 (published N stories); a null count, like a null attentioncount below,
		// leaves the recycled text.
		if (dataList.get(position).get("recordcount")!=null)
			holder.recordcount.setText("已发布" + dataList.get(position).get("recordcount").toString() + "个故事");
		
		
		if (dataList.get(position).get("attentioncount")!=null)
			holder.zanNum.setText(dataList.get(position).get("attentioncount").toString());
		
		
		
		// Whole-row click; the row is copied from dataList at click time, so it uses the list that
		// is current when tapped.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				@SuppressWarnings({ "rawtypes", "unchecked" })
				
			    HashMap<String, Object> map = new HashMap<String, Object>(dataList.get(position));
			    
			    

			    if(map != null){
			    	
			    	if(map.get("userid") != null)
			    	{
			    		
			    		// userid is compared by its string form against the current user's id; a
			    		// row without userid does nothing on tap.
			    		if(map.get("userid").toString().equals(MyApplication.getInstance().iQuaberex.iUser.id)){
			    			
			    			Intent searchIntent = new Intent(activity, RecordMyChannelActivity.class);
			    			
							activity.startActivity(searchIntent);
			    			
			    		}
			    		else{
			    		
			    			// Another user's channel receives the id through the User_ID extra.
			    			Intent searchIntent = new Intent(activity, RecordOthersChannelActivity.class);
			    			
							searchIntent.putExtra("User_ID", map.get("userid").toString());
							
							activity.startActivity(searchIntent);
			    		}
			    	}			    	
			    }
				
			}
		});
		
		
		

		final HashMap<String, Object> map = new HashMap<String, Object>(dataList.get(position));

		setholder(holder, map, position);

		return v;

	}

	private void setholder(final ViewHolder holder,
			final HashMap<String, Object> map, final int position) {

	}
	
	
	
	/**
	 * Replaces the list by reference and rebinds; the image options and the display listener are
	 * kept.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String, Object>> list) {

		dataList = list;

		notifyDataSetChanged();

	}

	
	private void setBlodTextView(TextView textView) {

		TextPaint tp = textView.getPaint();
		
		tp.setFakeBoldText(true);
		
	}
	
	
	/**
	 * Fades a loaded image in over 500 ms only the first time its URI completes; later loads of
	 * the same URI, such as when a row is rebound, appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so every adapter instance shares it; nothing here removes URIs, so it grows with
		 * each distinct image shown.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is neither animated nor recorded, so a later successful load of the
			// same URI still fades in.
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
	
	
	
}
