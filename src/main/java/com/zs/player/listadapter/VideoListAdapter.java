/*
 * Lists playlist entries as numbered titles taken from each map's resname value, colouring the
 * entry at the index given at construction. Tapping another entry calls play on the owning
 * VideoPlayerActivity and dismisses its popup.
 */
package com.zs.player.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zs.player.R;
import com.zs.player.videoplayer.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 视频播放列表：正在播放的一行高亮，点别的行就在 VideoPlayerActivity 里播放那一行并关掉列表。
 */
public class VideoListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Fixed at construction; the popup closes after a pick, so the highlight is never moved here.
	 */
	private int position; // 正在播放的下标
	private LayoutInflater mInflater;

	public VideoListAdapter(Context context, ArrayList<HashMap<String, Object>> list, int position) {
		this.context = context;
		this.list = list;
		this.position = position;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_video_list, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.video_title);
		Object name = list.get(index).get("resname");
		// Example: index 0 with resname "A" shows 1、A; a missing resname shows only the number.
		title.setText((index + 1) + "、" + (name == null ? "" : name.toString()));
		title.setTextColor(context.getResources().getColor(
				index == position ? R.color.greentextcolor_text : R.color.white));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index != position) {
					// The adapter must be built with a VideoPlayerActivity as its context;
					// otherwise this cast throws on click.
					VideoPlayerActivity activity = (VideoPlayerActivity) context;
					activity.play(index);
					activity.myPopupWindow.dismiss();
				}
			}
		});
		return convertView;
	}
}
