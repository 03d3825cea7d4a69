/*
 * Email sign-up screen. Tapping the register button runs register, which checks the form top to
 * bottom and stops at the first bad field, showing its hint, focusing it and toasting a message. A
 * form that passes is sent as a map to APP.iQuaberex.DoQuickRegster behind a progress indicator;
 * the result callback passes the returned user map to loginSuccess, which finishes the sign-in the
 * same way a login does, while the error callback shows the server's error.
 */
package com.zs.player.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.zsMD5;
import com.zs.player.MainActivity;
import com.zs.player.R;
import com.zs.player.fragment.QuestionsFragment;
import com.zs.player.fragment.UserFragment;
import com.brariren.BaseActivity;
import com.brariren.CheckLegal;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱注册 (93282), 成功后按登录成功处理
 */
public class RegistrationStepActivity extends BaseActivity {

	private EditText email_edit, password_edit, password_edit2, nickname_edit, telphone_edit;
	private TextView email_tishi, password_tishi, password2_tishi, birthdayEdit;
	private RadioGroup register_sex_radio_group;
	/**
	 * Set in register and read again in loginSuccess, so the saved username is the same trimmed
	 * email that was submitted.
	 */
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		email_edit = (EditText) findViewById(R.id.email_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		password_edit2 = (EditText) findViewById(R.id.password_edit2);
		nickname_edit = (EditText) findViewById(R.id.nickname_edit);
		telphone_edit = (EditText) findViewById(R.id.telphone_edit);
		email_tishi = (TextView) findViewById(R.id.email_tishi);
		password_tishi = (TextView) findViewById(R.id.password_tishi);
		password2_tishi = (TextView) findViewById(R.id.password2_tishi);
		birthdayEdit = (TextView) findViewById(R.id.birthdayEdit);
		register_sex_radio_group = (RadioGroup) findViewById(R.id.register_sex_radio_group);
		birthdayEdit.setOnClickListener(this);
		findViewById(R.id.register1_back_button).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.register1_back_button:
			finishActivityAnim();
			break;
		case R.id.birthdayEdit:
			Calendar c = Calendar.getInstance();
			// The picker opens on the current date taken from Calendar.getInstance.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// DatePicker months count from 0, hence month + 1; month 0, day 5 is written
					// as -01-05 after the four-digit year.
					birthdayEdit.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.btn_register:
			register();
			break;
		default:
			break;
		}
	}

	/** 检查邮箱、两次密码 (同登录: 不少于 6 位) 和昵称, 然后注册 */
	private void register() {
		userName = email_edit.getText().toString().trim();
		String password = password_edit.getText().toString().trim();
		String password2 = password_edit2.getText().toString().trim();
		String nickname = nickname_edit.getText().toString().trim();
		// Hints from an earlier attempt are hidden first, so only the field that fails now is
		// marked.
		email_tishi.setVisibility(View.GONE);
		password_tishi.setVisibility(View.GONE);
		password2_tishi.setVisibility(View.GONE);
		if (!CheckLegal.isEmail(userName)) {
			email_tishi.setVisibility(View.VISIBLE);
			email_edit.requestFocus();
			showToast(this, getResources().getString(R.string.no_email));
		} else if (TextUtils.isEmpty(password) || password.length() < 6) {
			password_tishi.setVisibility(View.VISIBLE);
			// A too-short password is cleared so the user retypes it; a mismatch clears only the
			// confirmation field.
			password_edit.setText("");
			password_edit.requestFocus();
			showToast(this, getResources().getString(R.string.pd_error));
		} else if (!password.equals(password2)) {
			password2_tishi.setVisibility(View.VISIBLE);
			password_edit2.setText("");
			password_edit2.requestFocus();
			showToast(this, "两次输入的密码不一致");
		} else if (nickname.length() == 0) {
			nickname_edit.requestFocus();
			showToast(this, "请输入昵称");
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("username", userName);
			// The password is sent through zsMD5.md5_32, not as typed.
			map.put("password", zsMD5.md5_32(password));
			map.put("usernickname", nickname);
			int sexId = register_sex_radio_group.getCheckedRadioButtonId();
			// Sex is "1" for the man button, "2" for the woman button, and an empty string when
			// neither is checked.
			map.put("sex", sexId == R.id.register_sex_man ? "1" : sexId == R.id.register_sex_woman ? "2" : "");
			// Sent as whatever text the birthday view holds, which stays the layout's text if no
			// date was picked.
			map.put("birthday", birthdayEdit.getText().toString());
			map.put("telphone", telphone_edit.getText().toString().trim());
			showProgress();
			APP.iQuaberex.DoQuickRegster(map, new HTTPObserver() {
				@Override
				public <T> boolean HttpResult(T aId, int apiId) {
					// Both callbacks stop the progress indicator started above before doing
					// anything else.
					stopProgress();
					@SuppressWarnings("unchecked")
					Map<String, Object> userMap = (Map<String, Object>) aId;
					loginSuccess(userMap);
					return false;
				}

				@Override
				public boolean HttpEvent(int aResponseErr, String aEventDescription) {
					stopProgress();
					showErrToast(RegistrationStepActivity.this, aResponseErr, aEventDescription);
					return false;
				}
			});
		}
	}

	/** 同 LoginActivity.Dologin: 保存用户名和资料, 上报推送通道, 回到主界面 */
	private void loginSuccess(Map<String, Object> userMap) {
		APP.iQuaberex.iCommonDataSave.saveLastLoginUsername(this, userName);
		APP.iQuaberex.iUser.UpdatauserInfo(userMap);
		registerXG(getApplicationContext());
		// Static flags on the two fragments are raised before MainActivity starts.
		QuestionsFragment.isrefresh = true;
		UserFragment.CHANGE = true;
		// MainActivity 是 singleTask, 登录页随之关闭
		startActivity(new Intent(this, MainActivity.class));
		finish();
		startActivityAnim();
	}
}
