/*
 * Lets the user type feedback of up to 500 characters and send it to the server, and lets the user
 * copy either of two text blocks or save either of two images shown on the screen. initView wires
 * each clickable view to onClick. onClick sends taps on the text and image views to
 * showcopyDialog, and sends the feedback through the application-wide request object with this
 * activity as the HTTP observer. When the request reports back through HttpEvent, the progress
 * indicator stops, a toast is shown and the screen closes. The music button animates while the
 * shared player reports that it is playing.
 */
package com.zs.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.imageload.ImageUtils;
import com.zs.player.musicplayer.util.ImageUtil;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

//意见箱页面
public class SuggestActivity extends BaseActivity implements HTTPObserver {

	private ImageView imageView1,imageView2;
	private TextView textView1,textView2;
	private Button btn_back;
	private Button suggest_btn;
	private EditText suggest_edittext;
	private PlayingImageView btn_music;

	/**
	 * Character limit for the feedback box. It stays 0 until initView sets it, and both the input
	 * filter and the remaining-count label read it.
	 */
	private int num = 0;
	private TextView hasnumTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initView();
	}
	
	private void initView(){
		textView1=(TextView) findViewById(R.id.textView1);
        textView1.setOnClickListener(this);
		textView2=(TextView) findViewById(R.id.textView2);
        textView2.setOnClickListener(this);
		imageView1=(ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(this);
		imageView2=(ImageView) findViewById(R.id.imageView2);
        imageView2.setOnClickListener(this);

		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// Keeps the music button's animation in step with the player: a random animation while
		// playing, stopped otherwise.
		setOnPlayerReceiver(new OnPlayerReceiver() {
			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
				} else {
					btn_music.stopAnim();
				}
			}
		});
		
		// Must be assigned before the label and the LengthFilter below are built, because the
		// filter copies the value when it is created; with the initial 0 it would reject every
		// keystroke.
		num = 500;
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		suggest_btn=(Button) findViewById(R.id.suggest_btn);
		suggest_btn.setOnClickListener(this);
		suggest_edittext = (EditText) findViewById(R.id.suggest_edittext);
		hasnumTV = (TextView) findViewById(R.id.hasnumTV);
		hasnumTV.setText(num + "");
		// LengthFilter caps the text at num characters as it is entered, so pasted text longer
		// than the limit is cut to fit rather than accepted whole.
		suggest_edittext.setFilters(new InputFilter[] {  
                new InputFilter.LengthFilter(num)
        }); 
		
		suggest_edittext.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows how many characters remain; for example, 120 typed characters with num at
				// 500 leave 380.
				int number = num - s.length();
				hasnumTV.setText("" + number);
				selectionStart = suggest_edittext.getSelectionStart();
				selectionEnd = suggest_edittext.getSelectionEnd();
				// temp is the text captured in onTextChanged. If it is longer than the limit, the
				// character before the cursor is removed, the text is set back and the cursor is
				// returned to its earlier position.
				if (temp.length() > num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					suggest_edittext.setText(s);
					suggest_edittext.setSelection(tempSelection);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) 
        {
		case R.id.textView1:
			showcopyDialog(R.id.textView1);
			break;
		case R.id.imageView1:
			showcopyDialog(R.id.imageView1);
			break;
		case R.id.textView2:
			showcopyDialog(R.id.textView2);
			break;
		case R.id.imageView2:
			showcopyDialog(R.id.imageView2);
			break;
		case R.id.suggest_btn:
			// Trimmed, so input made only of spaces or line breaks counts as empty.
			String suggest = suggest_edittext.getText().toString().trim();
			// Empty feedback sends nothing; the button then just closes the screen with the same
			// animation as the back button.
			if (suggest.length()==0) {
				finish();
				finishActivityAnim();
				return;
			}
			// The progress indicator stays visible until HttpEvent stops it.
			showProgress();
			MyApplication.getInstance().iQuaberex.DoSuggest(suggest, this);
			break;
		case R.id.btn_back:
			finish();
			finishActivityAnim();
			break;
		default:
			break;
		}
	}
	
	/**
	 * type is the id of the tapped view. It decides the label of the first button and, when that
	 * button is tapped, which text is copied or which image is saved.
	 */
	private void showcopyDialog(final int type) {
		final MyPopupWindow copyPopupWindow = new MyPopupWindow(this,R.layout.view_copydialog);
		copyPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		copyPopupWindow.setHeight(LayoutParams.MATCH_PARENT);

		// The octal literal 00000 is 0, a fully transparent colour, so the full-screen popup lets
		// the layout beneath show through.
		ColorDrawable dw = new ColorDrawable(00000);
		copyPopupWindow.setBackgroundDrawable(dw);
		copyPopupWindow.setOutsideTouchable(true);

		Button register_copy_1 = (Button) copyPopupWindow.findViewById(R.id.register_copy_1);
		// Only the two image views get a different first-button label; for the text views the
		// layout's own label is kept.
		switch (type) {
		case R.id.imageView1:
		case R.id.imageView2:
			register_copy_1.setText("复制图片到本地");
			break;

		default:
			break;
		}
		register_copy_1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case R.id.textView1:{
					// The text is placed on the clipboard through the older android.text
					// ClipboardManager API, then a toast confirms it.
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			        cmb.setText(textView1.getText().toString());
			        showToast(SuggestActivity.this, "文字已复制到剪切板");
				}
					break;
				case R.id.textView2:{
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			        cmb.setText(textView2.getText().toString());
			        showToast(SuggestActivity.this, "文字已复制到剪切板");
				}
					break;
				case R.id.imageView1:{
					// The image view's current drawable is turned into a bitmap and handed to
					// saveImgToDCIMCamera.
					Bitmap bitmap = ImageUtil.drawableToBitmap(imageView1.getDrawable());
					ImageUtils.saveImgToDCIMCamera(SuggestActivity.this, bitmap);
				}
					break;
				case R.id.imageView2:{
					Bitmap bitmap = ImageUtil.drawableToBitmap(imageView2.getDrawable());
					ImageUtils.saveImgToDCIMCamera(SuggestActivity.this, bitmap);
				}
					break;
				default:
					break;
				}
				// Runs after every branch, so the popup closes whether or not anything was copied
				// or saved.
				copyPopupWindow.dismiss();
			}
		});
		
		Button register_copy_2 = (Button) copyPopupWindow.findViewById(R.id.register_copy_2);
		register_copy_2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyPopupWindow.dismiss();
			}
		});

		// The full-screen background layout also dismisses the popup, so tapping outside the
		// dialog content closes it.
		RelativeLayout outsidelayout = (RelativeLayout) copyPopupWindow.findViewById(R.id.outsidelayout);
		outsidelayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				copyPopupWindow.dismiss();
			}
		});

		// btn_music only serves as the anchor that supplies a window; Gravity.CENTER with zero
		// offsets centres the popup on screen.
		copyPopupWindow.showAtLocation(btn_music, Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean HttpEvent(int aResponseErr, String aEventDescription) {
		stopProgress();
		showErrToast(this, aResponseErr, aEventDescription);
		finish();
		finishActivityAnim();
        return false;
	}

	@Override
	public <T> boolean HttpResult(T aId, int apiId) {
		return false;
	}
}
