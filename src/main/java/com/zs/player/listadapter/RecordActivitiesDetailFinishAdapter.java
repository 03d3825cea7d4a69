/*
 * Binds the finished entries of an activity to list rows that show a bold title, the user's
 * nickname, an age field, the update time, an up count, a theme name and a cover image. The
 * constructor prepares shared image options. getView recycles rows through a ViewHolder, fills
 * every text from the record map, maps the category id to local text, and loads the cover. A click
 * compares the entry's user id with the signed-in user's id to open either the user's own channel
 * or another user's channel. setDataChange swaps the list and triggers a redraw.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextPaint;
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
import com.zs.player.mircobo.MircoConstants;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecordActivitiesDetailFinishAdapter extends BaseAdapter {

	private Activity activity;
	@SuppressWarnings("unused")
	private HashMap<String, Object> tmpItemMap;
	/**
	 * Every element must carry resname, usernickname, ageobject, updatedate, upcount, categoryid
	 * and userid, because getView or the click handler calls toString on each of them.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> dataList;

	private LayoutInflater mInflater;
	/**
	 * One field per child view in the item layout, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView titletext;
		TextView nicktext;
		TextView agetext;
		TextView themetext;
		TextView timetext;
		TextView zantext;
		ImageView imageView;
	}
	private DisplayImageOptions options;

	public RecordActivitiesDetailFinishAdapter(Activity act,
			ArrayList<LinkedTreeMap<String, Object>> mData) {
		this.activity = act;
		this.dataList = mData;
		mInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Same settings as the other record adapters, but downloadfailed2 is the drawable for
		// loading, empty URI and failure.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.downloadfailed2)
				.showImageForEmptyUri(R.drawable.downloadfailed2)
				.showImageOnFail(R.drawable.downloadfailed2).cacheInMemory(true)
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
        // All rows share id 0, so only the position tells rows apart.
        return 0;
    }
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		 if (convertView == null)
         {
			 holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.record_acitivties_detail_finish_list_item, null);
			 holder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
		     holder.titletext=(TextView)convertView.findViewById(R.id.title);
		     holder.nicktext=(TextView)convertView.findViewById(R.id.nick);
		     holder.agetext=(TextView)convertView.findViewById(R.id.age);
		     holder.themetext=(TextView)convertView.findViewById(R.id.theme);
		     holder.timetext=(TextView)convertView.findViewById(R.id.time);
		     holder.zantext=(TextView)convertView.findViewById(R.id.zanNum);
		     
             convertView.setTag(holder);
         }
         else
         {
             holder = (ViewHolder) convertView.getTag();
         }
			// A missing key makes the toString call throw NullPointerException, so the bind fails
			// for that row.
			holder.titletext.setText(this.dataList.get(index).get("resname").toString());
			// Bold is set again on every bind. Every title is bold, so a recycled row never shows
			// plain text.
			setBlodTextView(holder.titletext);
			holder.nicktext.setText(this.dataList.get(index).get("usernickname").toString());
			holder.agetext.setText(this.dataList.get(index).get("ageobject").toString());
			holder.timetext.setText(this.dataList.get(index).get("updatedate").toString());
			holder.zantext.setText(this.dataList.get(index).get("upcount").toString());
			
			
		//设置主播类别
			String themeDes=MircoConstants.ThemeServerIdCorrespondingToLocalText(this.dataList.get(index).get("categoryid").toString());
			holder.themetext.setText(themeDes);
		
		
		// A null, empty or "null" cover shows the placeholder, so the recycled ImageView keeps no
		// previous row's image; the scale type stays from an earlier bind.
		if(this.dataList.get(index).get("frontcover")!=null&&!this.dataList.get(index).get("frontcover").toString().equals("")&&!this.dataList.get(index).get("frontcover").toString().equals("null")){
			
				
				String headerImgUrl=dataList.get(index).get("frontcover").toString();
				// FIT_XY stretches the cover to fill the whole view and ignores its aspect ratio.
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				MyApplication.getInstance().imageLoader.displayImage(headerImgUrl, holder.imageView, options, new AnimateFirstDisplayListener());
				
			}else{
				MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
			}
		HashMap<String, Object> map = new HashMap<String, Object>(this.dataList.get(index));
		
	
  
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The check runs at click time, against the current dataList and the signed-in
				// user. A different id opens RecordOthersChannelActivity with User_ID, for example
				// "42" against "7". An equal id opens RecordMyChannelActivity without extras, for
				// example "42" against "42".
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
	
	/**
	 * Sets fake bold on the view's own TextPaint, which makes the text look bold without a bold
	 * typeface. The setting stays on that view when it is recycled.
	 */
	private void setBlodTextView(TextView tv){
		
		 TextPaint tp = tv.getPaint(); 
	    	tp.setFakeBoldText(true);
		
	}
    
    
 // 设置动画效果的类      
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {  
    
       /**
        * Static and shared by every listener of this adapter, so a URL fades in only the first
        * time it loads.
        */
       static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());     
       
       @Override  
       public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {          
           if (loadedImage != null) {  
               ImageView imageView = (ImageView) view;  
               boolean firstDisplay = !displayedImages.contains(imageUri);  
               if (firstDisplay) {     
            	   // The fade lasts 500 milliseconds and is applied only when the URL is not yet
            	   // recorded.
            	   FadeInBitmapDisplayer.animate(imageView, 500);  
                   displayedImages.add(imageUri);  
               }  
           }  
       }  
    }
	
	/**
	 * The next layout pass reads getCount and the items from the new list. Rows that are already
	 * bound pick up the change through notifyDataSetChanged.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String,Object>> myData){
		
		this.dataList = myData;
		notifyDataSetChanged();//数据集变化后,通知adapter
	}
}
