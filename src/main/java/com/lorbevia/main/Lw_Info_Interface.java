/*
 * Shows a full-screen info page with the display kept on, and returns to Lw_Bluelover_V1Activity
 * when the back image or the back key is pressed. Returning finishes this page and starts a new
 * home instance, which reruns its setup, including the Wi-Fi check. The home key path finishes and
 * ends the process. The other lifecycle methods only log and pass through.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class Lw_Info_Interface extends Activity {
	static ImageView ImgView = null;
	private ImageView back = null;
	private int Width = 0;
	private int Height = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
				android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.info);
		DisplayMetrics dm = this.getResources().getDisplayMetrics(); // 获取屏幕分辨率
		this.Width = dm.widthPixels;
		this.Height = dm.heightPixels;
		
		this.init();
	}
	
	/** 初始化 */
	private void init() {
		// The info layout must contain info_back; init only wires its click listener.
		this.back = (ImageView)this.findViewById(R.id.info_back);
		back.setOnClickListener(new ClickListener());
	}
	
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_back:
				StartIntent(Lw_Info_Interface.this,Lw_Bluelover_V1Activity.class);
				break;
			default:
				break;
			}
		}
		
	}
	

	/**
	 * Open next Activity
	 * */
	private void StartIntent(Context packageContext, Class<?> cls) {
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is not consumed here: after the home page is opened, the event still
			// passes to super.onKeyDown.
			this.StartIntent(this, Lw_Bluelover_V1Activity.class);
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.e("", "---KEY--HOME---");
			this.finish();
			// Ends the whole process, including any other activity running in it.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		Log.e("", "---Lw_Operater_Interface--onStop---");
		super.onStop();
	}

	public void OnPause() {
		Log.e("", "---Lw_Operater_Interface--OnPause---");
		super.onPause();
	}

	@Override
	protected void onRestart() {
		Log.e("", "---Lw_Operater_Interface--onRestart---");
		super.onRestart();
	}

}
