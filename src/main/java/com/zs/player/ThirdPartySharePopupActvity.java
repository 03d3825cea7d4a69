/*
 * Shows a share popup with three buttons and a background area that closes it. The share payload
 * map and a local-share marker come from the intent; with the marker set, a button hands the
 * payload to RecordPublish. Otherwise a worker thread takes the url, title, description and a
 * thumbnail bitmap from the map and stores them in fields. It then posts message 1 (WeChat) or 0
 * (Weibo) to the handler, which passes them on the main thread to the ThirdPartyShareNativeApi the
 * click created. Weibo results come back through onNewIntent or re-creation into onResponse, which
 * shows a toast, counts a success and closes the popup.
 */
package com.zs.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.umeng.analytics.MobclickAgent;
import com.zs.player.mircobo.RecordPublish;
import com.zs.player.musicplayer.util.ImageUtil;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.zs.player.thirdparty.ThirdPartyShareNativeApi;
import com.brariren.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享微信、微博
 *
 */
@SuppressLint("HandlerLeak")
public class ThirdPartySharePopupActvity extends BaseActivity implements IWeiboHandler.Response {

    private RelativeLayout outLayout;
    private Button weChatShareBtn, sinaShareBtn, weChatFriendsBtn;
    /**
     * Set to the newest popup in initView and returned by getInstance; it keeps pointing at that
     * activity after it finishes.
     */
    public static ThirdPartySharePopupActvity instance;
    /** 本地视频 转化传输 */
    private RecordPublish iRecordPublish;
    
    /**
     * Created when a share button is clicked, and for the Weibo response when the popup is made
     * again from saved state.
     */
    ThirdPartyShareNativeApi tpsn;

    /**
     * These five fields are written by the worker thread in weChatShare or sinaShare and read by
     * the handler after the message that thread posts.
     */
    String shareURL;
    String title;
    String des;
    boolean isFriend;
    Bitmap bitmap;
    /**
     * Share payload from the intent extra; it feeds the worker threads, RecordPublish and, on a
     * successful Weibo response, submitSharecount.
     */
    public HashMap<String, Object> obj;
    /**
     * When non-null, every button takes the local branch; only the value "toShareLocal" starts
     * RecordPublish, and any other non-null value just logs the analytics event.
     */
    private String isShareLocal;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_thirdparty_share);
        initView();
        if (getIntent().getExtras() != null) {
            if (getIntent().getSerializableExtra(ThirdPartyShareConstants.flag_share_intent_extra) != null) {
                // Unchecked cast; the extra must have been put as a HashMap of String to Object.
                obj = (HashMap<String, Object>) getIntent().getSerializableExtra(ThirdPartyShareConstants.flag_share_intent_extra);
            }

            if (getIntent().getExtras().getString("isShareLocal") != null) {
                isShareLocal = getIntent().getExtras().getString("isShareLocal");
            }

            // A missing or false "isShow" extra closes the popup at once, but onCreate still runs
            // to its end, including the Weibo handling below.
            if (!getIntent().getExtras().getBoolean("isShow", false)) {
                finish();
            }
        }

        // Only on re-creation with saved state is the intent passed back to the Weibo SDK for a
        // share response; the Weibo API is made again for it, as a click would.
        if (arg0 != null) {
            tpsn = new ThirdPartyShareNativeApi(this, ThirdPartyShareNativeApi.sinaType);
            tpsn.sinaShare.sinaWeiboShareSDK.handleWeiboResponse(getIntent(), this);
        }
    }

    public static ThirdPartySharePopupActvity getInstance() {
        return instance;
    }

    private void initView() {

        instance = this;

        outLayout = (RelativeLayout) findViewById(R.id.outLayout);
        // The background layout closes the popup, so a tap outside the buttons dismisses it with
        // the slide-down animation.
        outLayout.setOnClickListener(this);

        weChatShareBtn = (Button) findViewById(R.id.alert_btn_weChat);
        weChatShareBtn.setOnClickListener(this);

        sinaShareBtn = (Button) findViewById(R.id.alert_btn_sina);
        sinaShareBtn.setOnClickListener(this);

        weChatFriendsBtn = (Button) findViewById(R.id.alert_btn_weChatFriends);
        weChatFriendsBtn.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo SDK delivers its result as a new intent to this activity; tpsn must already be
        // set by a Weibo click or by re-creation, since it is dereferenced without a check.
        tpsn.sinaShare.sinaWeiboShareSDK.handleWeiboResponse(intent, this);
    }

    @Override
    public void onClick(View v) {
        // One map per click carries the event label for the Umeng analytics call at the end of
        // each button case.
        Map<String, String> map = new HashMap<String, String>();
        switch (v.getId()) {
            case R.id.outLayout:
                finish();
                overridePendingTransition(R.anim.push_back_bottom_in, R.anim.push_back_buttom_out);
                break;
            case R.id.alert_btn_weChat:{

                // A new API object replaces tpsn on every click; the handler later uses whichever
                // one tpsn holds when the message arrives.
                tpsn = new ThirdPartyShareNativeApi(this, ThirdPartyShareNativeApi.wxType);
                
                // Local branch: each button passes its own pair of numbers to RecordPublish and
                // shareLocal (this button 2 and 1, WeChat friends 3 and 2, Weibo 4 and 3), and the
                // popup stays open.
                if (isShareLocal != null) {
                    if (isShareLocal.equals("toShareLocal")) {
                        iRecordPublish = new RecordPublish(this, obj, "0",
                                2, "1");
                        iRecordPublish.shareLocal(1);
                    }
                } else {
                    if (obj != null) {
                        weChatShare(obj, false);
                    }
                    // The popup closes right after the worker thread starts; that thread and the
                    // handler still use this instance's fields and tpsn to finish the WeChat
                    // share.
                    finish();
                    overridePendingTransition(R.anim.push_back_bottom_in,
                            R.anim.push_back_buttom_out);
                }

                map.put("SocialShareButtonClick", "分享到微信朋友圈");
                MobclickAgent.onEventValue(this, "SocialShareButtonClick", map,
                        1);
                break;}

            case R.id.alert_btn_sina:{
            	
                tpsn = new ThirdPartyShareNativeApi(this, ThirdPartyShareNativeApi.sinaType);
                
                // Unlike the two WeChat buttons, the Weibo branch does not close the popup;
                // onResponse closes it when the Weibo result arrives.
                if (isShareLocal != null) {
                    if (isShareLocal.equals("toShareLocal")) {
                    	iRecordPublish = new RecordPublish(this, obj, "0", 4, "1");
                        iRecordPublish.shareLocal(3);
                    }
                } else {
                    if (obj != null) {
                        sinaShare(obj);
                    }
                }
                map.put("SocialShareButtonClick", "分享到新浪微博");
                MobclickAgent.onEventValue(this, "SocialShareButtonClick", map,
                        1);
                break;}

            case R.id.alert_btn_weChatFriends:{

                tpsn = new ThirdPartyShareNativeApi(this, ThirdPartyShareNativeApi.wxType);
                
                if (isShareLocal != null) {
                    if (isShareLocal.equals("toShareLocal")) {
                    	iRecordPublish = new RecordPublish(this, obj, "0",
                                3, "1");
                        iRecordPublish.shareLocal(2);
                    }
                } else {
                    if (obj != null) {
                        weChatShare(obj, true);
                    }
                    finish();
                    overridePendingTransition(R.anim.push_back_bottom_in,
                            R.anim.push_back_buttom_out);
                }
                map.put("SocialShareButtonClick", "分享到微信好友");
                MobclickAgent.onEventValue(this, "SocialShareButtonClick", map,
                        1);
                break;}
        }

        // The base activity's click handling runs after the share logic for every view, including
        // the background area.
        super.onClick(v);
    }

    // 微信 分享获取数据 子线程执行
    private void weChatShare(final HashMap<String, Object> infoHash, final boolean isFriends) {

        new Thread(new Runnable() {
            public void run() {

                // The url, title and description keys must be present, because toString is called
                // on each value without a null check.
                shareURL = infoHash.get(ThirdPartyShareConstants.flag_share_url).toString();
                title = infoHash.get(ThirdPartyShareConstants.flag_share_title).toString();
                des = infoHash.get(ThirdPartyShareConstants.flag_share_description).toString();
                bitmap = null;
                isFriend = isFriends;
                // A missing, empty or literal "null" thumbnail, or a failed download, falls back
                // to the app icon, so a bitmap is always set before message 1 is posted.
                if (infoHash.get(ThirdPartyShareConstants.flag_share_thumbimage) != null) {
                    if (!infoHash.get(ThirdPartyShareConstants.flag_share_thumbimage).equals("")
                            && !infoHash.get(ThirdPartyShareConstants.flag_share_thumbimage).equals("null")) {
                        try {
                            bitmap = ImageUtil.getBitmapFormUrl(infoHash.get(
                                    ThirdPartyShareConstants.flag_share_thumbimage).toString());
                        } catch (Exception ex) {
                            bitmap = BitmapFactory.decodeResource(
                                    ThirdPartySharePopupActvity.this.getResources(), R.drawable.icon);

                        }
                    } else {
                        bitmap = BitmapFactory.decodeResource(
                                ThirdPartySharePopupActvity.this.getResources(), R.drawable.icon);
                    }
                } else {
                    bitmap = BitmapFactory.decodeResource(
                            ThirdPartySharePopupActvity.this.getResources(), R.drawable.icon);
                }
                // Message 1 sends the handler to the WeChat branch, with isFriend chosen by the
                // clicked button.
                handler.sendEmptyMessage(1);
            };
        }).start();
    }

    // 微博分享获取数据 子线程执行
    private void sinaShare(final HashMap<String, Object> infoHash) {

        new Thread(new Runnable() {
            public void run() {

                shareURL = infoHash.get(ThirdPartyShareConstants.flag_share_url).toString();
                title = infoHash.get(ThirdPartyShareConstants.flag_share_title).toString();
                des = infoHash.get(ThirdPartyShareConstants.flag_share_description).toString();
                bitmap = null;
                if (infoHash.get(ThirdPartyShareConstants.flag_share_thumbimage) != null) {
                    // Here only a missing or empty thumbnail falls back to the icon; the download
                    // is not wrapped in a catch, so if it throws, the thread ends and message 0 is
                    // never posted.
                    if (!infoHash.get(ThirdPartyShareConstants.flag_share_thumbimage).equals("")) {
                        bitmap = ImageUtil.getBitmapFormUrl(infoHash.get(
                                ThirdPartyShareConstants.flag_share_thumbimage).toString());
                    } else {
                        bitmap = BitmapFactory.decodeResource(
                                ThirdPartySharePopupActvity.this.getResources(), R.drawable.icon);
                    }
                } else {
                    bitmap = BitmapFactory.decodeResource(
                            ThirdPartySharePopupActvity.this.getResources(), R.drawable.icon);
                }
                handler.sendEmptyMessage(0);
            };
        }).start();
    }

    /**
     * Runs on the thread that built the activity, so the SDK calls take place off the worker
     * thread: what 0 shares to Weibo and what 1 shares to WeChat.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The Weibo thumbnail is scaled with zoomImg to 48 by 48 before it is sent.
                    tpsn.sinaShareWebPage(title, des, ImageUtil.zoomImg(
                            bitmap, 48, 48), shareURL, ThirdPartyShareConstants.share_default);
                    break;
                case 1:

                    // The WeChat thumbnail goes through compressImage with the argument 30 before
                    // it is sent.
                    tpsn.weChatShareWebPage(shareURL, title, des,
                            ImageUtil.compressImage(bitmap, 30), isFriend);
                    break;
            }
        };
    };

    @Override
    public void onResponse(BaseResponse baseResp) {
        // 0 成功，1 取消，2 失败
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                // Only a success reports the share count, using the same payload map that was
                // shared.
                resourceOperation.submitSharecount(obj);
                break;
            case 1:
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                break;
        }

        // The popup closes for every result code, including codes outside 0 to 2.
        finish();
        overridePendingTransition(R.anim.push_back_bottom_in, R.anim.push_back_buttom_out);
    }

}
