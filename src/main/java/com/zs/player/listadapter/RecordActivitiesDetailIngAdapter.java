/*
 * Binds the users who joined an activity that is still running to grid cells that show a nickname
 * and an avatar. getView recycles cells through a ViewHolder, builds each avatar URL from a shared
 * prefix plus the record's relative path, and loads the avatar through the application-wide image
 * loader, with a default head image as the placeholder. A click opens the signed-in user's own
 * channel or another user's channel, decided by comparing user ids. setDataChange replaces the
 * list and triggers a redraw.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class RecordActivitiesDetailIngAdapter extends BaseAdapter {

	private Activity activity;
	@SuppressWarnings("unused")
	private HashMap<String, Object> tmpItemMap;
	/**
	 * Each element needs usernickname and userid. The avatar value is optional.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> dataList;

	private LayoutInflater mInflater;
	/**
	 * Holds the two child views of a cell, looked up once when the cell is inflated.
	 */
	static class ViewHolder {
		TextView nicktext;
		ImageView imageView;
	}
	private DisplayImageOptions options;

	public RecordActivitiesDetailIngAdapter(Activity act,
			ArrayList<LinkedTreeMap<String, Object>> mData) {
		this.activity = act;
		this.dataList = mData;
		mInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// user_head_m stands in while an avatar loads, when it is missing and when it fails.
		// Images are cached in memory and on disk and scaled to the size of the view.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.build();
	}
	@Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Object getItem(int index)
    {
        return this.dataList.get(index);
    }

    @Override
    public long getItemId(int position)
    {
        // Every cell reports id 0, so cells are told apart only by position.
        return 0;
    }
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		 if (convertView == null)
         {
			 holder = new ViewHolder();
			 // The grid cell layout, inflated without a parent, so its root layout_* attributes
			 // are not applied against the grid.
			 convertView = mInflater.inflate(R.layout.record_acitivties_detail_ing_grid_item, null);
			 holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
		     holder.nicktext=(TextView)convertView.findViewById(R.id.zhuboName);
		     
             convertView.setTag(holder);
         }
         else
         {
             holder = (ViewHolder) convertView.getTag();
         }
			// A missing usernickname throws NullPointerException here.
			holder.nicktext.setText(this.dataList.get(index).get("usernickname").toString());
		
		
		// A null, empty or "null" avatar shows the default head, so a recycled cell keeps no
		// previous user's head image.
		if(this.dataList.get(index).get("avatar")!=null&&!this.dataList.get(index).get("avatar").toString().equals("")&&!this.dataList.get(index).get("avatar").toString().equals("null")){
			
				
				// The avatar value is a relative path appended to the quaberex.ZSHEADIMGURL prefix.
				// For example, prefix P plus "a/1.jpg" gives "Pa/1.jpg". A null prefix does not
				// throw, as it becomes the text "null".
				String headerImgUrl=quaberex.ZSHEADIMGURL+dataList.get(index).get("avatar").toString();
				// FIT_XY stretches the avatar to fill the cell without keeping its aspect ratio.
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				MyApplication.getInstance().imageLoader.displayImage(headerImgUrl, holder.imageView, options, new AnimateFirstDisplayListener());
				
			}else{
				MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
			}
		HashMap<String, Object> map = new HashMap<String, Object>(this.dataList.get(index));
		
	
  
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The comparison reads dataList and the signed-in user when the cell is clicked.
				// Matching ids open RecordMyChannelActivity with no extras. Any other id opens
				// RecordOthersChannelActivity with that id as User_ID.
				if(!dataList.get(index).get("userid").toString().equals(MyApplication.getInstance().iQuaberex.iUser.id)){
					Intent intent = new Intent(activity,RecordOthersChannelActivity.class);
					intent.putExtra("User_ID", dataList.get(index).get("userid").toString());
					activity.startActivity(intent);
				}else{
					Intent intent = new Intent(activity,RecordMyChannelActivity.class);
					activity.startActivity(intent);
				}
	
			}
		});
		
		setholder(holder, map, index);
		
		return convertView;
	}
	private void setholder(ViewHolder holder,HashMap<String, Object> map,int index){
	
		
		
	}
	
  
    
    
 // 设置动画效果的类      
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
    
       /**
        * Static and shared by every listener in this adapter. It records each avatar URL after its
        * first fade, so a later load of the same URL shows without animation.
        */
       static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());     
       
       @Override  
       public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {          
           if (loadedImage != null) {  
               ImageView imageView = (ImageView) view;  
               boolean firstDisplay = !displayedImages.contains(imageUri);  
               if (firstDisplay) {     
            	   // A fade of 500 milliseconds, run once for each URL.
            	   FadeInBitmapDisplayer.animate(imageView, 500);  
                   displayedImages.add(imageUri);  
               }  
           }  
       }  
    }
	
	/**
	 * Swaps the reference, so getCount and getItem read the new list, and asks the grid to rebind
	 * its visible cells.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String,Object>> myData){
		
		this.dataList = myData;
		notifyDataSetChanged();//数据集变化后,通知adapter
	}
}
