/*
 * Binds a list of recording rows, each a HashMap keyed by MircoConstants names, to
 * record_check_record_item views, reusing each row view through a ViewHolder stored as its tag.
 * getView fills the dates from a millisecond timestamp string, then the title, age, theme, cover
 * image and date-header visibility. setholder then wires the per-row clicks and shows the playing
 * marker by comparing the row's mixed MP3 path with PlayerService's current track. isSelected
 * holds one false flag per row index and is rebuilt whenever the list is set through the
 * constructor or setDataChange.
 */
package com.zs.player.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zs.player.R;
import com.zs.player.RecordCheckRecordListActivity;
import com.zs.player.comm.DateFormatUtils;
import com.zs.player.comm.SdPath;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.musicplayer.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class RecordCheckRecordListAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, Object>> dataList;
	private Activity activity;
	private LayoutInflater mInflater;
	private HashMap<String, Object> tmpItemMap;
	/**
	 * Keys are row indexes 0..size-1; init resets every entry to false, so replacing the list
	 * discards any earlier selection.
	 */
	public HashMap<Integer, Boolean> isSelected;
	/**
	 * Caches the child views of one inflated row so a recycled convertView skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		RelativeLayout top_layout;
		Button right_btn;
		LinearLayout leftlayout;
		Button right_layout;
		ImageView imageView;
		TextView datetext;
		TextView titletext;
		TextView agetext;
		TextView themetext;
		ImageView image_playing;
		TextView timetext;
	}

	public RecordCheckRecordListAdapter(Activity activity,ArrayList<HashMap<String, Object>> list) {

		this.activity = activity;
		dataList = list;
		// init runs before any getView call so isSelected has an entry for each row of the initial
		// list.
		init(dataList);
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		View v = convertView;

		// A null convertView means no recycled row is available, so a new one is inflated and its
		// views are cached in the tag; otherwise the cached holder is reused and every field below
		// must be overwritten or the previous row's values remain.
		if (v == null) {

			holder = new ViewHolder();

			v = mInflater.inflate(R.layout.record_check_record_item, null);
			
			holder.top_layout = (RelativeLayout) v.findViewById(R.id.toplayout);
			holder.right_btn = (Button) v.findViewById(R.id.right_btn);
			holder.leftlayout = (LinearLayout) v.findViewById(R.id.leftlayout);
			
			// right_layout and right_btn both hold the R.id.right_btn button; setholder attaches
			// the click listener through right_layout.
			holder.right_layout = (Button) v.findViewById(R.id.right_btn);
			
			holder.imageView = (ImageView) v.findViewById(R.id.imageView);
			
			holder.datetext = (TextView) v.findViewById(R.id.datetext);
			holder.titletext = (TextView) v.findViewById(R.id.titletext);
			holder.agetext = (TextView) v.findViewById(R.id.agetext);
			holder.themetext = (TextView) v.findViewById(R.id.themetext);
			holder.timetext = (TextView) v.findViewById(R.id.timetext);
		
			holder.image_playing = (ImageView)v.findViewById(R.id.image_playing);
			
			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();
		}

		if (dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname) != null) {
			
			// The value is a millisecond timestamp stored as a string; Long.parseLong throws
			// NumberFormatException if it is not a whole number.
			String datetime = dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname).toString();
			
			// A timestamp on the current day shows the label 今天 (today); any other day is
			// formatted as MM/dd.
			if (DateFormatUtils.isToday(DateFormatUtils.getCurrentTime(), Long.parseLong(datetime))) {
				
				holder.datetext.setText("今天");
		
			}else{
				
				// A null timestamp leaves the dates from whatever row this recycled view showed
				// before; a null title, age or theme below is cleared.
				holder.datetext.setText(DateFormatUtils.formatDate(Long.parseLong(dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()),"MM/dd"));
				
			}
			
			
		}

		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Title) != null) {

			holder.titletext.setText(dataList.get(position).get(MircoConstants.RecordFile_Info_Title).toString());

			setBlodTextView(holder.titletext);
		} else {
			holder.titletext.setText("");
		}

		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Age) != null)
			holder.agetext.setText(dataList.get(position).get(MircoConstants.RecordFile_Info_Age).toString());
		else
			holder.agetext.setText("");


		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Theme) != null)
			holder.themetext.setText(dataList.get(position).get(MircoConstants.RecordFile_Info_Theme).toString());
		else
			holder.themetext.setText("");

		// timetext shows the full yyyy/MM/dd HH:mm form of the same timestamp that drives
		// datetext.
		if (dataList.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname)!=null){
			
			holder.timetext.setText(DateFormatUtils.formatDate(Long.parseLong(dataList
					.get(position).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()),
					"yyyy/MM/dd HH:mm"));
		}

		
		// A null cover keeps whatever image the recycled view had; an empty string shows the
		// bundled player_bigimg; any other value is treated as a file path and decoded through
		// ImageUtil.getBitmapFromSD inside this getView call.
		if (dataList.get(position).get(MircoConstants.RecordFile_Info_Cover) != null) {

			holder.imageView.setScaleType(ScaleType.FIT_XY);

			if(dataList.get(position).get(MircoConstants.RecordFile_Info_Cover).toString().equals(""))
			{
				holder.imageView.setImageResource(R.drawable.player_bigimg);
				
			}
			else
			{
				
				String path = dataList.get(position).get(MircoConstants.RecordFile_Info_Cover).toString();
					
				Bitmap bit = ImageUtil.getBitmapFromSD(path);
				
				holder.imageView.setImageBitmap(bit);
			}
			
			
		}

		// The flag is matched by its string form, so both Boolean true and the string "true" show
		// the date header; a null flag leaves the recycled view's visibility unchanged.
		if (dataList.get(position).get("isShowDate") != null) {
			if (dataList.get(position).get("isShowDate").toString().equals("true")) {

				holder.top_layout.setVisibility(View.VISIBLE);

			} else {
				holder.top_layout.setVisibility(View.GONE);
			}
		}

		// A HashMap copy of the row is captured by the button listener in setholder, so later
		// replacement of this list entry does not change what that listener sends.
		final HashMap<String, Object> map = new HashMap<String, Object>(dataList
				.get(position));

		setholder(holder, map, position);

		return v;

	}

	/**
	 * Runs on every bind, replacing the listeners left by the row this view showed before so
	 * clicks act on the current position.
	 */
	private void setholder(final ViewHolder holder,
			final HashMap<String, Object> map, final int position) {

		holder.right_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				RecordCheckRecordListActivity.getInstance().joinActivities(map);
				
			}
		});

		
		
		
		
		// Hidden first because a recycled view may still show the marker from another row.
		holder.image_playing.setVisibility(View.GONE);
		
		// show the playing marker when this record is the track currently playing
		if(PlayerService.mp3Infos != null){
			
			// PlayerService.getCurrent(activity) is used as the index into mp3Infos to find the
			// current track's audio URL.
			if(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl() != null){
				
				if(map.get(MircoConstants.RecordFile_Info_RecordVidioname) != null){
					
					// The recording's timestamp is mapped through SdPath.getMixResultMP3Path; the
					// marker shows only when that path equals the current track's audio URL
					// string.
					String playfile = SdPath.getMixResultMP3Path(map.get(MircoConstants.RecordFile_Info_RecordVidioname).toString())	;
					
					String audiourl = PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl();
					
					if(playfile.equals(audiourl)){
						
						holder.image_playing.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		 
		
		holder.leftlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// playLocalMusic receives the full dataList and this row's position rather than
				// the copied map.
				PlayMusicSetDate.playLocalMusic(activity,position, dataList); 
				
			}
		});
	}
	
	
	
	/**
	 * Swaps in the new list by reference, rebuilds isSelected for its size, then asks the list
	 * view to rebind every row.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> list) {

		dataList = list;
		
		init(dataList);
		
		notifyDataSetChanged();

	}

	
	private void setBlodTextView(TextView textView) {
		TextPaint tp = textView.getPaint();
		tp.setFakeBoldText(true);
	}
	
	/**
	 * Example: a list of 3 rows gives isSelected {0=false, 1=false, 2=false}; an empty list gives
	 * an empty map.
	 */
	private void init(ArrayList<HashMap<String, Object>> list) {  

        isSelected = new HashMap<Integer, Boolean>();  

        for (int i = 0; i < list.size(); i++) {  

            isSelected.put(i, false);  

        }  

    } 
}
