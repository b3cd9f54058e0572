/*
 * Shows an information screen whose only control is a back image, sized and placed against a 960
 * by 640 reference grid that is scaled to the display. Tapping the image or pressing the back key
 * finishes this activity and starts Lw_Bluelover_V1Activity. onCreate also reads the integer
 * "index" from the "save" preferences.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.Wifi.Zoom;

public class Lw_Operater_Info extends Activity {
	private RelativeLayout WifiToy_Info_Layout = null;
	private ImageView WifiToy_Info_Bg = null;
	private ImageView WifiToy_Info_Back = null;
	private RelativeLayout operator_info_top;
	private Zoom zoom = null;
	private int index = 0;
	private int cur_id = 0;

	private int Width = 0;
	private int Height = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 不息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.operater_info);

		// The display size must be set before init, because Layout_Info_Back scales from it.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		init();

		index = ReadSharedPreferences();

	}

	public void init() {
		WifiToy_Info_Layout = (RelativeLayout) findViewById(R.id.operator_top_info);
		WifiToy_Info_Bg = (ImageView) findViewById(R.id.settings_bg);
		WifiToy_Info_Back = (ImageView) findViewById(R.id.operator_info_back);

		Layout_Info_Back(WifiToy_Info_Layout, WifiToy_Info_Back);

		WifiToy_Info_Back.setOnClickListener(new ClickListener());
	}

	/**
	 * Scales a 59 by 59 reference size and a (40, 20) top-left margin to the display. For example,
	 * on 1920 by 1080 the size is 1920*59/960 = 118 by 1080*59/640 = 99 px and the margin is (80,
	 * 33). Removing the view and adding it back attaches it to the same parent with these params.
	 */
	public void Layout_Info_Back(RelativeLayout layout, ImageView imgview) {
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = Width * 59 / 960;
		lp.height = Height * 59 / 640;
		int start_x = Width * 40 / 960;
		int start_y = Height * 20 / 640;
		lp.setMargins(start_x, start_y, 0, 0);
		layout.removeView(imgview);
		layout.addView(imgview,lp);
	}

	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			StartIntent(Lw_Operater_Info.this,
					Lw_Bluelover_V1Activity.class);
		}
	}

	/**
	 * The activity finishes before the target starts, so it does not stay on the back stack.
	 */
	private void StartIntent(Context packageContext, Class<?> cls) {
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StartIntent(Lw_Operater_Info.this,
					Lw_Bluelover_V1Activity.class);
		}
		return super.onKeyDown(keyCode, event);// 捕捉返回键
	}

	/**
	 * Returns -1 when nothing has been stored under "index".
	 */
	private int ReadSharedPreferences() {
		SharedPreferences user = getSharedPreferences("save", MODE_PRIVATE);
		return user.getInt("index", -1);
	}

}
