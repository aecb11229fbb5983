/*
 * Lets the user draw on a photo and save the result as a new JPEG in the same folder. onCreate
 * reads the path from EXT_PHOTO, loads the bitmap with a 1024x1024 bound, and closes at once if
 * the path is empty or loading fails. The PhotoEditorView then holds the drawing. The click
 * handlers set its color, undo strokes, and in clickDone write its result to disk and return the
 * new path under EXT_NEW_PHOTO.
 */
package com.dc.app.main.sns.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.dc.app.main.sns.utils.SnsUtils;
import com.dc.app.main.sns.view.PhotoEditorView;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.FilenameUtils;

public class PhotoEditorActivity extends BaseActivity {
	private static final String LOG_TAG = "PhotoEditorActivity";

	public static final String EXT_PHOTO = "ext_photo",
		EXT_NEW_PHOTO = "ext_new_photo";
	private static final int MAX_BITMAP_WIDTH = 1024, MAX_BITMAP_HEIGHT = 1024;

	private PhotoEditorView editorView;

	private View colorPicker;
	private ImageButton toolButton;
	private String photoPath;
	private Toast currentToast;

	/**
	 * The caller gets RESULT_OK with EXT_NEW_PHOTO from clickDone; the original file is not
	 * overwritten.
	 */
	public static void startEditor(Activity parent, String photoPath, int requestCode) {
		Intent it = new Intent(parent, PhotoEditorActivity.class);
		it.putExtra(EXT_PHOTO, photoPath);
		parent.startActivityForResult(it, requestCode);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Replaces any toast still showing so messages do not queue up.
	 */
	private void toast(String m) {
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}

		currentToast = Toast.makeText(PhotoEditorActivity.this, m, Toast.LENGTH_SHORT);
		currentToast.show();
	}

	// region on click
	public void clickBack(View v) {
		onBackPressed();
	}

	/**
	 * Shows the palette panel if it is hidden and hides it if it is visible.
	 */
	public void clickChangeColor(View v) {
		if (colorPicker.getVisibility() == View.VISIBLE) {
			colorPicker.setVisibility(View.GONE);
		} else {
			colorPicker.setVisibility(View.VISIBLE);
		}
	}

	public void clickColors(View v) {
		switch (v.getId()) {
		case R.id.color_black:
			editorView.setColor(Color.BLACK);
			break;
		case R.id.color_blue:
			editorView.setColor(Color.BLUE);
			break;
		case R.id.color_gray:
			editorView.setColor(Color.GRAY);
			break;
		case R.id.color_green:
			editorView.setColor(Color.GREEN);
			break;
		case R.id.color_red:
			editorView.setColor(Color.RED);
			break;
		case R.id.color_white:
			editorView.setColor(Color.WHITE);
			break;
		default:
			break;
		}
		// The palette stays open after a pick so more colors can be tried.
		colorPicker.setVisibility(View.VISIBLE);
	}

	public void clickDone(View v) {
		Bitmap bmp = editorView.getResult();
		if (bmp != null) {
			// The new name is the original's directory plus the current time in milliseconds, e.g.
			// a photo in /a/b/ saves as /a/b/<millis>.jpg. A null result from the editor does
			// nothing.
			String newPhoto = FilenameUtils.getFullPath(photoPath) + System.currentTimeMillis() + ".jpg";
			try {
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(newPhoto))) {
					toast("编辑完成");
					Intent it = new Intent();
					it.putExtra(EXT_NEW_PHOTO, newPhoto);
					setResult(RESULT_OK, it);
					finish();
				} else {
					toast("保存失败");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toast("保存失败");
			}
		}
	}

	public void clickUndo(View v) {
		editorView.undo();
	}
	// endregion

	@SuppressLint("InflateParams")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		photoPath = it.getStringExtra(EXT_PHOTO);
		// Both checks run before setContentView, so an early finish never inflates the layout or
		// touches editorView.
		if (TextUtils.isEmpty(photoPath)) {
			toast("照片错误！");
			finish();
			return;
		}

		Bitmap bmp = SnsUtils.loadBitmap(photoPath, PhotoEditorActivity.MAX_BITMAP_WIDTH, PhotoEditorActivity.MAX_BITMAP_HEIGHT);
		if (bmp == null) {
			toast("照片错误！");
			finish();
			return;
		}

		setContentView(R.layout.sns_activity_photo_editor, Integer.valueOf(Color.BLACK));
		colorPicker = findViewById(R.id.color_picker_view);
		editorView = findViewById(R.id.photo_editor);
		editorView.setBitmap(bmp);
	}
}
