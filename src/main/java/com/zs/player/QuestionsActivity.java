/*
 * Screen that holds QuestionsFragment, with a back button and an ask button. Asking opens
 * PutQuestionsToActivity only for a logged-in user; otherwise it shows the base class's login
 * prompt.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zs.player.fragment.QuestionsFragment;
import com.brariren.BaseActivity;

/**
 * 问答: QuestionsFragment 的容器, 标题栏有返回和提问
 */
public class QuestionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_put).setOnClickListener(this);
		// After a restore the fragment manager brings the fragment back itself, so adding it again
		// would give two copies.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.questions_content, new QuestionsFragment()).commit();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_put:// 提问, 需要登录
			// The user counts as logged in only when both the username and the id are set.
			if (APP.iQuaberex.iUser.username != null && APP.iQuaberex.iUser.id != null) {
				startActivity(new Intent(this, PutQuestionsToActivity.class));
			} else {
				showLoginDialog(v);
			}
			break;
		default:
			break;
		}
	}
}
