/*
 * Streams a network camera into the app: the constructor opens the native layer and picks a
 * storage folder from the mount table, and Receive then starts two threads that run until StopAll
 * sets isStop. The frame thread pulls JPEG frames from native code, decodes them onto the
 * SurfaceViewClass, and feeds them to the native recorder while video_flag is set. The UDP thread
 * keeps requesting audio from the camera host on port 60000, plays each new packet through
 * WriteData and also records it while video_flag is set. Setting photo_flag makes the frame thread
 * save its next frame as a PNG. Camera commands go out separately as HTTP GETs.
 */
package com.ralmerex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Time;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevia.main.R;
import com.client.HttpRequest;
import com.lw.demo.imageview.SurfaceViewClass;
import com.music.media.Media;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public class client {
	private Context mContext = null;
	/**
	 * True means stopped: connect starts work only while it is true, and both loops exit once it
	 * becomes true again.
	 */
	private volatile Boolean isStop = true;
	// The URL to connect to
	private String conStr = "http://" + System.getProperty("camera.host", "192.168.10.123") + ":7060";
	private HttpRequest http = null;
	private String cmdPid = "";
	private Bitmap buf = null;
	private SurfaceViewClass demo_surfaceview;
	private Handler messageHandler = null;
	private Looper looper = null;
	protected Bitmap currentbmp;
	private boolean show_start = false;
	private boolean photo_flag = false;
	private boolean video_flag = false;
	private Socket server = null;
	private URL url = null;
	private String photo_path;
	private int defhour = 0;
	private int defmin = 0;
	private int defsecond = 0;
	private int Second = 0;
	private int Minute = 0;
	private boolean first = false;
	private FileOutputStream outStream;
	private String photopath = null;
	/**
	 * Holds the 1450 audio bytes copied out of each accepted UDP packet.
	 */
	private byte voicebuf[] = new byte[1450];
	static {

		// The libraries load when the class loads, before any native method below can be called.
		System.loadLibrary("openal");
		System.loadLibrary("mjpeg_video");
		System.loadLibrary("socket");
	}

	// declare the native methods
	private native byte[] GetImage();

	private native void Open();

	private native void Close();

	private native void HttpStart();

	private native void HttpStop();

	private native void StartRec(String path);

	private native void VoiceStartRec(String path, int Audio_channel,
			int Audio_sample, int Audio_bit);

	private native void VoiceStopRec();

	private native void SetAudioParam(int Audio_channel, int Audio_sample,
			int Audio_bit);

	private native void SetVideoParam(int width, int height, int fps);

	private native void InsertData(byte[] videobuf, int bufsize);

	private native void RecData(byte[] voicebuf, int bufsize);

	private native void Stop();

	private native void WriteData(byte[] buf);

	private native void WriteBuffer(byte[] buf, int length);

	private native void SetImaFileName(String name);

	private native void Hello();

	/**
	 * Audio request payload built by SendInit; byte 8 is later overwritten with the last accepted
	 * audio sequence id, which goes back to the camera with each request.
	 */
	private byte sendbuf[] = new byte[10];
	private DatagramSocket udpsocket = null;
	private InetAddress Inetaddress = null;
	private Thread Receiver = null;
	private DatagramPacket sendpacket = null;
	/**
	 * Receive buffer for one UDP datagram, larger than the 1459-byte audio packet.
	 */
	byte[] buff = new byte[1472];
	public int meter_value = 0;
	private TextView Time_Rec;
	private int count_time;
	private byte pre_id = 0;
	/**
	 * Number of "fat" mounts GetPath stored in savepath; the constructor reads it to choose the
	 * folder.
	 */
	private int count = 0;
    private String savepath[] = new String[5];
    private String cur_path = null;
    private String sd_path = null;
	private Media media = null;	
	/**
	 * Open and SendInit run before the path lookup, so the native layer and the request payload
	 * are ready before Receive is called.
	 */
	public client(Context context,ImageView Img_Rec, TextView Time_Rec)
	{
		mContext = context;
		this.Time_Rec = Time_Rec;
		Open();	
		SendInit();
	    savepath=GetPath();
	    if(count >= 1)
	    {
	    	// "none" is the read default, meaning no folder has been saved yet, so the first fat
	    	// mount's DCIM folder is stored and used.
	    	cur_path = ReadSharedPreferences();
	    	if(cur_path.equals("none"))
	    	{
	    		WriteSharedPreferences(savepath[0]+"/DCIM/");
	    		cur_path = savepath[0]+"/DCIM/";
	    	}
	    	// sd_path, used for free-space checks, is the mount whose DCIM folder matches the
	    	// saved path, otherwise the first mount.
	    	if(cur_path.equals(savepath[1]+"/DCIM/"))
	    	{
	    		sd_path = savepath[1];
	    	}
	    	else
	    	{
	    		sd_path = savepath[0];
	    	}
        }
	    else
	    {    
	    	// With no fat mount found, only sd_path is set here.
	    	sd_path = savepath[0];
	    }
	}

	 public void Receive(Context context,SurfaceViewClass demo_surfaceview)
	 {
		 mContext = context;
		this.demo_surfaceview = demo_surfaceview;
		media = new Media(context);
		show_start = true;
		http = new HttpRequest();
		connect();
		// The handler is bound to the calling thread's looper, so timer updates run on that
		// thread.
		looper = Looper.myLooper();
	    messageHandler = new MessageHandler(looper);
	 }
	private void init()
	{
		if(null == udpsocket)
		{
			try {
				// The local socket binds port 60000 only once; later calls reuse it.
				udpsocket = new DatagramSocket(60000);
				Log.e("", " Socket creat success!");
				isStop = false;
			} catch (SocketException e) {
				Log.e("", " Socket creat fail...");
				isStop = true;
				e.printStackTrace();
			}
		}
		try {
			// isStop is cleared again here, so the host lookup result is what it holds when init
			// returns.
			isStop = false;
			Inetaddress = InetAddress.getByName(System.getProperty("camera.host", "192.168.10.123"));
			Log.e("", "Inetaddress creat success！");
		} catch (UnknownHostException e) {
			isStop = true;
			Log.e("", "Inetaddress creat fail！");
			e.printStackTrace();
		}
	}	
	private void SendInit()
	{
		sendbuf[0] = (byte) 'G';
		sendbuf[1] = (byte) 'E';
		sendbuf[2] = (byte) 'T';
		sendbuf[3] = (byte) 'S';
		sendbuf[4] = (byte) 'O';
		sendbuf[5] = (byte) 'U';
		sendbuf[6] = (byte) 'N';
		sendbuf[7] = (byte) 'D';
		sendbuf[8] = 1;
		sendbuf[9] = 9;
	}

	/**
	 * Android ignores the quality argument for PNG, which is lossless.
	 */
	private void CreatePNG(String photo_path,Bitmap bitmap)
	{
		File file = new File(photo_path);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
		e.printStackTrace();
		
		}
	}
	// to connect with a webcamera and show the frame
	public void connect() {
		if (isStop) {
			isStop = false;
			init();
			receiver();
			// display a frame
			new Thread() {
				@Override
				public void run() {
			
					HttpStart();
					byte[] data;
					// Each pass takes one frame; an empty result is retried once before the frame
					// is skipped.
					while (!isStop) {
						try {		
							data = GetImage();									
							if (data.length == 0)
							{
								data = GetImage();
							}
							if (data.length > 0)
							{
								currentbmp = BitmapFactory.decodeByteArray(data, 0, data.length); 
								demo_surfaceview.SetBitmap(currentbmp);
								if(video_flag == true)
								{
									// arg1 0 asks MessageHandler to advance the on-screen
									// recording time; the raw JPEG bytes, not the bitmap, go to
									// the recorder.
									Message message = Message.obtain();
									message.arg1 = 0;
									messageHandler.sendMessage(message);
									InsertData(data,data.length);
								}
								if(photo_flag == true)
								{
									Log.e("", "photo start");
									// The flag is cleared after one save, so each Lw_Photo_Start
									// request writes exactly one frame.
									CreatePNG(photo_path,currentbmp);
									photo_flag = false;
								}
								
							}
							if(isStop)
							{
								HttpStop();
								server.close();			
								break;
							}
						}catch (Exception e) {
							e.printStackTrace();
							// arg1 1 is sent on any failure; the handler takes no action for it,
							// and the loop keeps going.
							Message message = Message.obtain();
							message.arg1 = 1;
							messageHandler.sendMessage(message);
						}
					}
				}
			}.start();
		}
	}

	public void SendCmd(final String cmd) {
		new Thread() {
			public void run() {
				try {
					URL myURL = new URL(conStr);
					// getHost drops the port in conStr, so commands go to the host's default HTTP
					// port.
					String httpStr = "http://" + myURL.getHost()
							+ "/cgi/action.cgi?cmd=";
					String res = "";
					if (cmdPid == "") { // request the pid
						// The pid is the trimmed text between the first '>' and the last '<', so
						// "<b> 42 </b>" gives "42"; it is fetched once and cached.
						res = http.doGet(httpStr + "p");
						cmdPid = res.substring(res.indexOf(">") + 1,
								res.lastIndexOf("<")).trim();
					}
					// send the cmd
					if (!cmdPid.equals("")) {

						res = http.doGet(httpStr + cmd + "&pid=" + cmdPid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}
	public void Lw_Recording_Start() {
		String name;
		first = false;
		try 
		{
			// Size returns free megabytes; under 50 MB recording is refused with a dialog.
			if(Size(sd_path) < 50)
        	{
				SD_Dialog();
        	}	
			else
			{
        		name = Lw_Get_Video();
        		File saveFile = new File(cur_path, name);
        		if (!saveFile.exists()) 
        		{
    			saveFile.createNewFile();
        		}
        		String path = saveFile.getAbsolutePath();
				// The video size comes from the last decoded frame at 15 fps and the audio is
				// mono, 8000 Hz, 16-bit; without a frame yet, currentbmp is null and the catch
				// clears video_flag.
				SetVideoParam(currentbmp.getWidth(), currentbmp.getHeight(),15);
				SetAudioParam(1, 8000, 16);
				StartRec(path);
				// Setting the flag last means neither thread feeds the recorder before StartRec
				// has run.
				video_flag = true;	
				defsecond = 0;
			}	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
        	video_flag = false;	
		}
	}
	public void senddata(byte[] data)
	{
		try {
			// Datagrams go to the camera host on port 60000; with no socket the send is skipped.
			sendpacket = new DatagramPacket(data,data.length,Inetaddress,60000);
			if(null != udpsocket)
			{
				udpsocket.send(sendpacket);
			}
		} catch (IOException e) {
			Log.e("", "connect failed!");
			e.printStackTrace();
		}
	}
	public void receiver()
	{
		// A new thread starts only if none exists or the last one has ended, so at most one is
		// started at a time.
		if((Receiver == null) || (Receiver.isAlive() != true))
		{
			Receiver = new Thread(){
				public void run()
				{
					DatagramPacket packet = null;
					byte[] repacs = null;
					byte i;
					
					
					while(!isStop)
					{
						// Each outer pass re-sends the request, then drains replies until the 15
						// ms receive timeout throws and ends the inner loop.
						senddata(sendbuf);
						try 
						{
							if(null != udpsocket)
							{
								packet = new DatagramPacket(buff,buff.length);
								udpsocket.setSoTimeout(15);
								while(packet.getLength()!=0)
								{
									udpsocket.receive(packet);
									repacs = packet.getData();
								// audio packet: "mark" header, sequence id at byte 4, 1450 bytes of voice data, "MARK" trailer
								if((repacs.length >= 1459)&&(repacs[0]=='m')&&(repacs[1]=='a')&&(repacs[2]=='r')
										&&(repacs[3]=='k')&&(repacs[1455] == 'M')&&(repacs[1456] == 'A')&&(repacs[1457] == 'R')
										&&(repacs[1458] == 'K'))
								{
									i=repacs[4];
									// A packet repeating the previous id is dropped: ids 7, 7, 8
									// play only the first 7 and then 8; only the immediately
									// preceding id is compared.
									if(pre_id !=i)
									{
										pre_id = i;
										sendbuf[8] = pre_id;
										for(int a=0;a<1450;a++)
										{
											voicebuf[a]=repacs[a+5];
										}
										WriteData(voicebuf);
										if(video_flag == true)
										{
											RecData(voicebuf,1450);
										}
									}
								}
							}
						}		
					} 
					catch (IOException e1) {
					e1.printStackTrace();
				}
						if(isStop)
						{
							break;
						}
				}
			}		   
			};
			Receiver.start();
		}	
	}
	/**
	 * Always returns true; the recorder is stopped and the elapsed-time counters reset only if a
	 * recording was running.
	 */
	public boolean Lw_Recording_Stop() {
		if (video_flag) {
			video_flag =false;
			Stop();
			Second = 0;
			Minute = 0;
		}
		return true;
	}
	public String Lw_Get_Photo()
	{
		// Finds the lowest unused number from 1: with IMG_1.png and IMG_2.png present it returns
		// IMG_3.png, and a gap such as only IMG_2.png gives IMG_1.png.
		long Num=1;
		File file = new File(cur_path);
        if (!file.exists())
        {
      	 file.mkdirs();
        }
        while(new File(cur_path,"IMG_"+Num+".png").exists())
	    {
        	Num++;
        }
        return "IMG_"+Num+".png";
	}
	public String Lw_Get_Video()
	{
		// Same search as Lw_Get_Photo, using the Media_N.avi pattern.
		long Num=1;
		File file = new File(cur_path);
        if (!file.exists())
        {
      	 file.mkdirs();
        }
        while(new File(cur_path,"Media_"+Num+".avi").exists())
	    {
        	Num++;
        }
        return "Media_"+Num+".avi";
	}
	private int Size(String sd_path)
	{	
		   File path = new File(sd_path); 
		    StatFs stat = new StatFs(path.getPath()); 
		    long blockSize = stat.getBlockSize(); 
		    long availableBlocks = stat.getAvailableBlocks(); 
		    // Block size is first reduced to whole kilobytes, so 4096-byte blocks with 25600 free
		    // give 4 * 25600 / 1024 = 100 MB.
		    blockSize = blockSize/1024; 
		    return (int) (blockSize*availableBlocks/1024);
	}
	private String[] GetPath()
	{
	       String[] Path = new String[5];
	        try 
	        {
	        	// Parses the output of the "mount" command: lines with "secure" or "asec" are
	        	// skipped, and for lines with "fat" the second space-separated column, the mount
	        	// point, is kept.
	        	Process proc = Runtime.getRuntime().exec("mount");
	        	InputStream is = proc.getInputStream();
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr);
	            String line;
	            while ((line = br.readLine()) != null) 
	            {
	                if (line.contains("secure")) 
	                	continue;
	                if (line.contains("asec")) 
	              	continue;
	                if (line.contains("fat")) 
	                {
	                    String columns[] = line.split(" ");
	                    if (columns != null && columns.length > 1) 
	                    {
	                    		// Entries fill slots in order while the shared count field
	                    		// advances, and the constructor relies on that count.
	                    		Path[count] = columns[1];
	                    	    count++;
	                    }
	                 }
	              }
	            proc.destroy();
	        } 
	        catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			return Path;

	    }
	   private void SD_Dialog()
	   {
		   AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
			alertBuilder.setTitle(R.string.Operation_unsuccessful)
	     			.setMessage(R.string.SD_card_full)
	     			.setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {			
				@Override
		public void onClick(DialogInterface dialog, int which) {
							
				}})
				;
      	AlertDialog dialog = alertBuilder.create();					
     	dialog.show();
	}
	public void Lw_Photo_Start()
	{
		// A request is ignored while a photo is still pending; the threshold here is 30 MB.
		if (!photo_flag) 
		{
			try 
			{
				if(Size(sd_path) < 30)
	        	{
					SD_Dialog();
	        	}	
				else
				{	
	        		String name = Lw_Get_Photo();
	        		File saveFile = new File(cur_path, name);
	    		    photo_path = saveFile.getAbsolutePath();
					// Only the path and flag are set here; the frame thread writes the file when
					// the next frame arrives.
					photo_flag = true;
				}	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				photo_flag = false;
			}
		}	
	}
	 public void StopAll()
	  {
	    	if(demo_surfaceview != null)
	    	  {
	    		demo_surfaceview.Stop();
	    	  }	
	    	// Setting isStop ends both loops; closing the socket also interrupts a blocked
	    	// receive, and Close pairs with the Open in the constructor.
	    	isStop = true;
	    	if(show_start)
	    	  {
	    		show_start = false;
	    	  } 
	    	if((udpsocket != null)&&(!udpsocket.isClosed()))
	    	{
	    		udpsocket.close();
	    	}
	    	Close();
	    	
	  }
	private native void VoiceInsertData(byte[] buf, int Size);
	 class MessageHandler extends Handler {
			public MessageHandler(Looper looper) {
			super(looper);
			}
			public void handleMessage(Message msg) {
			switch (msg.arg1) {
			
				case 0:
					if(video_flag == true)
					{
						// Updates happen only when a frame arrives in a new wall-clock second, so
						// the count advances at most once per distinct second seen.
						Time curDate = new Time();
						curDate.setToNow();
					    int second = curDate.second;
						// The text shows the count before it is incremented: the first update
						// shows 00:00, and after 00:59 Second becomes 0 and Minute becomes 1.
						String secondStr = String.format("%02d", Second);
						String MinuteStr = String.format("%02d",Minute );
						if(second != defsecond)
						{
							defsecond = second;
							Time_Rec.setText(MinuteStr+":"+secondStr);
							Second = Second+1;
							if (Second > 59) 
							{
								Second = 0;
								Minute = Minute+1;
							}
						}	
						
					}	
					break;
				case 1:
				
				break;
			}
			
		   }	
		}
	private void WriteSharedPreferences(String path) 
	{
		// Commit writes synchronously; the preferences file and the key are both named "savepath".
		SharedPreferences Path_Set= mContext.getSharedPreferences("savepath",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = Path_Set.edit();
		editor.putString("savepath", path);
		editor.commit();
	}
	
	private String ReadSharedPreferences() 
	{
	    SharedPreferences Path_Set= mContext.getSharedPreferences("savepath",
		Context.MODE_PRIVATE);
		return Path_Set.getString("savepath", "none");
	}
}
