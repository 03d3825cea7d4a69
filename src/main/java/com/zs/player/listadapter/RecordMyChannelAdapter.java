/*
 * Binds the user's own channel records, each a Gson-parsed map, to list rows, and handles the
 * actions each row offers. getView fills the date header, title, age, theme, status and cover,
 * then setholder wires the row's buttons. The isSelected map stores which rows have their action
 * panel open, keyed by position, and init rebuilds it whenever the list is set. Delete opens a
 * confirmation popup, then sends a network request, and only a "1" reply removes the record
 * through RecordMyChannelActivity. Tapping a row's left part starts playback from that row.
 */
package com.zs.player.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.ThirdPartySharePopupActvity;
import com.zs.player.comm.DateFormatUtils;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.mircobo.RecordPublish;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Rows are addressed by their position in dataList throughout, both in isSelected and when handing
 * the list to the player.
 */
public class RecordMyChannelAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Activity activity;
	private ArrayList<LinkedTreeMap<String,Object>> dataList;//数据列表
	private DisplayImageOptions options;
	private HashMap<String,Object> tmpItemMap;
	/**
	 * Overwritten by setholder with the index of the row bound most recently.
	 */
	private int position;
	/**
	 * Open or closed state of each row's action panel, keyed by position; init resets every entry
	 * to false.
	 */
	public HashMap<Integer, Boolean> isSelected;
	/**
	 * Created only after the server confirms a deletion.
	 */
	RecordPublish iRecordPublish;
	public RecordMyChannelAdapter(Activity _activity,ArrayList<LinkedTreeMap<String,Object>> _dataList){
		this.activity=_activity;
		this.dataList=_dataList;
		// init must run before any row is bound, because the expand click handler loops over
		// isSelected and unboxes its entries.
		init(dataList);
		mInflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// One set of options for every cover: the same placeholder is shown while loading, for an
		// empty URI and on failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.player_bigimg) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.player_bigimg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.player_bigimg) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 构建完成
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
		// Every row reports id 0, so nothing here can rely on item ids.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final MyChannalViewHolder holder;
        String changetime;
		// Views are inflated only for a new row; after that, the holder stored in the view's tag
		// supplies the child views for recycled rows.
		if (v == null) {
			holder = new MyChannalViewHolder();
			v = mInflater.inflate(R.layout.record_my_channel_item,null);
			holder.top_layout=(RelativeLayout)v.findViewById(R.id.toplayout);
			holder.right_btn=(RelativeLayout)v.findViewById(R.id.right_btn);
			holder.leftlayout=(LinearLayout)v.findViewById(R.id.leftlayout);
			holder.right_layout=(LinearLayout)v.findViewById(R.id.right_layout);
			holder.imageView = (ImageView) v.findViewById(R.id.imageView);
			holder.datetext = (TextView) v.findViewById(R.id.datetext);
			holder.titletext=(TextView)v.findViewById(R.id.titletext);
			holder.agetext = (TextView) v.findViewById(R.id.agetext);
			holder.themetext = (TextView) v.findViewById(R.id.themetext);
			holder.timetext = (TextView) v.findViewById(R.id.timetext);
			holder.statetext = (TextView) v.findViewById(R.id.statetext);
			holder.bottombtn_share = (Button) v.findViewById(R.id.bottombtn_share);
			holder.bottombtn_delete = (Button) v.findViewById(R.id.bottombtn_delete);
			holder.image_playing = (ImageView) v.findViewById(R.id.image_playing);
			v.setTag(holder);
		} else {
			holder = (MyChannalViewHolder) v.getTag();
		}
		// updatedate is used unless it is missing, empty or the literal text "null"; in those
		// cases createdate is shown. For example, an updatedate of "null" falls back to
		// createdate.
		if (dataList.get(position).get("updatedate")!=null) {
			if (!dataList.get(position).get("updatedate").toString().equals("") && !dataList.get(position).get("updatedate").toString().equals("null")) {
				changetime=dataList.get(position).get("updatedate").toString();
			} else {
				changetime=dataList.get(position).get("createdate").toString();
			}
		} else {
			changetime=dataList.get(position).get("createdate").toString();
		}
		String tmpNowData=DateFormatUtils.formatDate(DateFormatUtils.getCurrentTime(), "yyyy-MM-dd");
		// The first ten characters of the chosen time are compared with today's yyyy-MM-dd string,
		// so the value must be at least ten characters long and start with that format.
		if (tmpNowData.equals(changetime.substring(0, 10))) {
			holder.datetext.setText("今天");
		}else {
			// For any other day, the full timestamp is parsed and formatted back for display.
			holder.datetext.setText(DateFormatUtils.dateToStrLong(DateFormatUtils.strToDateLong(changetime)));
		}
		holder.titletext.setText(dataList.get(position).get("resname").toString());
		setBlodTextView(holder.titletext);
		holder.agetext.setText(dataList.get(position).get("ageobject").toString());
		// The server's category id is turned into local theme text; the share action reuses the
		// same mapping.
		String tmpTheme=MircoConstants.ThemeServerIdCorrespondingToLocalText(dataList.get(position).get("categoryid").toString());
		holder.themetext.setText(tmpTheme);
		holder.timetext.setText(changetime);
		String tmpState="";
		// Status codes 0 to 3 map to saved, under review, approved and rejected; any other or
		// missing code leaves the label empty, which also clears text left over in a recycled
		// view.
		if (dataList.get(position).get("status")!=null) {
			if (dataList.get(position).get("status").toString().equals("0")) {
				tmpState="保存";
			} else if (dataList.get(position).get("status").toString().equals("1")) {
				tmpState="审核中";
			} else if (dataList.get(position).get("status").toString().equals("2")) {
				tmpState="审核通过";
			} else if (dataList.get(position).get("status").toString().equals("3")) {
				tmpState="审核未通过";
			}
		}

		holder.statetext.setText(tmpState);
		// With no cover the placeholder is shown, so a recycled view keeps no previous row's
		// picture.
		if (dataList.get(position).get("frontcover")!=null &&(!dataList.get(position).get("frontcover").toString().equals(""))&&(!dataList.get(position).get("frontcover").toString().equals("null"))) {
			String headerImgUrl =dataList.get(position).get("frontcover").toString();
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,
					holder.imageView, options, new AnimateFirstDisplayListener());
		} else {
			MyApplication.getInstance().imageLoader.displayImage(null, holder.imageView, options); // 空地址: 取消复用前那一行尚未显示的图, 显示 options 的占位图
		}
		// Every row must carry isShowDate; only the string "true" shows the date header above the
		// row.
		if (dataList.get(position).get("isShowDate").toString().equals("true")) {
			holder.top_layout.setVisibility(View.VISIBLE);
		} else {
			holder.top_layout.setVisibility(View.GONE);
		}

		// A plain copy of the row is taken, so the share and delete listeners keep this row's
		// values even if the view is later rebound to another row.
		final HashMap<String, Object>  map = new HashMap<String, Object>(dataList.get(position));
		setholder(holder,map,position);
		return v;
	}
	/**
	 * The panel is first forced shut and then reopened only if isSelected says so, so a recycled
	 * view never carries over another row's open state.
	 */
	private void setholder(final MyChannalViewHolder holder,final HashMap<String, Object> map,final int index){
		position=index;
		holder.right_layout.setVisibility(View.GONE);
		holder.right_btn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.right_btn_click));
		holder.right_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 只保留当前行的展开状态，并切换当前行
				for(int i=0;i<isSelected.size();i++)
				{
				if(index != i)
				isSelected.put(i, false);
				}
		
				// put returns the previous value. If the row was open (true), it stays false and
				// closes; if it was false, it becomes true. Every other row was already set to
				// false just above, so at most one panel is open at a time.
				if(isSelected.put(index, false)) {
					isSelected.put(index, false);
				}
				else isSelected.put(index, true);
				// The visibility is flipped right away for immediate feedback; the refresh below
				// then rebinds every row from isSelected.
				switch (holder.right_layout.getVisibility()) {
				case View.GONE:
					holder.right_layout.setVisibility(View.VISIBLE);
					break;
				case View.VISIBLE:
					holder.right_layout.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// The refresh goes through the activity's own adapter reference, not through this
				// object directly.
				RecordMyChannelActivity.getInstance().recordMyChannelAdapter.notifyDataSetChanged();		
				// When the last row is toggled, the list is moved using listView.getBottom(), so
				// the panel that just opened can come into view.
				if (index == (dataList.size() - 1)) {				
					RecordMyChannelActivity.getInstance().listView.setSelection(RecordMyChannelActivity.getInstance().listView.getBottom());
					}
			
			}
		});
		// A position with no entry, one not covered by init, keeps the panel closed.
		if(isSelected.get(index) != null)
		{
		if(isSelected.get(index))
		{
			holder.right_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.right_layout.setVisibility(View.GONE);
		}
		}
		holder.bottombtn_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareItem(map);
			}
		});
		holder.bottombtn_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteDialog(v,map);
			}
		});
		// The playing marker is hidden by default. It is shown only when this row's audiourl
		// equals the audio URL of the track PlayerService reports as current.
		holder.image_playing.setVisibility(View.GONE);
		if (PlayerService.mp3Infos!=null && PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl()!=null) {
			if (map.get("audiourl").toString().equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl())) {
				holder.image_playing.setVisibility(View.VISIBLE);
			}
		}
		holder.leftlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The whole list and this row's index are passed along, so playback works on the
				// full list starting at the tapped row.
				PlayMusicSetDate.playWeiBoMusic(activity,index,dataList);
			}
		});
	}

   /**
    * Replacing the list also resets isSelected, so every panel is closed after new data arrives.
    */
   public void setDataChange(ArrayList<LinkedTreeMap<String,Object>>  chageDataList){
	   dataList=chageDataList;   
	   init(dataList);
		this.notifyDataSetChanged();
   }

	
	private void setBlodTextView(TextView itemTextView){
		// Bold is faked through the text paint, not by changing the typeface.
		itemTextView.getPaint().setFakeBoldText(true);  
	}

      /**
       * Adds one false entry for each index from 0 to size-1, which is the range the expand
       * handler loops over.
       */
      @SuppressLint("UseSparseArrays") private void init(ArrayList<LinkedTreeMap<String,Object>> data) {
		isSelected = new HashMap<Integer, Boolean>();
		for(int i = 0; i < data.size(); i++){
			isSelected.put(i, false); 
		}
	}


	//分享
	private void shareItem(HashMap<String, Object> _tmpHash){
		// The share screen receives a map built from the share URL, the title, the theme text and
		// the cover; the row must have a frontcover value for its toString call.
		Intent intent=new Intent(activity,ThirdPartySharePopupActvity.class);
		String tmpTheme=MircoConstants.ThemeServerIdCorrespondingToLocalText(_tmpHash.get("categoryid").toString());
		// The record share type is passed to the share URL builder, along with the row id and the whole
		// row map.
		String tmpshareUrl=MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, _tmpHash.get("id").toString(),_tmpHash);
		HashMap<String, Object> tmpShareHashObj=ThirdPartyShareConstants.setShareHashMapObj(tmpshareUrl, _tmpHash.get("resname").toString(), tmpTheme, _tmpHash.get("frontcover").toString());
		intent.putExtra(ThirdPartyShareConstants.flag_share_intent_extra,tmpShareHashObj);
		// The isShow extra is always true for shares started from this list.
		intent.putExtra("isShow", true);
		activity.startActivity(intent);
		// The slide-up animation replaces the default transition and has to be set right after
		// startActivity.
		activity.overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
	}
	
	/*************************************************
	 * description: 删除列表中被选择的项目      
	 */
	private void deleteItem(final HashMap<String, Object> map) {
		
		((BaseActivity)activity).showProgress();
		// The request map holds only the id. The progress indicator shown just before is stopped
		// in both callbacks.
		MyApplication.getInstance().iQuaberex.DeleteMircoBo(map, new HTTPObserver() {

			@Override
			public <T> boolean HttpResult(T t, int responseId) {
				((BaseActivity)activity).stopProgress();
				// A result in this callback is only logged; no list or local change happens here.
				Log.v("myChannal deleteItem--HttpResult-",t.toString());
				return false;
			}

			@Override
			public boolean HttpEvent(int responseErrorId, String Description) {
				((BaseActivity)activity).stopProgress();
				Log.v("myChannal deleteItem--HttpEvent-", responseErrorId+"--"+Description);
				// A Description of "1" means the deletion succeeded. The record is then removed
				// from the activity's array by id, and the local record file has its server user
				// id field set to "" for that id.
				if (Description.equals("1")) {
					RecordMyChannelActivity.getInstance().deleteFromArr(map.get("id").toString());
					iRecordPublish = new RecordPublish(activity);
					iRecordPublish.updateSDSqlFile(MircoConstants.RecordFile_Info_Server_userid,"", map.get("id").toString());
				} else if(Description.equals("-1040")){
					((BaseActivity)activity).showToast(activity, "已参加过活动，不能删除");
				}
				return false;
			}
		});
	}

	

	//=====================dialog
		private void showDeleteDialog(View parent,final HashMap<String, Object> map) {
		
			// A new popup is built for each delete tap and covers the whole screen.
			final MyPopupWindow myPopupWindow=new MyPopupWindow(this.activity,R.layout.view_myalertdialog);
			if (!myPopupWindow.isShowing()) {
				myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
				myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
				((TextView)myPopupWindow.findViewById(R.id.mydialog_msgtxt)).setText("是否删除");
				// A fully transparent background is set, so only the dialog layout itself is
				// visible.
				ColorDrawable dw = new ColorDrawable(0x00000000);
				myPopupWindow.setBackgroundDrawable(dw);
				Button tmpSureBtn=(Button)myPopupWindow.findViewById(R.id.btn1);
				tmpSureBtn.setText("确定");
				tmpSureBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						myPopupWindow.dismiss();
						// Only the id string goes into the delete request; the other values of the
						// row snapshot are left out.
						HashMap<String, Object> tmpMaps=new HashMap<String, Object>();
						tmpMaps.put("id", map.get("id").toString());
						deleteItem(tmpMaps);
					}
				});
				((Button)myPopupWindow.findViewById(R.id.btn2)).setText(activity.getResources().getString(R.string.cancel));
				((Button)myPopupWindow.findViewById(R.id.btn2)).setOnClickListener(new OnClickListener() {
					
						@Override
						public void onClick(View v) {
							myPopupWindow.dismiss();
						}
				});
			    myPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
			}  
		}
		
	/**
	 * Created once for each inflated row view and stored in its tag.
	 */
	static class MyChannalViewHolder {
	    RelativeLayout top_layout;
	    RelativeLayout right_btn;
		ImageView imageView;
		LinearLayout  leftlayout;
		LinearLayout  right_layout;
		TextView datetext;	
		TextView titletext;
		TextView agetext;
		TextView themetext;
		TextView timetext;
		TextView statetext;
		Button bottombtn_share;
		Button bottombtn_delete;
		ImageView image_playing;
	}
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all instances. It holds every URI that has
		 * already faded in, and grows with each new cover shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time a URI finishes loading; later loads of
				// the same cover appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
