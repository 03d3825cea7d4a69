/*
 * Shows a picker with camera and gallery buttons and starts the matching system activity for a
 * result. On success it returns a Bitmap to its own caller, downscaling gallery images first.
 * Tapping outside the picker, or cancel, just closes it with the slide-down animation.
 */
package com.zs.player.customview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.brariren.BaseActivity;
import com.zs.player.R;

import java.io.InputStream;

/**
 * 选择封面: 拍照或从相册选择, 以 Bitmap extra "data" 返回
 */
public class SelectPicPopupWindowActivity extends BaseActivity {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private static final int MAX_SIDE = 300;//返回图片的最大边长, Intent 里不能放太大的图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takepic_alert_dialog);
		findViewById(R.id.outLayout).setOnClickListener(this);
		findViewById(R.id.alert_btn_take_photo).setOnClickListener(this);
		findViewById(R.id.alert_btn_pick_photo).setOnClickListener(this);
		findViewById(R.id.alert_btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_btn_take_photo:
			// without EXTRA_OUTPUT the camera returns a small bitmap in "data"
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
			break;
		case R.id.alert_btn_pick_photo:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, PICK_PHOTO);
			break;
		default:
			back();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or missing data the activity stays open, so the user can choose again.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap photo = null;
		if (requestCode == TAKE_PHOTO && data.getExtras() != null) {
			photo = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == PICK_PHOTO && data.getData() != null) {
			photo = decodeUri(data.getData());
		}
		// If no bitmap could be obtained, nothing is returned and the activity also stays open.
		if (photo != null) {
			Intent result = new Intent();
			result.putExtra("data", photo);
			setResult(RESULT_OK, result);
			back();
		}
	}

	/** 按 MAX_SIDE 缩小读取相册图片 */
	private Bitmap decodeUri(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size and allocates no pixels.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// Power-of-two sampling: for a 4000x3000 image, sample goes 1, 2, 4, 8, 16 and stops
			// at 16 because 4000/16 = 250 ≤ 300, so about 250x187 is decoded.
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			// A new Options object drops inJustDecodeBounds. The first stream was consumed by the
			// size pass, so the image is read again from a new stream.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void back() {
		finish();
		// overridePendingTransition must follow finish() directly to replace the default exit
		// animation.
		overridePendingTransition(R.anim.push_back_bottom_in, R.anim.push_back_buttom_out);
	}
}
