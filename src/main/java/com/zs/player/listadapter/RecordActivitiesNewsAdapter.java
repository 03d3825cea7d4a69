/*
 * Binds a list of recordings, each a string-keyed map parsed by Gson, to list rows showing cover
 * art, title, creator nickname, age text, theme, date, play/like/share counts, a rank badge and a
 * mark on the current user's own items. getView fills a recycled row through a ViewHolder, then
 * hands it to setholder, which wires the play, share, like and channel buttons and restores the
 * row's action panel. Which row has its panel open is kept in isSelected, keyed by position and
 * rebuilt by init whenever the list is replaced, so it survives view recycling. A successful like
 * reply writes the user id into the row's isup entry and rebinds every visible row through
 * notifyDataSetChanged.
 */
package com.zs.player.listadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.google.gson.internal.LinkedTreeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.R;
import com.zs.player.RecordMyChannelActivity;
import com.zs.player.RecordOthersChannelActivity;
import com.zs.player.ThirdPartySharePopupActvity;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

//-------------------------------------------------------------------------------
//活动资源列表适配器
//-------------------------------------------------------------------------------
public class RecordActivitiesNewsAdapter extends BaseAdapter
{
    private Activity                                activity;
    private LayoutInflater                          mInflater;
    private ArrayList<LinkedTreeMap<String, Object>>           dataList;
    /**
     * Position to "action panel open" flag, one entry per row index from 0 to size minus 1; at
     * most one entry is set true by the right button's handler, and setholder reads it on each
     * bind.
     */
    public HashMap<Integer, Boolean>				  isSelected;
    private DisplayImageOptions options;
    private HashMap<String, Object>				  tmpItemMap;
    /**
     * One listener instance serves every row; the list of already shown images it checks is
     * static, so it is shared across all adapters.
     */
    AnimateFirstDisplayListener                     animateFirstDisplayListener = new AnimateFirstDisplayListener();

    /**
     * The list is held by reference, not copied, and the like callback writes into its maps, so
     * the caller sees those changes.
     */
    public RecordActivitiesNewsAdapter(Activity activity, ArrayList<LinkedTreeMap<String, Object>> aDataList)
    {
        this.activity = activity;
        this.dataList = aDataList;
        // Builds isSelected before any row is bound, so every position starts with its panel
        // closed.
        init(dataList);
        mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same placeholder drawable is shown while loading, for an empty URI and on failure;
        // images are cached in memory and on disk and rotated per their EXIF data.
        options = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .showImageOnLoading(R.drawable.player_bigimg)
        .showImageForEmptyUri(R.drawable.player_bigimg)
        .showImageOnFail(R.drawable.player_bigimg)
        .cacheInMemory(true).cacheOnDisc(true)
        .considerExifParams(true)
        .build();
    }

    public int getCount()
    {
        return dataList.size();
    }

    public Object getItem(int position)
    {
        return dataList.get(position);
    }

    /**
     * Every row reports id 0, so row identity is not usable for stable ids.
     */
    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder tmpHolder;
        View view = convertView;
        // A new row is inflated only when the list offers no recycled view; its child views are
        // looked up once and kept in a ViewHolder tag, so rebinding skips findViewById.
        if (view == null)
        {
            tmpHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.record_activities_item, null);
            tmpHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
            tmpHolder.meMark = (ImageView) view.findViewById(R.id.me);
            tmpHolder.titletext = (TextView) view.findViewById(R.id.titletext);
            tmpHolder.zhubotext = (TextView) view.findViewById(R.id.zhubo);
            tmpHolder.agetext = (TextView) view.findViewById(R.id.agetext);
            tmpHolder.themetext = (TextView) view.findViewById(R.id.themetext);
            tmpHolder.timetext = (TextView) view.findViewById(R.id.timetext);
            tmpHolder.playcount = (TextView) view.findViewById(R.id.playcount);
            tmpHolder.upcount = (TextView) view.findViewById(R.id.upcount);
            tmpHolder.sharecount = (TextView) view.findViewById(R.id.sharecount);
            tmpHolder.imageRanking = (ImageView) view.findViewById(R.id.imageRanking);
            tmpHolder.image_playing = (ImageView) view.findViewById(R.id.image_playing);
            tmpHolder.right_btn =   (RelativeLayout) view.findViewById(R.id.right_btn);
            tmpHolder.leftlayout = (LinearLayout) view.findViewById(R.id.leftlayout);
            tmpHolder.right_layout = (LinearLayout) view.findViewById(R.id.right_layout);
            tmpHolder.bottombtn_share = (Button) view.findViewById(R.id.bottombtn_share);
            tmpHolder.bottombtn_from =     (Button) view.findViewById(R.id.bottombtn_from);
            tmpHolder.bottombtn_zan   =     (Button) view.findViewById(R.id.bottombtn_zan);
            view.setTag(tmpHolder);
        }
        else
        {
            tmpHolder = (ViewHolder) view.getTag();
        }

        //判断标记是否显示
        if(MyApplication.getInstance().iQuaberex.iUser != null && MyApplication.getInstance().iQuaberex.iUser.id != null)
        {
            // When the row has no creator id, the mark keeps whatever visibility the recycled view
            // last had.
            if (dataList.get(position).get("createuserid") != null)
            {
                if (dataList.get(position).get("createuserid").toString()
                        .equals(MyApplication.getInstance().iQuaberex.iUser.id))
                {
                    tmpHolder.meMark.setVisibility(View.VISIBLE);
                }
                else
                {
                    tmpHolder.meMark.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            tmpHolder.meMark.setVisibility(View.GONE);
        }

        // Every field read here with toString() must be present in the row map, or binding the row
        // throws a NullPointerException.
        tmpHolder.titletext.setText(dataList.get(position).get("resname").toString());
        setBlodTextView(tmpHolder.titletext);
        tmpHolder.zhubotext.setText("主播："
                        + dataList.get(position).get("usernickname").toString());
        tmpHolder.agetext.setText(dataList.get(position).get("ageobject")
                .toString());
        // The category id from the server is turned into local display text before being shown.
        String themeText = MircoConstants.ThemeServerIdCorrespondingToLocalText(dataList
                .get(position).get("categoryid").toString());
        tmpHolder.themetext.setText(themeText);
        tmpHolder.timetext.setText(dataList.get(position).get("createdate")
                .toString());
        tmpHolder.playcount.setText(dataList.get(position).get("playcount")
                .toString());
        tmpHolder.upcount
                .setText(dataList.get(position).get("upcount").toString());
        tmpHolder.sharecount.setText(dataList.get(position).get("sharecount")
                .toString());
        // This default image is always replaced or hidden by the rank checks below.
        tmpHolder.imageRanking.setImageResource(R.drawable.img_outstanding);
        // Only ranks "1", "2" and "3" get a badge; a missing rank, the literal "99999999" or any
        // other value hides it, e.g. rank "4" reaches the final else and is hidden.
        if(dataList.get(position).get("rank") != null && !dataList.get(position).get("rank").toString().equals("99999999"))
        {
            if (dataList.get(position).get("rank").toString().equals("1"))
            {
                tmpHolder.imageRanking.setVisibility(View.VISIBLE);
                tmpHolder.imageRanking
                        .setImageResource(R.drawable.img_the_first);
            }
            else if (dataList.get(position).get("rank").toString().equals("2"))
            {
                tmpHolder.imageRanking.setVisibility(View.VISIBLE);
                tmpHolder.imageRanking
                        .setImageResource(R.drawable.img_the_second);
            }
            else if (dataList.get(position).get("rank").toString().equals("3"))
            {
                tmpHolder.imageRanking.setVisibility(View.VISIBLE);
                tmpHolder.imageRanking
                        .setImageResource(R.drawable.img_the_third);
            }
            else
            {
                tmpHolder.imageRanking.setVisibility(View.GONE);
            }
        }
        else
        {
            tmpHolder.imageRanking.setVisibility(View.GONE);
        }

        if (dataList.get(position).get("frontcover") != null)
        {
            // An empty string or the literal text "null" counts as no cover, so the placeholder is
            // set directly instead of starting a load.
            if(!dataList.get(position).get("frontcover").toString().equals("") && !dataList.get(position).get("frontcover").toString().equals("null"))
            {
                String headerImgUrl = dataList.get(position).get("frontcover")
                        .toString();
                tmpHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,
                        tmpHolder.imageView, options, animateFirstDisplayListener);
            }
            else
            {
                tmpHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.player_bigimg));
            }
        }
        else
        {
            tmpHolder.imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.player_bigimg));
        }
        
        // Tapping the left area plays this row's item, passing the whole list and the position to
        // the player helper.
        tmpHolder.leftlayout.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                PlayMusicSetDate.playWeiBoMusic(activity, position, dataList);
            }
        });

            // A copy of the row's entries; the share, like and channel handlers read this copy,
            // while the like callback writes to the list's own map, and the next bind makes a
            // fresh copy.
            final HashMap<String , Object> map = new HashMap<String , Object>(dataList.get(position));
            // Reset first because recycled rows may still show the indicator from another item.
            tmpHolder.image_playing.setVisibility(View.GONE);
            // The playing indicator shows when this row's audiourl equals the audio URL of the
            // player's current track, found at index getCurrent(activity) in
            // PlayerService.mp3Infos.
            if(PlayerService.mp3Infos != null)
            {
                if(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl() != null)
                {
                    if(map.get("audiourl").toString().equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(activity)).getAudiourl()))
                    {
                        tmpHolder.image_playing.setVisibility(View.VISIBLE);
                    }     
                }
            }
            setholder(tmpHolder, map,position);
        
        return view;
    }
    
    @SuppressLint("UseSparseArrays")
    private void init(ArrayList<LinkedTreeMap<String, Object>> aDataList)
    {
        // Replacing the map instead of clearing it drops any open panel from the previous data.
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < aDataList.size(); i++)
        {
            isSelected.put(i, false);
        }
    }
    
    private void setholder(final ViewHolder tmpHolder , final HashMap<String, Object> map,final int position)
    {
        // Both start hidden on each bind; the panel is shown again at the end of this method if
        // isSelected marks this position open.
        tmpHolder.right_btn.setVisibility(View.GONE);
        tmpHolder.right_layout.setVisibility(View.GONE);
        tmpHolder.right_btn.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.right_btn_click));
        tmpHolder.right_btn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Closing every other position first keeps at most one panel open across the list.
                for(int i=0; i<isSelected.size(); i++)     
                { 
                    if(position != i)
                    {   
                        isSelected.put(i, false);   
                    }   
                } 
                
                if(position <= isSelected.size())
                {
                    // put returns the previous flag: if this row was open it ends closed,
                    // otherwise it becomes open, so each tap toggles it.
                    if(isSelected.put(position, false))
                    {
                        isSelected.put(position, false);
                    }
                    else
                    {
                        isSelected.put(position, true);
                    }
                 }
                
                // The tapped row's panel is flipped at once; notifyDataSetChanged then rebinds all
                // rows, and each bind applies isSelected, which closes panels in other rows.
                switch (tmpHolder.right_layout.getVisibility())
                {
                    case View.VISIBLE:
                        tmpHolder.right_layout.setVisibility(View.GONE);
                    break;
                    case View.GONE:
                        tmpHolder.right_layout.setVisibility(View.VISIBLE);
                     break;
                    default:
                        break;
                }
                notifyDataSetChanged();
            }
        });
        
        tmpHolder.leftlayout.setOnClickListener(new View.OnClickListener()
        {       
            @Override
            public void onClick(View v)
            {
                PlayMusicSetDate.playWeiBoMusic(activity, position, dataList);
            }
        });
        
        tmpHolder.bottombtn_share.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                shareItem(map);
            }
        });
        
        // Any value other than null or "0" means the user has already liked this row. Otherwise
        // the button's default background is set back, so a recycled button keeps no liked look.
        if(map.get("isup") != null && !map.get("isup").equals("0"))
        {
            tmpHolder.bottombtn_zan.setBackgroundResource(R.drawable.bottombtnzan_selector);
        }
        else
        {
            tmpHolder.bottombtn_zan.setBackgroundResource(android.R.drawable.btn_default);
        }
        
        tmpHolder.bottombtn_zan.setOnClickListener(new View.OnClickListener()
        {  
            @Override
            public void onClick(View v)
            {
                // A logged-in user needs both a username and an id; otherwise a login dialog is
                // shown anchored to the like button and nothing is sent.
                if(MyApplication.getInstance().iQuaberex.iUser.username != null && MyApplication.getInstance().iQuaberex.iUser.id != null)
                {
                    if(map.get("id") != null)
                    {
                        ((BaseActivity) activity).resourceOperation.submitZan(activity, map, 1);
                        ((BaseActivity) activity).resourceOperation.setOnHttpOver(new ResourceOperation.OnHttpOver()
                        {    
                            @Override
                            public void onOver(int aResponseErr, String aEventDescription)
                            {
                                if(aResponseErr == HttpURLConnection.HTTP_OK)
                                {
                                    // Replies "1" and "-1031" are handled the same way: the row is
                                    // marked liked by storing the user id under isup, which the
                                    // isup check above turns into the liked background.
                                    if(aEventDescription.equals("1"))
                                    {
                                        dataList.get(position).put("isup", MyApplication.getInstance().iQuaberex.iUser.id);
                                        notifyDataSetChanged();
                                    }
                                    else if(aEventDescription.equals("-1031"))
                                    {
                                        dataList.get(position).put("isup", MyApplication.getInstance().iQuaberex.iUser.id);
                                        notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                }
                else
                {
                    ((BaseActivity)activity).showLoginDialog(tmpHolder.bottombtn_zan);
                }
            }
        }); 
        
        tmpHolder.bottombtn_from.setOnClickListener(new View.OnClickListener()
        {    
            @Override
            public void onClick(View v)
            {
                // Rows created by the current user open that user's own channel; any other
                // creator's id is passed as User_ID to the other-user channel page. A row with no
                // creator id has no channel to open.
                if (map.get("createuserid") == null)
                {
                    return;
                }
                if (map.get("createuserid").toString().equals(MyApplication.getInstance().iQuaberex.iUser.id))
                {
                    Intent intent = new Intent(activity, RecordMyChannelActivity.class);
                    activity.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(activity, RecordOthersChannelActivity.class);
                    intent.putExtra("User_ID", map.get("createuserid").toString());
                    activity.startActivity(intent);
                }
            }
        }); 
        
        // Restores the panel from the stored flag; a position with no entry keeps the hidden state
        // set at the top of this method.
        if(isSelected.get(position) != null)
        {
            if(isSelected.get(position))
            {
                tmpHolder.right_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                tmpHolder.right_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the share data from a share URL made from the row's id and map, the title, the theme
     * text and the cover URL; each of categoryid, id, resname and frontcover must be present or
     * this throws.
     */
    private void shareItem(HashMap<String, Object> tmpHash)
    {
        Intent intent = new Intent(activity,ThirdPartySharePopupActvity.class);
        
        String themeStr = MircoConstants.ThemeServerIdCorrespondingToLocalText(tmpHash.get("categoryid").toString());
        HashMap<String, Object> shareObj = ThirdPartyShareConstants.setShareHashMapObj(
                                   MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record,tmpHash.get("id").toString(),tmpHash), 
                                   tmpHash.get("resname").toString(),
                                   themeStr,
                                   tmpHash.get("frontcover").toString());
        intent.putExtra(ThirdPartyShareConstants.flag_share_intent_extra, shareObj);
        intent.putExtra("isShow", true);
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity directly to apply the slide-in
        // animation to that launch.
        activity.overridePendingTransition(R.anim.push_start_bottom_in, 
                R.anim.push_start_buttom_out);
    }
    
    static class ViewHolder
    {
        ImageView imageView;
        ImageView meMark;
        TextView titletext;
        TextView zhubotext;
        TextView agetext;
        TextView themetext;
        TextView timetext;
        TextView playcount;
        TextView upcount;
        TextView sharecount;
        ImageView imageRanking;
        ImageView image_playing;
        LinearLayout leftlayout;
        LinearLayout right_layout;
        RelativeLayout right_btn;
        Button bottombtn_share;
        Button bottombtn_from;
        Button bottombtn_zan;
    }
    
    //更改数据
    public void setDataChange(ArrayList<LinkedTreeMap<String, Object>> aData) {
        // The new list replaces the old one, isSelected is rebuilt for its size, and then the rows
        // are redrawn.
        this.dataList = aData;
        init(dataList);
        notifyDataSetChanged();
    }
    
    private void setBlodTextView(TextView aTextView)
    {
        // Fake bold draws heavier strokes with the current typeface instead of loading a bold one.
        aTextView.getPaint().setFakeBoldText(true);
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading in this process;
     * later loads of the same URI, such as from cache, appear without animation. Each distinct URI
     * stays in the list.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener
    {
        static final List<String> displayedImages = Collections
                                                          .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
