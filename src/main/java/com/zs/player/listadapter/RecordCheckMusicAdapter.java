/*
 * Shows numbered song rows, each with its name followed by ".mp3" and its length formatted as
 * minutes and seconds. getView reuses rows through a ViewHolder, and setDataChange swaps the list
 * and redraws.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.player.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordCheckMusicAdapter extends BaseAdapter
{
    private Activity                     context;
    private LayoutInflater               mInflater;
    private ArrayList<HashMap<String, Object>> dataList;

    public RecordCheckMusicAdapter(Context context, ArrayList<HashMap<String, Object>> dataList)
    {
        // The context must be an Activity, or this cast throws.
        this.context = (Activity) context;
        this.dataList = dataList;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return dataList.size();
    }

    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View view = convertView;
        if (view == null)
        {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.record_check_music_item, null);
            holder.Name = (TextView) view.findViewById(R.id.name);
            holder.Time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Numbering is 1-based, e.g. position 0 shows "1. name.mp3".
        holder.Name.setText(String.valueOf(position + 1) + ". " + dataList.get(position).get("SongName").toString()+".mp3");
        // The Time entry must be an integer string of milliseconds, or parseInt throws.
        holder.Time.setText(toTime(Integer.parseInt(dataList.get(position).get("Time").toString())));
        return view;
    }
    
    public void setDataChange(ArrayList<HashMap<String, Object>> aData) {
        this.dataList = aData;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        TextView        Name;
        TextView        Time;
    }
    
    /**
     * Converts milliseconds to "mm:ss", dropping whole hours: 754000 gives 754 s, 12 min 34 s,
     * "12:34"; 3725000 gives 3725 s, 62 min 5 s, then 62 % 60 = 2, so "02:05".
     */
    public String toTime(int time)
    {
        time /= 1000;
        int minute = time / 60;
        int second = time % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }
}
