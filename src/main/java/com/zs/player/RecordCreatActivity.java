package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brariren.BaseActivity;
import com.zs.player.fragment.RecordCreatFragment;
import com.zs.player.mircobo.RecordType;

/**
 * 录音界面, 承载 RecordCreatFragment
 */
public class RecordCreatActivity extends BaseActivity {

	private RecordCreatFragment recordCreatFragment;
	/**
	 * Null when the intent has no record-type extra; startActivity then adds nothing.
	 */
	private String recordType;//从活动进来时为"1"

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_creat);
		recordType = getIntent().getStringExtra(RecordType.intent_RecordType);

		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		recordCreatFragment = new RecordCreatFragment();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragmentlayout, recordCreatFragment).commit();
	}

	/**
	 * The fragment opens RecordEditActivity with getActivity().startActivity; the record type is
	 * added here so the edit screen knows where to return after saving.
	 */
	@Override
	public void startActivity(Intent intent) {
		// Only explicit intents whose component is RecordEditActivity get the extra. Implicit
		// intents and other screens pass through unchanged.
		if (recordType != null && intent.getComponent() != null
				&& RecordEditActivity.class.getName().equals(intent.getComponent().getClassName())) {
			intent.putExtra(RecordType.intent_RecordType, recordType);
		}
		super.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// 停止背景音乐; 计时已开始时再停止计时器和录音 (isStartTimer is static, so it is reset here too)
		recordCreatFragment.stopAllPlayer();
		if (RecordCreatFragment.isStartTimer) {
			recordCreatFragment.clearAllRecordState();
		}
		super.onBackPressed();
	}
}
