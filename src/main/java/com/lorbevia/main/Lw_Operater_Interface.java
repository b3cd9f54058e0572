/*
 * Runs the live-view screen. A SurfaceViewClass shows the picture, and a Wifi helper is built
 * around that view, the recording indicator and the recording clock. A column of three buttons on
 * the right starts or stops recording, takes a photo or opens the media list. Layout is done in
 * code against an 800 by 480 reference grid scaled to the display's pixel size. The helper's
 * broadcast receiver is registered after init. onStop stops recording, the surface and Wifi and
 * unregisters the receiver, and onRestart rebuilds the whole screen and registers it again.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.Wifi.Zoom;
import com.ralmerex.Wifi;
import com.lw.demo.imageview.SurfaceViewClass;
import com.music.media.Media;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Lw_Operater_Interface extends Activity {
	private static String TAG = "Lw_Operater_Interface";
	private boolean isRegistered;
	private SurfaceViewClass demo_surfaceview = null;
	private ImageView lw_rec = null;
	private TextView lw_time_rec = null;
	List<ImageView> list_top = new ArrayList<ImageView>();

	private Zoom ZTop = null;
	private int Width = 0;
	private int Height = 0;
	private ImageView lw_img_rec = null;
	private RelativeLayout layout_ltop;
	private Wifi wifi = null;
	/**
	 * True from a Rec_Start issued by the record button until the next Rec_Stop. It also sets
	 * which icon the record button shows, and onStop clears it so the first tap after returning
	 * starts a new recording.
	 */
	private boolean rec_fg = false;
	private ImageView lw_mid_index;

	private ImageView lw_capture_recorder, lw_capture_camera, lw_capture_review;
	private RelativeLayout lw_capture;
	private ImageView lw_capture_bg;

	/**
	 * This is the next free slot in the array that getPath fills. It is a field, so its value
	 * carries over from one getPath call to the next.
	 */
	private int count;
	private Media media = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 不息屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.operater);
		media = new Media(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		// init must run before register, because register uses wifi.broadcast, and the wifi object
		// exists only after init builds it.
		init();
		register();
		Log.e(TAG, "------onCreate------");
	}

	private void init_capture() {
		lw_capture = (RelativeLayout) findViewById(R.id.lw_operator_capture);

		lw_capture_recorder = (ImageView) findViewById(R.id.capture_rec);
		lw_capture_camera = (ImageView) findViewById(R.id.capture_photo);
		lw_capture_review = (ImageView) findViewById(R.id.capture_review);
		lw_capture_bg = (ImageView) findViewById(R.id.capture_bg);

		lw_capture_recorder.setOnClickListener(new CaptureListener());
		lw_capture_camera.setOnClickListener(new CaptureListener());
		lw_capture_review.setOnClickListener(new CaptureListener());

		// This finds the same id as lw_img_rec in init_left_top, so lw_rec and lw_img_rec refer to
		// one view.
		lw_rec = (ImageView) findViewById(R.id.img_rec);
		lw_time_rec = (TextView) findViewById(R.id.time_rec);
	}

	private void init_left_top() {
		layout_ltop = (RelativeLayout) findViewById(R.id.layout_ltop);

		lw_img_rec = (ImageView) findViewById(R.id.img_rec);
		lw_time_rec = (TextView) findViewById(R.id.time_rec);

		// Smaller text is used only when both sides are at most 1000 px: 800 by 480 gets 20, while
		// 1280 by 720 gets 25.
		if (Width <= 1000 && Height <= 1000){
			lw_time_rec.setTextSize(20);
		}else{
			lw_time_rec.setTextSize(25);
		}
			
		// list_top is still empty here. ZTop is used below only through Zoom_Rec.
		ZTop = new Zoom(layout_ltop, list_top, Width, Height);
	}
	
	private void init_mid() {
		demo_surfaceview = (SurfaceViewClass) findViewById(R.id.demo_surfaceview);
	}

	/**
	 * The order matters. init_left_top creates ZTop, which the last line needs, and init_capture
	 * finds the capture views that the Capture_ methods place. Both of these run before Wifi is
	 * built from the views they find.
	 */
	private void init() {
		init_mid();
		init_left_top();
		init_capture();

		Capture_Bg(lw_capture, lw_capture_bg);
		Capture_Recorder(lw_capture, lw_capture_recorder);
		Capture_Camera(lw_capture, lw_capture_camera);
		Capture_ReView(lw_capture, lw_capture_review);

		// lw_mid_index is not assigned in this class, so it and the fourth argument both arrive as
		// null.
		wifi = new Wifi(this, demo_surfaceview, lw_mid_index, null, lw_img_rec,
				lw_time_rec);
		wifi.init();
		
		ZTop.Zoom_Rec(layout_ltop, lw_img_rec);
	}

	public void av_logo_bg(RelativeLayout layout, ImageView imgview) {
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = Width * 800 / 800;
		lp.height = Height * 480 / 480;
		int start_x = Width * 10 / 800;
		int start_y = Height * 20 / 480;
		lp.setMargins(start_x, start_y, 0, 0);
		layout.removeView(imgview);
		layout.addView(imgview, lp);
	}

	/**
	 * Places the right-hand strip 100/800 of the width wide and at full height, starting at x =
	 * 700/800. On 1920 by 1080 this gives 240 by 1080 px at x 1680.
	 */
	public void Capture_Bg(RelativeLayout layout, ImageView imgview) {
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = Width * 100 / 800;
		lp.height = Height * 480 / 480;
		int start_x = Width * 700 / 800;
		int start_y = Height * 0 / 480;
		lp.setMargins(start_x, start_y, 0, 0);
		layout.removeView(imgview);
		layout.addView(imgview, lp);
	}

	/**
	 * Places a 74 by 74 reference button at x 720 and y 50. The camera and review buttons use y
	 * 203 and y 356, so the buttons sit 153 reference units apart. On 1280 by 720 this one becomes
	 * 118 by 111 px at (1152, 75).
	 */
	public void Capture_Recorder(RelativeLayout layout, ImageView imgview) {
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = Width * 74 / 800;
		lp.height = Height * 74 / 480;
		int start_x = Width * 720 / 800;
		int start_y = Height * 50 / 480;
		lp.setMargins(start_x, start_y, 0, 0);
		layout.removeView(imgview);
		layout.addView(imgview, lp);
	}

	public void Capture_Camera(RelativeLayout layout, ImageView imgview) {
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = Width * 74 / 800;
		lp.height = Height * 74 / 480;
		int start_x = Width * 720 / 800;
		int start_y = Height * 203 / 480;
		lp.setMargins(start_x, start_y, 0, 0);
		layout.removeView(imgview);
		layout.addView(imgview, lp);
	}

	public void Capture_ReView(RelativeLayout layout, ImageView imgview) {
		LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.width = Width * 74 / 800;
		lp.height = Height * 74 / 480;
		int start_x = Width * 720 / 800;
		int start_y = Height * 356 / 480;
		lp.setMargins(start_x, start_y, 0, 0);
		layout.removeView(imgview);
		layout.addView(imgview, lp);
	}

	/**
	 * Besides the system Wi-Fi actions, this also listens for the plain "connected" action.
	 * isRegistered lets onStop unregister only once, since unregistering a receiver that is not
	 * registered throws.
	 */
	public void register() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("android.net.wifi.STATE_CHANGE");
		intentFilter.addAction("android.net.wifi.SCAN_RESULTS");
		intentFilter.addAction("android.net.wifi.NETWORK_IDS_CHANGED");
		intentFilter.addAction("connected");
		intentFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		intentFilter.addAction("android.net.wifi.RSSI_CHANGED");
		intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");

		registerReceiver(wifi.broadcast, intentFilter);
		isRegistered = true;
	}
	
	/**
	 * The record button toggles recording. The photo button first stops any recording, with the
	 * same display reset, and then takes a photo and plays media sound 0. The review button stops
	 * the surface and leaves for the list screen.
	 */
	private class CaptureListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.capture_rec:
				if (rec_fg == false) {
					rec_fg = true;
					wifi.Rec_Start();
					// The clock is reset to "00:00" before it is shown, so a previous recording's
					// time does not appear.
					lw_time_rec.setText("00:00");
					lw_rec.setVisibility(View.VISIBLE);
					lw_time_rec.setVisibility(View.VISIBLE);

					lw_capture_recorder.setImageResource(R.drawable.common_recorder_pressed);
				} else {
					rec_fg = false;
					wifi.Rec_Stop();
					lw_rec.setVisibility(View.GONE);
					lw_time_rec.setVisibility(View.GONE);

					lw_capture_recorder.setImageResource(R.drawable.ic_launcher_camcorder);
				}
				break;
			case R.id.capture_photo:
				if (rec_fg) {
					rec_fg = false;
					wifi.Rec_Stop();
					lw_rec.setVisibility(View.GONE);
					lw_time_rec.setVisibility(View.GONE);

					lw_capture_recorder.setImageResource(R.drawable.ic_launcher_camcorder);
				}
				wifi.TakePhoto();
				media.Play(0);
				break;
			case R.id.capture_review:
				demo_surfaceview.Stop();
				StartIntent(Lw_Operater_Interface.this,
						Lw_List_Interface.class);
				break;
			}
		}
	}

	/**
	 * Recording, the surface and Wifi are stopped at once on the calling thread. The finish and
	 * startActivity calls run on a new thread after a 100 ms pause, so the click handler returns
	 * without waiting. An interrupted sleep is printed, and the switch still goes ahead.
	 */
	private void StartIntent(Context packageContext, Class<?> cls) {
		wifi.Rec_Stop();
		demo_surfaceview.Stop();
		wifi.Stop();

		new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finish();
				Intent intent = new Intent(packageContext, cls);
				startActivity(intent);
			}
		}.start();
	}

	/**
	 * Starts cls from the application context without stopping any streams and without finishing
	 * this activity.
	 */
	private void StartIntent(Class<?> cls) {
		Intent intent = new Intent(getApplicationContext(), cls);
		startActivity(intent);
	}

	public void unregister() {
		unregisterReceiver(wifi.broadcast);
		isRegistered = false;
	}

	private int ReadSharedPreferences() {
		SharedPreferences user = getSharedPreferences("save", MODE_PRIVATE);
		return user.getInt("index", -1);
	}

	/**
	 * commit writes the preference synchronously before returning.
	 */
	private void WritePlayFlag(int value) {
		SharedPreferences user = getSharedPreferences("play_flag", MODE_PRIVATE);
		SharedPreferences.Editor edit = user.edit();
		edit.putInt("play_flag", value);
		edit.commit();
	}

	/**
	 * Returns 0 when no flag has been stored.
	 */
	private int ReadPlayFlag() {
		SharedPreferences user = getSharedPreferences("play_flag", MODE_PRIVATE);
		return user.getInt("play_flag", 0);
	}

	/**
	 * Returns the free space in MB, as (blockSize / 1024) * availableBlocks / 1024 in int
	 * arithmetic. For example, 4096-byte blocks with 262144 free gives 4 * 262144 / 1024 = 1024. A
	 * block size under 1024 bytes gives 0.
	 */
	private int Size(String path) {
		File file = new File(path);
		StatFs statFs = new StatFs(file.getPath());
		int blockSize = statFs.getBlockSize();
		int availableBlock = statFs.getAvailableBlocks();
		int availableSize = (blockSize / 1024) * availableBlock / 1024;
		return availableSize;
	}

	/**
	 * Runs the "mount" command and keeps each line that contains "fat" but neither "secure" nor
	 * "asec". For each kept line it stores the second space-separated column at slot count. Slots
	 * that are not filled stay null, and any exception is printed while the array filled so far is
	 * returned.
	 */
	private String[] getPath() {
		Process pro = null;
		String[] path = new String[5];
		try {
			pro = Runtime.getRuntime().exec("mount");
			InputStream inputStream = pro.getInputStream();
			InputStreamReader inputsReader = new InputStreamReader(inputStream);
			BufferedReader br = new BufferedReader(inputsReader);
			String Line;
			while ((Line = br.readLine()) != null) {
				if (!Line.contains("secure") && !Line.contains("asec")) {
					if (Line.contains("fat")) {
						String columns[] = Line.split(" ");
						if (columns != null && columns.length > 1) {
							path[count] = columns[1];
							count++;
						}
					}
				}
			}
			pro.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * The back key returns true, so the default back handling never runs after the switch starts.
	 * The home key moves the task to the background and then still reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StartIntent(Lw_Operater_Interface.this,
					Lw_Bluelover_V1Activity.class);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Log.e(TAG, "---Notification---Show---HOME--");
			moveTaskToBack(true);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Recording is stopped before the surface and Wifi. The isRegistered check keeps unregister
	 * from running a second time.
	 */
	protected void onStop() {

		Log.e(TAG, "-----onStop-----");
		wifi.Rec_Stop();
		rec_fg = false;
		demo_surfaceview.Stop();
		if (isRegistered)
			unregister();
		wifi.Stop();
		super.onStop();
	}

	protected void onResume() {
		super.onResume();
		Log.e(TAG, "----onResume----");
	}

	protected void onStart() {
		Log.e("", "---Notification---Show---onStop--");
		super.onStart();
	}

	/**
	 * Repeats onCreate's setup, because onStop stopped Wifi and unregistered the receiver.
	 * requestWindowFeature is left out because Android accepts it only before content is first
	 * set.
	 */
	protected void onRestart() {
		super.onRestart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.operater);
		media = new Media(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Width = dm.widthPixels;
		Height = dm.heightPixels;
		init();
		register();
		Log.e(TAG, "----onRestart----");
	}

	/**
	 * Adds a single item with id 2 and order 5. onOptionsItemSelected matches on that id.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 2, 5, "Exit").setIcon(R.drawable.ic_menu_discard);

		menu.findItem(2).setTitle("Exit");

		return true;
	}

	/**
	 * For Exit, if Wifi exists, recording and the surface are stopped and the process is killed on
	 * a new thread after 100 ms. Any other item, or a null wifi, does nothing, and true is
	 * returned in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case 2:
			if (wifi != null) {
				wifi.Rec_Stop();
				demo_surfaceview.Stop();

				new Thread() {
					public void run() {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}.start();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
