/*
 * Lets the user change their password by entering the old password once and the new one twice. On
 * submit, each field is checked in order: old, new, then confirmation, and the two new entries
 * must match. The first failure shows a toast, moves focus to the field at fault and returns
 * before any request is made. When all checks pass, the old and new passwords are MD5-hashed and
 * sent through APP.iQuaberex.SubmitUserInfo. The reply arrives in HttpEvent, which shows a message
 * looked up from errorDict and closes the screen only when the code is "1".
 */
package com.zs.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.zsMD5;
import com.brariren.BaseActivity;
import com.quaberex.ApiId;

import java.util.HashMap;

public class PasswordChangeActivity extends BaseActivity {
	
	/**
	 * Both buttons are wired to this activity's onClick in initview.
	 */
	private Button btn_back, btn_submit;
	/**
	 * Assigned in initview, so initview must run before any click reaches onClick.
	 */
	private EditText oripwd_edit,newpwd_edit,newpwd2_edit;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_passwordchange);
		// Runs after setContentView because findViewById only finds views in the layout that is
		// already set.
		initview();
	}
	//初始化元素
	private void initview(){
		oripwd_edit=(EditText) findViewById(R.id.oripwd_edit);
		newpwd_edit=(EditText) findViewById(R.id.newpwd_edit);
		newpwd2_edit=(EditText) findViewById(R.id.newpwd2_edit);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}
	//继承基类的onClick重写子类方法
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:{
			//原密码验证
			String oripwd = oripwd_edit.getText().toString();
			// The check uses the raw length, so input made only of spaces passes and is hashed as
			// it stands.
			if (oripwd.length() == 0) {
				showToast(PasswordChangeActivity.this, "请输入原密码");
				oripwd_edit.setText("");
				oripwd_edit.requestFocus();
				oripwd_edit.setSelection(0);
				return;
			}
			//新密码验证
			String newpwd = newpwd_edit.getText().toString();
			if (newpwd.length() == 0) {
				showToast(PasswordChangeActivity.this, "请输入新密码");
				newpwd_edit.setText("");
				newpwd_edit.requestFocus();
				newpwd_edit.setSelection(0);
				return;
			}
			//新密码验证二
			String newpwd2 = newpwd2_edit.getText().toString();
			if (newpwd2.length() == 0) {
				showToast(PasswordChangeActivity.this, "请再次输入新密码");
				newpwd2_edit.setText("");
				newpwd2_edit.requestFocus();
				newpwd2_edit.setSelection(0);
				return;
			}
			//两次输入的新密码比较
			if (!newpwd.equals(newpwd2)) {
				showToast(PasswordChangeActivity.this, "两次输入的新密码不一致");
				newpwd2_edit.setText("");
				newpwd2_edit.requestFocus();
				newpwd_edit.setText("");
				newpwd_edit.requestFocus();
				newpwd_edit.setSelection(0);
				return;
			}
			//密码修改提交接口
			HashMap<String,Object> map=new HashMap<String, Object>();
			// Only the hashes of the old and new passwords go into the request; the confirmation
			// is used only for the local match check.
			map.put("oripwd", zsMD5.md5_32(oripwd));
			map.put("newpwd", zsMD5.md5_32(newpwd));
			APP.iQuaberex.SubmitUserInfo(ApiId.PASSWORDCHANGE, map, 0, new HTTPObserver() {
				
				@Override
				public <T> boolean HttpResult(T aObject, int aID) {
					// The result callback does nothing, so all feedback comes through HttpEvent.
					return false;
				}
				
				@Override
				public boolean HttpEvent(int aResponseErr, String aEventDescription) {
					// When the code is not 200, nothing is shown and the screen stays open.
					if(aResponseErr==200)
					{
						// Both branches show the errorDict entry for the returned code; the only
						// difference is that "1" also calls finish.
						if(!aEventDescription.equals("1"))
							showToast(PasswordChangeActivity.this, APP.iQuaberex.iUser.iYojoyaDictData.errorDict.get(aEventDescription));
						else
						{
							showToast(PasswordChangeActivity.this, APP.iQuaberex.iUser.iYojoyaDictData.errorDict.get(aEventDescription));

							finish();
						}
					}
					return false;
				}
			});
			
		}
			break;

		default:
			break;
		}
		// Runs after the back and submit cases, but not when a validation check returns early.
		super.onClick(v);
	}
	
}
