/*
 * Binds a list of activity records, each a string-keyed map parsed by Gson, to list rows that show
 * a date range and a picture. The constructor builds one set of image options that every row
 * reuses. getView recycles rows through a ViewHolder stored in the view tag, writes the date text,
 * loads the picture through the application-wide image loader, and attaches a click listener that
 * opens RecordActivitiesDetailActivity. setDataChange replaces the whole list and makes the list
 * view redraw.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.RecordActivitiesDetailActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecordActivitesReviewAdapter extends BaseAdapter {

	private Activity activity;
	@SuppressWarnings("unused")
	private HashMap<String, Object> tmpItemMap;
	/**
	 * Held by reference as passed in, not copied. Each element maps server field names to values,
	 * and getView needs startdate and enddate on every element.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> dataList;

	private LayoutInflater mInflater;
	/**
	 * Caches a row's child views when the row is inflated, so a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		TextView datatext;
		ImageView imageView;
		RelativeLayout content_layout;
	}
	private DisplayImageOptions options;

	public RecordActivitesReviewAdapter(Activity act,
			ArrayList<LinkedTreeMap<String, Object>> mData) {
		this.activity = act;
		this.dataList = mData;
		mInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// One drawable covers loading, empty URI and failure, so a row never stays blank while its
		// picture is missing. Images are cached in memory and on disk and scaled to the exact size
		// of the target view.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.downloadfailed)
				.showImageForEmptyUri(R.drawable.downloadfailed)
				.showImageOnFail(R.drawable.downloadfailed).cacheInMemory(true)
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
        // Every row reports the same id 0, so a row can be identified only by its position.
        return 0;
    }
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		 if (convertView == null)
         {
			 holder = new ViewHolder();
			 // Inflated with a null parent, so the layout_* attributes on the item root are not
			 // applied against the list.
			 convertView = mInflater.inflate(R.layout.record_activites_review_item, null);
			 holder.content_layout=(RelativeLayout)convertView.findViewById(R.id.contentLayout);
			 holder.imageView=(ImageView)convertView.findViewById(R.id.img_activities);
			 holder.datatext=(TextView)convertView.findViewById(R.id.dataText);
     
             convertView.setTag(holder);
         }
         else
         {
             holder = (ViewHolder) convertView.getTag();
         }
		// Each date is cut to its first ten characters and its dashes become dots, so "YYYY-MM-DD
		// hh:mm" becomes "YYYY.MM.DD", and the two dates are joined by a dash after a label. A
		// value shorter than ten characters throws StringIndexOutOfBoundsException, and a missing
		// key throws NullPointerException.
		holder.datatext.setText("时间："+this.dataList.get(index).get("startdate").toString().substring(0, 10).replace("-", ".")+"-"+this.dataList.get(index).get("enddate").toString().substring(0, 10).replace("-", "."));
			
	
		// Null, empty and the literal text "null" all count as no picture. In that case the
		// placeholder is shown, so a recycled row keeps no image it showed before.
		if(this.dataList.get(index).get("pic")!=null&&!this.dataList.get(index).get("pic").toString().equals("")&&!this.dataList.get(index).get("pic").toString().equals("null")){
			
				String headerImgUrl=dataList.get(index).get("pic").toString();
				// A new listener is created for each bind. The fade state lives in its static
				// list, so the picture fades in only the first time its URL loads.
				MyApplication.getInstance().imageLoader.displayImage(headerImgUrl, holder.imageView, options, new AnimateFirstDisplayListener());
				
			}else{
				MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
			}
		HashMap<String, Object> map = new HashMap<String, Object>(this.dataList.get(index));
		
	
  
		// The listener is set again on every bind and replaces the one from the row this view
		// showed before. A recycled view therefore opens the record it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,RecordActivitiesDetailActivity.class);
				// The click reads dataList when the row is clicked, not when it is bound. After
				// setDataChange, index points into the new list. The id, status and name keys
				// must be present, while intro and pic are optional.
				intent.putExtra("Activities_ID", dataList.get(index).get("id").toString());
				intent.putExtra("Activities_Status", dataList.get(index).get("activitystatus").toString());
				intent.putExtra("Activities_Name", dataList.get(index).get("activityname").toString());
				if(dataList.get(index).get("intro")!=null){
					intent.putExtra("Activities_Intro", dataList.get(index).get("intro").toString());
				}
				if(dataList.get(index).get("pic")!=null){
					intent.putExtra("Activities_Pic", dataList.get(index).get("pic").toString());
				}
				activity.startActivity(intent);
				
	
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
        * Static, so every listener instance shares it, and the URLs it collects stay for as long
        * as the class is loaded. The synchronized wrapper keeps each single call atomic, but the
        * contains-then-add pair below is not one atomic step.
        */
       static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());     
       
       @Override  
       public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {          
           // A null bitmap gets no animation. A URL already in the list shows at once with no
           // fade, for example when the user scrolls back to a row that has been seen.
           if (loadedImage != null) {  
               ImageView imageView = (ImageView) view;  
               boolean firstDisplay = !displayedImages.contains(imageUri);  
               if (firstDisplay) {     
            	   // A fade of 500 milliseconds, applied directly to the view that the loader has
            	   // just filled.
            	   FadeInBitmapDisplayer.animate(imageView, 500);  
                   displayedImages.add(imageUri);  
               }  
           }  
       }  
    }
	
	/**
	 * From here on getCount and getItem read the new list. notifyDataSetChanged makes the list
	 * view call getView again for its visible rows.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String,Object>> myData){
		
		this.dataList = myData;
		notifyDataSetChanged();//数据集变化后,通知adapter
	}
}
