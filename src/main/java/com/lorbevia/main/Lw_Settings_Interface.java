/*
 * Settings screen that sends setup commands to a device over UDP and shows the result in a dialog.
 * onCreate makes the window full-screen, stores the screen size and calls init, which binds the
 * views and gives each button a ClickListener. A click builds a text command (network name,
 * password, restart) or a fixed 14-byte buffer and passes it to Sender. Sender opens a socket
 * through socketinit, sends through senddata and waits up to 500 ms for a reply. The back button
 * or back key replaces this screen with Lw_List_Interface.
 */
package com.lorbevia.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class Lw_Settings_Interface extends Activity{
	private ImageView back              = null;
	private Button name_button  = null;
	private Button password_button  = null;
	private Button restartbutton    = null;
	private Button Resolution_button    = null;
	private EditText text_name          = null;
	private EditText text_password      = null;
	private EditText text_Resolution    = null; 
	private EditText text_Frame         = null;
	static  ImageView ImgView           = null;
	/**
	 * Holds the last text command built by ClickListener and is overwritten on every click.
	 */
	private String CmdBuf = null;
	
    /**
     * Set by socketinit and read by senddata and Sender, so socketinit has to run before each
     * send.
     */
    private DatagramSocket udpsocket    = null;
	private InetAddress Inetaddress     = null;
	private DatagramPacket sendpacket   = null;
	private Context mContext            = null;
	
	/**
	 * Screen size in pixels, set in onCreate and used by Capture_WifiName to scale positions from
	 * an 800x480 design.
	 */
	private int Width, Height;
	private byte[] SetMode = new byte[14];
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 添加背景光常开
		
		
		getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		setContentView(R.layout.setting);
		
	    DisplayMetrics dm = getResources().getDisplayMetrics();
        
        Width  = dm.widthPixels;
        Height = dm.heightPixels;
        
	    // Runs after setContentView because findViewById only finds views once the layout has been
	    // inflated.
	    init();
	}
	private void init()
	{
		ImgView = (ImageView)findViewById(R.id.settings_bg);
		back = (ImageView)findViewById(R.id.setting_back);
		name_button = (Button)findViewById(R.id.wifinamebuttonid);
		name_button.setText(R.string.setting_wifi_name);
		
		password_button = (Button)findViewById(R.id.wifipasswordbuttonid);
		password_button.setText(R.string.setting_wifi_password);
		
		text_name = (EditText)findViewById(R.id.wifinametextid);
		text_password = (EditText)findViewById(R.id.wifipasswordtextid);
		
		Resolution_button = (Button)findViewById(R.id.Resolutionbuttonid);
		text_Resolution = (EditText)findViewById(R.id.Resolutiontextid);
		text_Frame = (EditText)findViewById(R.id.Frametextid);
		
		restartbutton = (Button)findViewById(R.id.restartbutton);
		restartbutton.setText(R.string.restart_set);
		
		// Every view gets its own ClickListener, and each one dispatches on the clicked view's id.
		back.setOnClickListener(new ClickListener());
		name_button.setOnClickListener(new ClickListener());
		password_button.setOnClickListener(new ClickListener());
		restartbutton.setOnClickListener(new ClickListener());
		Resolution_button.setOnClickListener(new ClickListener());
	}
	/**
	 * Sends raw bytes and waits for any reply. Sender(String) runs the same flow for text commands.
	 */
	public void Sender(byte[] sendbuf)
	{
		socketinit();
		try {
			senddata(sendbuf);
			try{
			byte[] getBuf = new byte[1024];
			DatagramPacket getPacket = new DatagramPacket(getBuf, getBuf.length);
			// receive throws SocketTimeoutException, which is an IOException, if nothing arrives
			// within 500 ms, so a silent device counts as a failure. The reply's content is never
			// checked, so any datagram counts as success.
			udpsocket.setSoTimeout(500);
			udpsocket.receive(getPacket);
				
				WIFI_Dialog("设置成功");
			 
			} catch (IOException e) 
		    { 
			  
			  e.printStackTrace();
			  Log.e("", "ee接受失败消息");
			   WIFI_Dialog("设置失败");
		    } 
			// Reached after the inner try whether the reply arrived or not. Any other exception
			// goes to the outer catch and is also reported as a failure.
			udpsocket.close();
		} catch (Exception e) {
			e.printStackTrace();
            Log.e("", "接受失败消息");
             WIFI_Dialog("设置失败");
		}
	}
	public void Sender(String sendbuf)
	{
		socketinit();
		try {
			// getBytes uses the platform default charset. The rest of the flow matches
			// Sender(byte[]).
			senddata(sendbuf.getBytes());
			try{
			byte[] getBuf = new byte[1024];
			DatagramPacket getPacket = new DatagramPacket(getBuf, getBuf.length);
			udpsocket.setSoTimeout(500);
			udpsocket.receive(getPacket);
				
				WIFI_Dialog("设置成功");
			 
			} catch (IOException e) 
		    { 
			  
			  e.printStackTrace();
			  Log.e("", "ee接受失败消息");
			   WIFI_Dialog("设置失败");
		    } 
			udpsocket.close();
		} catch (Exception e) {
			e.printStackTrace();
            Log.e("", "接受失败消息");
             WIFI_Dialog("设置失败");
		}
	}
	private void socketinit()
	{
		try { 
			// Binds local port 50000, the same port senddata sends to.
			udpsocket = new DatagramSocket(50000); 
			Log.e("", " Socket 创建成功！");
		} catch (SocketException e) 
		{ 
			 Log.e("", " Socket 创建失败！");
			 e.printStackTrace();
		} 
		try 
		{
			// The host comes from the system property camera.host, with a fixed fallback. If the
			// lookup fails, the error is only logged and Inetaddress keeps its earlier value.
			Inetaddress = InetAddress.getByName(System.getProperty("camera.host", "192.168.10.123"));
			Log.e("", "Inetaddress 创建成功！");
		} catch (UnknownHostException e) 
		{ 
			Log.e("", "Inetaddress 创建失败！" );
			e.printStackTrace();
		}
	}
	public void senddata(byte[] buffer)
	{ 
		try { 
			// A new packet is built on every call. A send failure is only logged, so Sender still
			// waits for a reply afterwards.
			sendpacket = new DatagramPacket(buffer, buffer.length, Inetaddress, 50000); 
			udpsocket.send(sendpacket); 
		} 
		catch (IOException e) 
		{ 
			Log.e("", "connect failed!"); 
			e.printStackTrace();
		}
	}
	private class ClickListener implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			switch(v.getId()){
			    case R.id.setting_back: 
				    // StartIntent calls finish again before it starts the list screen.
				    Lw_Settings_Interface.this.finish();
				    StartIntent(Lw_Settings_Interface.this,Lw_List_Interface.class);
			    break;
			    case R.id.wifinamebuttonid:
			    	// For example, the name "cam1" gives "APNAME=cam1". An empty field sends
			    	// nothing and shows a dialog instead.
			    	CmdBuf = "APNAME=" + text_name.getText().toString();
			    	if (text_name.length() > 0){
			    	  Sender(CmdBuf);
			    	}
			    	else{
			    	  WIFI_Dialog("设置名称不能为空！");	
			    	}
			    break;
			    case R.id.wifipasswordbuttonid:
			        CmdBuf = "APPASS=" + text_password.getText().toString();
				    // The password must be at least 8 characters. A 7-character entry such as
				    // "1234567" is rejected, while "12345678" sends "APPASS=12345678".
				    if (text_password.length() >= 8){
				      Sender(CmdBuf);
					}
					else{
					  WIFI_Dialog("设置密码长度不能小于8！");	
					}
			    break;
			    case R.id.Resolutionbuttonid:
			    	 // "SetMode" command header followed by its parameter bytes
			    	 SetMode[0] = 0x53;
			    	 SetMode[1] = 0x65;
			    	 SetMode[2] = 0x74;
			    	 SetMode[3] = 0x4d;
			    	 SetMode[4] = 0x6f;
			    	 SetMode[5] = 0x64;
			    	 SetMode[6] = 0x65;
			    	 SetMode[7] = 0x03;
			    	 SetMode[8] = 0x20;
			    	 SetMode[9] = 0x02;
			    	 SetMode[10]= 0x58;
			    	 SetMode[11]= 0x1e;
			    	 SetMode[12]= 0x5f;
			    	 SetMode[13]= 0x5f;
			    	 // SetMode is a field, so every click rewrites the same 14 bytes and sends
			    	 // them unchanged.
			    	 Sender(SetMode);		
			    break;
			    case R.id.restartbutton:
				    // Takes no input, so there is nothing to check before sending.
				    CmdBuf =  "RestartServer_" ;
				    Sender(CmdBuf);
			    break;
				
			}
		}
	}
	
	private void WIFI_Dialog(String buffer)
	{
		  // An information dialog showing buffer. Pressing the positive button closes it through
		  // AlertDialog's default behaviour, because its listener does nothing.
		  new AlertDialog.Builder(this)
		    .setTitle("提示")
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setMessage(buffer)
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() 
		     {
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {

		        }
		     })
		     .setNegativeButton("", new DialogInterface.OnClickListener() 
		     {
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		           dialog.cancel();
		      	     	
		        }
		      })
		     .create()
		     .show();
	}
	
	public void Capture_WifiName(RelativeLayout layout,ImageView imgview)
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Width is one eighth of the screen and height is the full screen. For example, with Width
        // 1600 the view is 200 px wide.
        lp.width = (Width*100)/800;
        lp.height = (Height*480)/480;

		// The left margin puts the view in the last eighth of the screen. With Width 1600 the
		// margin is 1400, so the view's right edge meets the screen edge.
		int start_x = (Width*700)/800;
		int start_y = (Height*0)/480;
		lp.setMargins(start_x, start_y,0, 0);
		// addView throws if the view still has a parent, so the view is removed first and then
		// added again with the new params.
		layout.removeView(imgview);
		layout.addView(imgview, lp); 

	}
	
	private void StartIntent(Context packageContext, Class<?> cls) 
	{
		// Closes this screen first, so the target activity replaces it rather than stacking above
		// it.
		finish();
		
		Intent intent = new Intent(packageContext, cls);
		startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{      
	    boolean returnValue = false;
	    // The back key then falls through to super.onKeyDown, because only HOME sets returnValue
	    // without calling super.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	StartIntent(Lw_Settings_Interface.this, Lw_List_Interface.class);
	    }
	    
	    if (keyCode == KeyEvent.KEYCODE_HOME) 
	    {
			Log.e("", "---KEY--HOME---");
		
			// Waits 500 ms on a background thread and then finishes. The process is killed only if
			// the sleep is interrupted. Returning true consumes the HOME event.
			new Thread()
			{
				public void run() 
				{
					try 
					{
						sleep(500);
					} 
					catch (InterruptedException e) 
					{
						Log.e("", "---KEY--HOME    error!!!!!!---");
						//完全退出
						android.os.Process.killProcess(android.os.Process.myPid());
						e.printStackTrace();
					}
					finish();
				}
			}.start();
			
			returnValue = true;
		}			    
	    else 
	    {
	        returnValue = super.onKeyDown(keyCode, event);
	    }
	   
	    return returnValue;
	}
	
	protected void onStop() 
	{
		Log.e("", "---Lw_Operater_Interface--onStop---");
		super.onStop();
	}
	
	public void OnPause() 
	{
		Log.e("", "---Lw_Operater_Interface--OnPause---");
		super.onPause();
	    
	}
	
	protected void onRestart() 
	{
		Log.e("", "---Lw_Operater_Interface--onRestart---");
		super.onRestart();
	}	
}
