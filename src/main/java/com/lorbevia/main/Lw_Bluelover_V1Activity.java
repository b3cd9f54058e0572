/*
 * Shows a full-screen home page with the display kept on, switches Wi-Fi on when it is off, and
 * stores 1 under "index" in the "save" preferences. The screen size measured in onCreate sizes and
 * places the info icon, so it is read before init runs. Tapping the background opens
 * Lw_Operater_Interface and tapping the icon opens Lw_Info_Interface, and each tap finishes this
 * page first. NextPage, handler and runnable form a 20 ms polling loop that waits for the
 * background fade to end and then opens Lw_Operater_Interface.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class Lw_Bluelover_V1Activity extends Activity {

	static final String TAG = "TONY";
	public static NotificationExtend notification  = new NotificationExtend ();
	
	//wifi definition

	static AlphaAnimation alphaAnimation = null;	
	private int Width, Height;
	private ImageView lw_wifi_info = null;
	private ImageView lw_homebg = null;
	private RelativeLayout wifitoy_home_layout = null;
	List<ImageView> list = new ArrayList<ImageView>();
	private WifiManager wifi = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, because Android throws if one
		// is requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN); 
    	setContentView(R.layout.home);
    	
    	/* Calculation screen size*/
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
    	// These are stored before init because Layout_Info scales from them; if they were left at
    	// 0, the icon would get zero size and zero margins.
    	this.Width = dm.widthPixels;
    	this.Height = dm.heightPixels;
    
    	this.init();
		
		//wifi on
    	this.wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    	if (this.wifi.isWifiEnabled() == false) {
    		this.wifi.setWifiEnabled(true);
    	}
    	
		this.WriteSharedPreferences(1);
	}

	/**
	 * Reposts the runnable until the fade animation has ended, then opens the operating page
	 * */
 	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message reposts runnable, which sleeps 20 ms and then sends the next message,
			// so the check below repeats until the fade ends. NextPage must already have set
			// alphaAnimation, or this line dereferences null. removeCallbacks cancels the copy
			// posted just above.
			Lw_Bluelover_V1Activity.this.handler.post(runnable);
			if (alphaAnimation.hasEnded()) {
				removeCallbacks(runnable);
				StartIntent(Lw_Bluelover_V1Activity.this, Lw_Operater_Interface.class);
				WriteSharedPreferences(1);
			}
		}
	};

	Runnable runnable = new Runnable() {
		int i = 0;
		@Override
		public void run() {

			Message msg = handler.obtainMessage();
			try {
				// The sleep runs on the looper thread the handler was created on, which is the
				// thread that built this activity, so that thread stalls for 20 ms on each tick.
				Thread.sleep(20);
				msg.arg1 = i++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendMessage(msg);
			
		}

	};
	
	
	
	 	private void NextPage(){
	 		// Fades the background from full to 70% opacity over 1500 ms after a 5000 ms delay, so
	 		// hasEnded turns true about 6.5 s after start.
	 		alphaAnimation = new AlphaAnimation(1.0F, 0.7F);
			alphaAnimation.setDuration(1500);
			alphaAnimation.setStartOffset(5000);
			alphaAnimation.setRepeatCount(0);
			lw_homebg.setAnimation(alphaAnimation);
			alphaAnimation.start();
	 	}
	/* Find the views, place the info button and set click listeners*/
	private void init(){	
		wifitoy_home_layout = (RelativeLayout)(this.findViewById(R.id.wifitoy_home_layout));
		lw_homebg = (ImageView)(this.findViewById(R.id.wifitoy_home_bg));	
		lw_wifi_info = (ImageView)(this.findViewById(R.id.wifi_info));

		this.Layout_Info(this.wifitoy_home_layout,this.lw_wifi_info);
			
		lw_homebg.setOnClickListener(new ClickListener());
		lw_wifi_info.setOnClickListener(new ClickListener());
	}
	
	public void Layout_Info(RelativeLayout layout, ImageView imgview){

		RelativeLayout.LayoutParams lp	= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
      															RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Sizes are fractions of a 960x640 reference. On a 1920x1280 screen the icon is 140x140,
		// with a 1700 left margin and a 40 top margin. Multiplying before dividing keeps integer
		// precision.
		lp.width = this.Width * 70/960;	
		lp.height = this.Height * 70/640;
		int start_x = (this.Width * 850/960);		/* For layout margins*/
		int start_y = (this.Height * 20/640);		/* For layout margins*/
		
		lp.setMargins(start_x, start_y, 0, 0);
		// Removing and re-adding the view swaps in these params and places it last among the
		// children, so it draws above the background.
		layout.removeView(imgview);
		layout.addView(imgview,lp);
   }
	
	public class ClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.wifitoy_home_bg:
					StartIntent(Lw_Bluelover_V1Activity.this,Lw_Operater_Interface.class);
					break;
				case R.id.wifi_info:
					StartIntent(Lw_Bluelover_V1Activity.this,Lw_Info_Interface.class);
					break;	
			}
		}
	}
	
	private void StartIntent(Context packageContext, Class<?> cls) {
		// finish only marks this page to close, so startActivity still runs, and this page is
		// dropped from the back stack.
		finish();
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}
	
	/**Write the shared Preferrence*/
	private void WriteSharedPreferences(int index) {
		SharedPreferences user = this.getSharedPreferences("save", MODE_PRIVATE);
		SharedPreferences.Editor edit = user.edit();
		edit.putInt("index", index);
		edit.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_HOME)
				|| (keyCode == KeyEvent.KEYCODE_BACK)) {
			// Ends the whole process after finishing, taking down every activity and static field
			// in it, such as notification.
			this.finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return super.onKeyDown(keyCode, event);
	}

}
