/*
 * Lets the current user stop following one user. The button sends a status change for the id
 * passed in the intent extra Attention_UserID, and the result code returned in the HTTP event
 * description either closes the screen or shows a toast.
 */
package com.zs.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.http.opensourcesdk.HTTPObserver;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.HashMap;

public class MyAttentionCancelAttentionActivity extends BaseActivity {
	private Button cancelBtn;
	private String attentionUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention_cancel_att);
		// The starting intent must carry extras holding this id.
		attentionUserID = getIntent().getExtras().getString("Attention_UserID");

		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//2：取消关注
				attention(attentionUserID, "2");
			}
		});
	}

	/**
	 * 关注或者取消关注
	 * 
	 * @param attentionUserID
	 * @param type
	 */
	private void attention(String attentionUserID, String type) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("attentionuserid", attentionUserID);
		map.put("status", type);
		MyApplication.getInstance().iQuaberex.RecordAttention(map,new HTTPObserver() {

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				// The server's result code arrives as the event description, not through
				// HttpResult.
				updateAttentionNum(aEventDescription);
				return false;
			}
		});
	}

	private void updateAttentionNum(String result) {
		// "1" means success and closes the screen; each of the three listed error codes shows its
		// own toast, and any other code does nothing.
		if (result.equals("1")) {
			finish();
		} else if (result.equals("-1001")) {
			showToast(this, "取消订阅失败");
		} else if (result.equals("-1041")) {
			showToast(this, "该用户已经订阅过");
		} else if (result.equals("-1042")) {
			showToast(this, "该用户没有订阅过");
		}
	}
}
