/*
 * A form where the user writes a question with a title and content, and the content is limited to
 * 500 characters with a live count of what remains. Submit checks that both fields are non-empty,
 * trims them and sends them through APP.iQuaberex.SubmitQuestion. When the reply code is "1", the
 * screen sets QuestionsFragment.isrefresh and closes; for any other code it shows the message and
 * stays open. Back closes at once only when both fields are empty; otherwise a popup asks whether
 * to give up, where confirm closes with the exit animation and cancel only hides the popup.
 */
package com.zs.player;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.fragment.QuestionsFragment;
import com.brariren.BaseActivity;
import com.quaberex.ApiId;

import java.util.HashMap;

/**
 * 
 * 名称：APP 提问
 */
public class PutQuestionsToActivity extends BaseActivity {

	private Button btn_back, btn_submit;
	private EditText titleText,contentText;// 标题、提问内容
	private TextView hasnumTV;
	
	/**
	 * Set to 500 in initView and used both as the filter limit and as the base for the
	 * remaining-count display.
	 */
	private int num = 0;// 可以输入的字数，默认为0
	/**
	 * Holds the latest content text from onTextChanged so that afterTextChanged can test its
	 * length.
	 */
	private CharSequence temp;
	private int selectionStart;// 光标开始位置  
	private int selectionEnd; // 光标结束位置
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_putquestionsto);
		initView();
	}
	protected void initView()
	{
		num=500;
		hasnumTV=(TextView) findViewById(R.id.hasnumTV);
		hasnumTV.setText(num+"");
		contentText=(EditText) findViewById(R.id.contentText);
		// The length filter stops typed or pasted input from going past num characters.
		contentText.setFilters(new InputFilter[]
		{
			new InputFilter.LengthFilter(num)
		});
		contentText.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Remaining count is num minus the current length; for example, 120 characters
				// typed shows 380.
				int number = num - s.length();  
				hasnumTV.setText("" + number); 
				selectionStart = contentText.getSelectionStart();  
				selectionEnd = contentText.getSelectionEnd();
				// When the text is longer than num, the range from one before the cursor start to
				// the cursor end is deleted. The text is then set again, which fires this watcher
				// once more, and the cursor is put back at the old start.
				if (temp.length() > num)  
				{  
					s.delete(selectionStart - 1, selectionEnd);  
					int tempSelection = selectionStart;  
					contentText.setText(s);  
					contentText.setSelection(tempSelection);  
				}  
			}
		});
		titleText=(EditText) findViewById(R.id.titleText);
		btn_back=(Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v)
	{
		// The superclass handler runs first here, so it still runs when a validation check below
		// returns early.
		super.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_back:
			// Uses raw lengths, so spaces alone count as content and bring up the confirmation
			// popup.
			if (titleText.getText().length()==0&&contentText.getText().length()==0)
			{
				finish();
			}
			else
			{
				showAlertDialog();
			}
			break;
		case R.id.btn_submit:
			// These checks use the untrimmed text, so a field of only spaces passes and is then
			// sent as an empty string after the trims below.
			if (titleText.getText().length()==0)
			{
				showToast(this, "请输入标题");
				titleText.requestFocus();
				titleText.setSelection(0);
				return;
				
			}
			if (contentText.getText().length()==0)
			{
				showToast(this, "请输入详情");
				contentText.requestFocus();
				contentText.setSelection(0);
				return;
			}
			String title=titleText.getText().toString().trim();
			String content=contentText.getText().toString().trim();
			HashMap<String, Object> map=new HashMap<String, Object>();
			// id is always 0 and devicetype is always the string "301" in this request.
			map.put("id", 0);
			map.put("title", title);
			map.put("content", content);
			map.put("devicetype", "301");
			APP.iQuaberex.SubmitQuestion(ApiId.PUTQUESTION, map, 0, new HTTPObserver()
			{
				
				@Override
				public <T> boolean HttpResult(T aId, int apiId)
				{
					return false;
				}
				
				@Override
				public boolean HttpEvent(int aResponseErr, String aEventDescription)
				{
					// Replies with codes other than 200 give no feedback, and the form stays
					// filled in.
					if (aResponseErr==200)
					{
						if (!aEventDescription.equals("1"))
						{
							showToast(PutQuestionsToActivity.this, APP.iQuaberex.iUser.iYojoyaDictData.errorDict.get(aEventDescription));
						}
						else
						{
							showToast(PutQuestionsToActivity.this, 
									APP.iQuaberex.iUser.iYojoyaDictData.errorDict.get(aEventDescription));
							// The flag is set before finish, so it is already true when the
							// activity closes.
							QuestionsFragment.isrefresh = true;
							finish();
						}
					}
					return false;
				}
			});
			break;
		default:
			break;
		}
	}
	private void showAlertDialog()
	{
		MyPopupWindow myPopupWindow=new MyPopupWindow(PutQuestionsToActivity.this, R.layout.view_myalertdialog);
		// The popup is newly created on each call to showAlertDialog.
		if (!myPopupWindow.isShowing()) {
			//修改弹窗样式
			myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			((TextView)myPopupWindow.findViewById(R.id.mydialog_msgtxt)).setText("您尚未提交，是否放弃提问？");
			// Color value 0 is fully transparent, so only the popup's own layout is visible over
			// the full-screen area.
			ColorDrawable dw = new ColorDrawable(0);
			myPopupWindow.setBackgroundDrawable(dw);
			Button btn = (Button) myPopupWindow.findViewById(R.id.btn1);
			btn.setText(getResources().getString(R.string.sure));
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is dismissed before finish so it does not outlive the activity's
					// window; finishActivityAnim from BaseActivity then runs the exit transition.
					myPopupWindow.dismiss();
					finish();
					finishActivityAnim();
				}
			});
			Button btn2 = (Button) myPopupWindow.findViewById(R.id.btn2);
			btn2.setText(getResources().getString(R.string.cancel));
			btn2.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					myPopupWindow.dismiss();
				}
			});
			// btn_back only supplies the window to attach to; the popup is placed at the center of
			// the screen.
			myPopupWindow.showAtLocation(btn_back, Gravity.CENTER, 0, 0);
		
		}
	}
}
