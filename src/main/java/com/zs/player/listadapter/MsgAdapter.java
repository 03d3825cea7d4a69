/*
 * Fills a message list from maps keyed by strings, with one row per message, and turns a tap on a
 * row into an action chosen by its "msgsort" value. getView binds the title, time and content, and
 * picks the unread or read look from "msglife". setholder attaches the click handler, which opens
 * a channel, a detail popup or a web page. Tapping an unread message also asks the server to mark
 * it read. Only when that succeeds does the handler switch the row to read, redraw the list and
 * refresh the activity's unread count. The context must be a MsgActivity, because the handler
 * casts to it.
 */
package com.zs.player.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.MsgActivity;
import com.zs.player.R;
import com.zs.player.RecordOthersChannelActivity;
import com.zs.player.customview.MyPopupWindow;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgAdapter extends BaseAdapter {
	/**
	 * The list is kept by reference, not copied: setDataChange swaps it and the read-mark callback
	 * writes into it.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater mInflater;
	private Context context;

	public MsgAdapter(Activity activity,
			ArrayList<HashMap<String, Object>> arrayList) {
		this.context = activity;
		this.dataList = arrayList;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches a row's child views so that a recycled row skips findViewById; the holder is stored
	 * as the row view's tag.
	 */
	static class ViewHolder {
		LinearLayout itemlayout;
		TextView titleText,contentText,timeText;
		ImageView img_new;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		View tmpView = convertView;
		ViewHolder holder;
		// A null convertView means a fresh row must be inflated; otherwise the holder comes back
		// from the tag set later in this method.
		if (convertView == null) {
			holder = new ViewHolder();
			tmpView = mInflater.inflate(R.layout.msg_item, null);
			holder.itemlayout = (LinearLayout) tmpView.findViewById(R.id.itemlayout);
			holder.titleText = (TextView) tmpView.findViewById(R.id.titleText);
			holder.contentText = (TextView) tmpView.findViewById(R.id.contentText);
			holder.timeText = (TextView) tmpView.findViewById(R.id.timeText);
			holder.img_new = (ImageView) tmpView.findViewById(R.id.img_new);
		} else {
			holder = (ViewHolder) tmpView.getTag();
		}
		
		// The copy gives the click handler its own map. HashMap equality compares contents, so the
		// callback can still find the matching list entry with indexOf.
		final HashMap<String, Object> map = new HashMap<String, Object>(dataList.get(index));
		
		// Each text is set only when its value is non-null and non-empty.
		if(map.get("title")!=null&&map.get("title").toString().length()!=0)holder.titleText.setText(map.get("title").toString());
		if(map.get("createtime")!=null&&map.get("createtime").toString().length()!=0)holder.timeText.setText(map.get("createtime").toString());
		if(map.get("content")!=null&&map.get("content").toString().length()!=0)holder.contentText.setText(map.get("content").toString());
		holder.titleText.setTextColor(context.getResources().getColor(R.color.textcolor_text));
		holder.contentText.setTextColor(context.getResources().getColor(R.color.textcolor_text));
		// Rows start with the unread look, meaning the badge is shown and the text is black. Only
		// a "msglife" of "3003" switches to the read look; any other value keeps the unread look.
		holder.img_new.setVisibility(View.VISIBLE);
		
		holder.titleText.setTextColor(Color.BLACK);
		holder.contentText.setTextColor(Color.BLACK);
		
		if(map.get("msglife")!=null&&map.get("msglife").toString().length()!=0){
			// equals compares the stored object, so only a String "11" matches here, not a number.
			if( map.get("msglife").equals("11")){//未读
				holder.img_new.setVisibility(View.VISIBLE);
				holder.titleText.setTextColor(Color.BLACK);
	    		holder.contentText.setTextColor(Color.BLACK);
			}else if(map.get("msglife").equals("3003")){//已读
				holder.img_new.setVisibility(View.INVISIBLE);
				holder.titleText.setTextColor(context.getResources().getColor(R.color.textcolor_text));
				holder.contentText.setTextColor(context.getResources().getColor(R.color.textcolor_text));
			}
		}
		
		// The tag is set on every bind, so a freshly inflated row also gets its holder.
		tmpView.setTag(holder);
		setholder(holder, map,index);
		return tmpView;
	}

	private void setholder(ViewHolder holder,
			final HashMap<String, Object> map, final int index) {

		holder.itemlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MsgActivity) context).morelayout.setVisibility(View.GONE);
				if(map.get("msgsort")!=null&&map.get("msgsort").toString().length()!=0){
					String msgsort = map.get("msgsort").toString();
					if(msgsort!=null&&msgsort.length()!=0){
						if(msgsort.equals("2")){//录播
							String fromuserid = map.get("fromuserid").toString();
							// A fromuserid of "0" opens no channel.
							if (fromuserid != null && !fromuserid.equals("0")) {
					            Intent RecordOthersChannelintent = new Intent(context,RecordOthersChannelActivity.class);
					            Bundle mBundle = new Bundle();
					            mBundle.putString("User_ID", fromuserid);//用户ID
					            RecordOthersChannelintent.putExtras(mBundle);
					            context.startActivity(RecordOthersChannelintent);
					        }
						}else if(msgsort.equals("1")){//导播单
							showDetailDialog(holder.itemlayout, map);
						}else if(msgsort.equals("3")){//网址
							String WebViewUrl = (String) map.get("url");
							if(WebViewUrl!=null&&(WebViewUrl.startsWith("http://")||WebViewUrl.startsWith("https://"))){
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");    
								Uri content_url = Uri.parse(WebViewUrl);   
								intent.setData(content_url);
								context.startActivity(intent);
							}else{
								((MsgActivity)context).showToast(context, "地址错误！");
							}
						}
					}
				}
				// This runs after whichever msgsort branch was taken, so tapping an unread message
				// marks it read whatever its kind.
				if(map.get("msglife")!=null&&map.get("msglife").toString().length()!=0&&map.get("msglife").toString().equals("11")){
					HashMap<String, Object> tmpItemMap = new HashMap<String, Object>();
					// The id is wrapped in single quotes, so an id of 42 is sent as the string
					// '42'.
					tmpItemMap.put("ids", "'" + map.get("id").toString() + "'");
					MyApplication.getInstance().iQuaberex
							.SubmitQuestion(ApiId.CHANGEMSGLIFE, tmpItemMap, 0,
									new HTTPObserver() {
										@Override
										public boolean HttpEvent(
												int aResponseErr,
												String aEventDescription) {

											// The row is changed only on HTTP 200 with a body of
											// "1". The copy replaces the message where it is now,
											// since a refresh may have moved or dropped it.
											if (aResponseErr == 200
													&& aEventDescription.equals("1")) {
												int at = dataList.indexOf(map);
												// This changes the map captured by the row's
												// listener, so a second tap no longer sees "11" and
												// sends no second request.
												map.put("msglife", "3003");
												if (at >= 0) {
													dataList.set(at, map);
												}
												// The redraw rebinds the row with the read look; the
												// activity then reloads its unread count.
												notifyDataSetChanged();
												MsgActivity.getMSG_NoReadcount(context);
											}
											return false;
										}
										@Override
										public <T> boolean HttpResult(T aId,
												int apiId) {
											return false;
										}
									});
				}
			}
		});
	}

	/**
	 * 显示详细
	 * @param parent
	 * @param map
	 */
	private void showDetailDialog(View parent,HashMap<String, Object> map){
		// A new popup is built on each tap and filled from the message's title, time and content.
		MyPopupWindow myPopupWindow = new MyPopupWindow(context,
				R.layout.view_msgdialog);
		if (!myPopupWindow.isShowing()) {
			myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			
			TextView titleText = (TextView) myPopupWindow.findViewById(R.id.titleText);
			TextView timeText = (TextView) myPopupWindow.findViewById(R.id.timeText);
			TextView contextText = (TextView) myPopupWindow.findViewById(R.id.contextText);
			
			if(map.get("title")!=null&&map.get("title").toString().length()!=0)titleText.setText(map.get("title").toString());
			if(map.get("createtime")!=null&&map.get("createtime").toString().length()!=0)timeText.setText(map.get("createtime").toString());
			if(map.get("content")!=null&&map.get("content").toString().length()!=0)contextText.setText(map.get("content").toString());
			
			// An ARGB color of 0 is fully transparent, so only the popup's own layout is visible.
			ColorDrawable dw = new ColorDrawable(0);
			myPopupWindow.setBackgroundDrawable(dw);
			
			Button btn_close = (Button) myPopupWindow.findViewById(R.id.btn_close);
			btn_close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes only the popup built in this call.
					myPopupWindow.dismiss();
				}
			});
			// The parent view only supplies the window; the popup is centred with no offset.
			myPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Takes the caller's list as it is and redraws; later edits to that list appear on the next
	 * notifyDataSetChanged.
	 */
	public void setDataChange(ArrayList<HashMap<String, Object>> tmpDataResultTag) {
		this.dataList = tmpDataResultTag;
		this.notifyDataSetChanged();
	}
}
