/*
 * Shows the signed-in user's profile from the shared user object and edits one field per request.
 * The nickname and phone fields use a text dialog, sex uses a two-item list, and birthday uses a
 * date picker. Each calls changeUserInfo with a single key; the returned map is merged into the
 * user object and updateView redraws. For the avatar, the picker's bitmap goes to uploadAvatar,
 * which stores the returned avatar path, saves the user and shows the local bitmap. Password
 * changes are handed to PasswordChangeActivity.
 */
package com.zs.player;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zs.player.customview.SelectPicPopupWindowActivity;
import com.brariren.BaseActivity;
import com.quaberex.ApiId;
import com.quaberex.User;
import com.quaberex.quaberex;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料: 显示并修改昵称、性别、生日、电话 (93288), 头像 (80633), 修改密码
 */
public class UserDetailActivity extends BaseActivity {

	/**
	 * Picker request code; onActivityResult also requires RESULT_OK and non-null data.
	 */
	private static final int REQUEST_PIC = 0;

	private ImageView imagehead;
	private TextView username_text, usernickname_text, sex_text, birthday_text, telphone_text;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdetail);
		initView();
		// Fills the fields from the current user; it runs again after each successful change.
		updateView();
	}

	private void initView() {
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		imagehead = (ImageView) findViewById(R.id.imagehead);
		username_text = (TextView) findViewById(R.id.username_text);
		usernickname_text = (TextView) findViewById(R.id.usernickname_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		telphone_text = (TextView) findViewById(R.id.telphone_text);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.photoLayout).setOnClickListener(this);
		findViewById(R.id.usernicknamelayout).setOnClickListener(this);
		findViewById(R.id.sexlayout).setOnClickListener(this);
		findViewById(R.id.birthdaylayout).setOnClickListener(this);
		findViewById(R.id.telphonelayout).setOnClickListener(this);
		findViewById(R.id.passwordlayout).setOnClickListener(this);
	}

	/** 显示 iUser 的资料 */
	private void updateView() {
		User user = APP.iQuaberex.iUser;
		username_text.setText(user.username);
		usernickname_text.setText(user.usernickname);
		sex_text.setText(sexText(user.sex));
		birthday_text.setText(user.birthday);
		telphone_text.setText(user.telphone);
		// The avatar is a relative path joined to ZSHEADIMGURL; when it is empty or null the
		// placeholder stays.
		if (user.avatar != null && user.avatar.length() != 0) {
			APP.imageLoader.displayImage(quaberex.ZSHEADIMGURL + user.avatar, imagehead, options);
		}
	}

	/**
	 * "1" gives 男, "2" gives 女, and anything else gives blank; this matches the values the sex
	 * dialog sends.
	 */
	private static String sexText(String sex) {
		if ("1".equals(sex)) {
			return "男";
		} else if ("2".equals(sex)) {
			return "女";
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.photoLayout:// 头像: 拍照或相册
			startActivityForResult(new Intent(this, SelectPicPopupWindowActivity.class), REQUEST_PIC);
			overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
			break;
		case R.id.usernicknamelayout:
			// The key is the field name sent to the server in changeUserInfo.
			showEditDialog("修改昵称", "usernickname", APP.iQuaberex.iUser.usernickname, InputType.TYPE_CLASS_TEXT);
			break;
		case R.id.telphonelayout:
			showEditDialog("修改电话", "telphone", APP.iQuaberex.iUser.telphone, InputType.TYPE_CLASS_PHONE);
			break;
		case R.id.sexlayout:
			new AlertDialog.Builder(this).setTitle("选择性别")
					.setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 (男) sends "1" and item 1 (女) sends "2".
							changeUserInfo("sex", which == 0 ? "1" : "2");
						}
					}).show();
			break;
		case R.id.birthdaylayout:
			showBirthdayDialog();
			break;
		case R.id.passwordlayout:
			startActivity(new Intent(this, PasswordChangeActivity.class));
			break;
		default:
			break;
		}
	}

	/** 昵称 / 电话的输入框; 昵称不能为空 */
	private void showEditDialog(String title, final String key, String value, int inputType) {
		View view = getLayoutInflater().inflate(R.layout.edittextdialog, null);
		final EditText edit = (EditText) view.findViewById(R.id.edit);
		edit.setInputType(inputType);
		edit.setText(value);
		new AlertDialog.Builder(this).setTitle(title).setView(view)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is trimmed. A blank nickname is rejected, but a blank phone
						// number is sent as "".
						String text = edit.getText().toString().trim();
						if (key.equals("usernickname") && text.length() == 0) {
							showToast(UserDetailActivity.this, "请输入昵称");
						} else {
							changeUserInfo(key, text);
						}
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	private void showBirthdayDialog() {
		// The same pattern parses the stored birthday and formats the picked one.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		// Any parse failure, including no birthday, leaves the calendar on today.
		try {
			c.setTime(format.parse(APP.iQuaberex.iUser.birthday));
		} catch (Exception e) {
			// 没有生日时从今天开始选
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// The picker's month is zero-based like Calendar's, so it is passed straight
				// through: month 0, day 5 is formatted as yyyy-01-05.
				picked.set(year, month, day);
				changeUserInfo("birthday", format.format(picked.getTime()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/** 93288: 只带要改的一项, 用返回的用户资料更新 iUser */
	private void changeUserInfo(String key, String value) {
		showProgress();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only the one changed key is sent.
		map.put(key, value);
		APP.iQuaberex.ChangeUserInfo(ApiId.PUTUSERINFO, map, new HTTPObserver() {
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				stopProgress();
				@SuppressWarnings("unchecked")
				Map<String, Object> userMap = (Map<String, Object>) aId;
				// The returned profile is merged into the shared user before the screen is
				// redrawn.
				APP.iQuaberex.iUser.UpdatauserInfo(userMap);
				updateView();
				showToast(UserDetailActivity.this, "修改成功");
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				stopProgress();
				showErrToast(UserDetailActivity.this, aResponseErr, aEventDescription);
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PIC && resultCode == RESULT_OK && data != null) {
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap != null) {
				uploadAvatar(bitmap);
			}
		}
	}

	/** 80633: 上传头像, 返回新的 avatar (相对 ZSHEADIMGURL) */
	private void uploadAvatar(final Bitmap bitmap) {
		showProgress();
		APP.iQuaberex.UploadAvatarJpegImage(ApiId.PUTHEADIMG, bitmap, new HTTPObserver() {
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				stopProgress();
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) aId;
				// The new relative avatar path is stored and saved; the picked bitmap is shown
				// directly instead of loading the image from the URL.
				APP.iQuaberex.iUser.avatar = map.get("avatar").toString();
				APP.iQuaberex.iUser.SaveInfo();
				imagehead.setImageBitmap(bitmap);
				showToast(UserDetailActivity.this, "头像修改成功");
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				stopProgress();
				showErrToast(UserDetailActivity.this, aResponseErr, aEventDescription);
				return false;
			}
		});
	}
}
