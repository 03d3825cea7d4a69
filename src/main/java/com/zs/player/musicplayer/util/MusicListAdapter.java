/*
 * Backs a list of Mp3Info entries with rows showing numbered titles and rounded cover images, and
 * highlights the row at the index given at construction. Tapping any other row sends the whole
 * list and the tapped index to the playback service through PlayMusicSetDate.playMp3InfoMusic. It
 * then dismisses the host activity's popup, which relies on that activity being a PlayerActivity.
 * Each row also has a toggle that shows or hides a panel of share, collection and like buttons.
 * The collection button asks for login through BaseActivity when no user name or id is set.
 * setDataChange swaps the list, while the highlighted index keeps its constructor value.
 */
package com.zs.player.musicplayer.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.imageload.MyImageLoader;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.PlayerActivity;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MusicListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<Mp3Info> mp3Infos;
	/**
	 * Index of the row drawn in the highlight color, whose tap is ignored.
	 */
	private int position;
	private MyImageLoader imageLoader;
	private LayoutInflater mInflater=null;
	/**
	 * Shared display options for every cover. default_album shows while loading, for an empty URI
	 * and on failure; images are cached in memory and on disk, stretched exactly and given a
	 * corner radius of 1.
	 */
	private	DisplayImageOptions options;
	
	public MusicListAdapter(Activity activity,ArrayList<Mp3Info> mp3Infos,int position) {
		this.activity = activity;
		this.mp3Infos = mp3Infos;
		this.position = position;
		mInflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
		// 设置图片在下载期间显示的图片
		.showImageOnLoading(R.drawable.default_album)
		// 设置图片Uri为空或是错误的时候显示的图片
						.showImageForEmptyUri(R.drawable.default_album)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(
						R.drawable.default_album)
						// 设置下载的图片是否缓存在内存中
						.cacheInMemory(true).considerExifParams(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				// 图片加圆角
				.displayer(new RoundedBitmapDisplayer(1))
				.build();
		
		imageLoader = new MyImageLoader(activity);
	}
	@Override
	public int getCount() {
		// A null list passed to the constructor or to setDataChange throws here.
		return mp3Infos.size();
	}

	@Override
	public Object getItem(int index) {
		return mp3Infos.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		View view=convertView;
		ViewHolder holder;
		// Rows are recycled. Inflation and child lookups happen once per view and are cached in
		// the ViewHolder tag. Because of this, every per-row property below (text, color,
		// listeners, panel visibility) must be reset on each bind.
		if(view==null){
			holder=new ViewHolder();
			// Inflated without a parent, so the root element's layout_* attributes are not
			// applied.
			view = mInflater.inflate(R.layout.music_list_item_layout, null);
			  holder.music_title=(TextView)view.findViewById(R.id.music_title);
		      holder.music_duration=(TextView)view.findViewById(R.id.music_duration);	
		      holder.music_Artist=(TextView)view.findViewById(R.id.music_Artist);	
		      holder.albumImage=(ImageView)view.findViewById(R.id.albumImage);
		      holder.relativelayout=(RelativeLayout)view.findViewById(R.id.relativelayout);
		      holder.right_btn = (RelativeLayout)view.findViewById(R.id.right_btn);
		      holder.right_layout = (LinearLayout)view.findViewById(R.id.right_layout);
		      holder.btn_share1 = (Button)view.findViewById(R.id.btn_share1);
		      holder.btn_collection1 = (Button)view.findViewById(R.id.btn_collection1);
		      holder.btn_zan1= (Button)view.findViewById(R.id.btn_zan1);
		      view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		Mp3Info mp3Info = mp3Infos.get(index);
		// Numbering starts at 1: index 0 with title "A" shows "1、A".
		holder.music_title.setText((index +1) + "、" +mp3Info.getTitle());
		// Both branches set a color so a recycled row does not keep a stale highlight.
		if (index == position) {
			holder.music_title.setTextColor(activity.getResources().getColor(R.color.greentextcolor_text));
		} else {
			holder.music_title.setTextColor(activity.getResources().getColor(R.color.white));
		}
		
		holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// The cover is loaded through the application-wide loader. The listener fades an image in
		// only the first time its URI is shown.
		MyApplication.getInstance().imageLoader.displayImage(mp3Info.getFrontcover(), holder.albumImage, options,
				new AnimateFirstDisplayListener());
		
		// The listener is rebound on every bind, so the captured index always matches the row now
		// displayed.
		holder.relativelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the highlighted row does nothing.
				if (index != position) {
					PlayMusicSetDate.playMp3InfoMusic(activity, index, mp3Infos);
					
					((PlayerActivity) activity ).myPopupWindow.dismiss();
				}
				
			}
		});
		setholder(holder,mp3Info);
		return view;
	}
	static class ViewHolder{
		TextView music_title;
		TextView music_duration;
		TextView music_Artist;
		ImageView albumImage;
		RelativeLayout relativelayout;
		Button btn_share1;
		Button btn_collection1;
		Button btn_zan1;
		LinearLayout right_layout;
		RelativeLayout right_btn;
	}
	/**
	 * Replaces the backing list and redraws. The highlighted index is not changed.
	 */
	public void setDataChange(ArrayList<Mp3Info> mp3Infos ){
		this.mp3Infos = mp3Infos;
		this.notifyDataSetChanged();
	}
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Per-URI fade-in bookkeeping. The static synchronized list is shared by all adapters for the
	 * life of the process. It gains one entry per distinct URI and is never cleared in this class.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			((ImageView) view).setImageResource(R.drawable.default_album);

			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap on completion is treated like a failure and shows the default cover.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedImage);
				// contains() is a linear scan of the shared list.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}else{
				((ImageView) view).setImageResource(R.drawable.default_album);
			}
		}
	}
	/**
	 * 列表按钮点击触发
	 * @param holder
	 * @param mp3Info
	 */
	private void setholder(final ViewHolder holder,final Mp3Info mp3Info) {
		//默认不显示
		holder.right_btn.setVisibility(View.GONE);
		// Hiding the panel on each bind keeps a recycled row from showing a panel expanded for an
		// earlier item.
		holder.right_layout.setVisibility(View.GONE);
		holder.right_btn.setBackgroundDrawable(activity.getResources()
				.getDrawable(R.drawable.right_btn_click));
		holder.right_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only GONE and VISIBLE are handled. Each tap flips between them.
				switch (holder.right_layout.getVisibility()) {
      			case View.GONE:
      				holder.right_layout.setVisibility(View.VISIBLE);
				break;

			case View.VISIBLE:
				holder.right_layout.setVisibility(View.GONE);
				break;
			}
			}
		});
		holder.btn_share1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
			}
		});
		holder.btn_collection1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user counts as signed in only when both username and id are non-null.
				// Otherwise a login dialog is shown, anchored on this button, which requires the
				// activity to be a BaseActivity.
				if (MyApplication.getInstance().iQuaberex.iUser.username != null&&MyApplication.getInstance().iQuaberex.iUser.id != null) {
			

				} else {
					((BaseActivity)activity).showLoginDialog(holder.btn_collection1);
				}
				
			}
		});
		
	}
}
