/*
 * Shows a full-screen menu with a return button and photo and video buttons, sized and placed by a
 * Zoom helper built from the display's pixel size. Each button finishes this activity and opens
 * the next screen, passing an integer under the extras key "index": -1 goes back to the live
 * operator screen, 1 opens the list view screen for photos and 2 opens it for videos. The back key
 * goes to the operator screen, the same as the return button.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Wifi.Zoom;

import java.util.ArrayList;
import java.util.List;

public class Lw_List_Interface extends Activity {
	static int index = -1;
	private int Height;
	private int Width;

	private ImageView lw_list_return = null;
	private ImageView lw_list_audio = null;
	private ImageView lw_list_photo = null;
	private ImageView lw_list_video = null;

	private ImageView lw_audio_title = null;
	private ImageView lw_photo_title = null;
	private ImageView lw_video_title = null;

	List<ImageView> list = new ArrayList<ImageView>();
	private Zoom zoom = null;
	private RelativeLayout lw_list_home = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 不息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.list_interface);

		// The pixel size is read before init, because the Zoom helper is built from these two
		// values.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		init();

	}

	private void init() {
		lw_list_return = (ImageView) findViewById(R.id.lw_list_return);
		lw_list_photo = (ImageView) findViewById(R.id.lw_list_photo);
		lw_list_video = (ImageView) findViewById(R.id.lw_list_video);

		lw_photo_title = (ImageView) findViewById(R.id.lw_photo_title);
		lw_video_title = (ImageView) findViewById(R.id.lw_video_title);

		lw_list_home = (RelativeLayout) findViewById(R.id.list_main);

		// The order of these add calls fixes each view's position, 0 to 4, and the loop below
		// calls Zoom_List_Pic with each of those positions.
		list.add(lw_list_return);
		list.add(lw_list_photo);
		list.add(lw_list_video);
		list.add(lw_photo_title);
		list.add(lw_video_title);

		zoom = new Zoom(lw_list_home, list, Width, Height);

		for (int i = 0; i < list.size(); i++) {
			zoom.Zoom_List_Pic(i);
		}

		AddListener();
	}

	private void AddListener() {
		lw_list_return.setOnClickListener(new ClickListener());
		lw_list_photo.setOnClickListener(new ClickListener());
		lw_list_video.setOnClickListener(new ClickListener());
	}

	/**
	 * One instance is made per button and it switches on the clicked view's id; an id with no case
	 * does nothing.
	 */
	private class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lw_list_return:
				StartIntent(Lw_List_Interface.this,
						Lw_Operater_Interface.class, -1);
				break;
			case R.id.lw_list_photo:
				StartIntent(Lw_List_Interface.this,
						Lw_ListView_Interface.class, 1);
				break;
			case R.id.lw_list_video:
				StartIntent(Lw_List_Interface.this,
						Lw_ListView_Interface.class, 2);
				break;
			}
		}
	}

	/**
	 * The activity finishes before the next one starts, so it is not left under it. The local
	 * parameter, not the static field of the same name, is written into the bundle.
	 */
	private void StartIntent(Context packageContext, Class<?> cls, int index) {
		finish();
		Intent intent = new Intent(packageContext, cls);
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * After starting the operator screen, the key still goes on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StartIntent(Lw_List_Interface.this,
					Lw_Operater_Interface.class, -1);
		}
		return super.onKeyDown(keyCode, event);// 捕捉返回键
	}
}
