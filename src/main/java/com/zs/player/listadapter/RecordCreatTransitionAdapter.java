/*
 * Shows a list of activities parsed into Gson LinkedTreeMap rows, each with a name and a start and
 * end date, plus a join button per row. Pressing the button publishes the record map given to the
 * constructor to that row's activity id through RecordPublish. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.zs.player.R;
import com.zs.player.mircobo.RecordPublish;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordCreatTransitionAdapter extends BaseAdapter {

	private ArrayList<LinkedTreeMap<String, Object>> dataList;
	private Activity activity;
	private LayoutInflater mInflater;
	private HashMap<String, Object> tmpItemMap;
	/**
	 * The record to publish, shared by every row; each join button sends this same map with a
	 * different activity id.
	 */
	private HashMap<String, Object> iRecordMap;
	
	static class ViewHolder {
		
		TextView titletext;
		TextView timetext;
		Button joinbtn;
	}

	public RecordCreatTransitionAdapter(Activity activity,ArrayList<LinkedTreeMap<String, Object>> list,HashMap<String, Object> recordMap) {

		this.activity = activity;
		dataList = list;
		iRecordMap = recordMap;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		View v = convertView;

		if (v == null) {

			holder = new ViewHolder();

			v = mInflater.inflate(R.layout.record_creat_transition_activities_item, null);
			
			holder.titletext = (TextView) v.findViewById(R.id.name);
					
			holder.joinbtn = (Button) v.findViewById(R.id.joinBtn);
			
			holder.timetext = (TextView) v.findViewById(R.id.data);


			v.setTag(holder);

		} else {

			holder = (ViewHolder) v.getTag();
		}

		// Each row must carry activityname, startdate, enddate and id; calling toString on a
		// missing value throws NullPointerException.
		holder.titletext.setText(dataList.get(position).get("activityname").toString());
		
		// Keeps the first 10 characters of the date string and swaps hyphens for dots, so a value
		// in yyyy-MM-dd form, with or without a time part, becomes yyyy.MM.dd; a value shorter
		// than 10 characters throws StringIndexOutOfBoundsException.
		String sd = dataList.get(position).get("startdate").toString().substring(0, 10).replace("-", ".");
		String ed = dataList.get(position).get("enddate").toString().substring(0, 10).replace("-", ".");
		
		holder.timetext.setText(sd + "-" + ed);
		
		// The listener is replaced on every bind so a recycled view's button publishes for the
		// current position, reading the id from dataList at click time.
		holder.joinbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Log.v("activitiesID----", dataList.get(position).get("id").toString());
				
				new RecordPublish(activity,iRecordMap,dataList.get(position).get("id").toString(),1,"2").publish();
				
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
	 * Replaces the list by reference and rebinds; iRecordMap stays the one given to the
	 * constructor.
	 */
	public void setDataChange(ArrayList<LinkedTreeMap<String, Object>> list) {

		dataList = list;

		notifyDataSetChanged();

	}

	
	private void setBlodTextView(TextView textView) {

		TextPaint tp = textView.getPaint();
		
		tp.setFakeBoldText(true);
		
	}
	
	
}
