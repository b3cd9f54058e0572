/*
 * Drives a device over WiFi by keeping a 16-byte command frame in SBuf, sending it through the
 * WifiInter helper and reading datagram replies to update the video client's meter value. The
 * broadcast receiver is the entry point: on CONNECTED it opens the socket, starts the receive and
 * send threads and starts the video view; on any other state it closes the socket. SBuf is shared
 * by both threads and by UpdateByte, and init, UpdateData and UpdateByte hold the instance lock
 * while they touch it. Stop ends both loops through the shared inter.isStop flag.
 */
package com.ralmerex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Wifi.WifiInter;
import com.lw.demo.imageview.SurfaceViewClass;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class Wifi {

	private Context context;
	
	private WifiInter inter;
	
	private byte[] SBuf = new byte[16];/*发送数据缓存*/
	/**
	 * Reused for every datagram received; a datagram longer than 16 bytes is cut to fit.
	 */
	private byte[] RBuf = new byte[16];/*接收数据缓存*/
	private DatagramPacket send_packet;/*发送数据包*/
	private String recString;/*用于解析数据*/
	/**
	 * Set true only when the broadcast reports CONNECTED; Rec_Start and TakePhoto skip the client
	 * call while it is false.
	 */
	private boolean connect;/*连接标志位*/
	private boolean isStop;
	
	private Thread send;/*发送线程*/
	private Thread receiver;/*接收线程*/
	
	private ImageView imageview;
	
	
	private int fort;
	private int light;
	private int night;
	
	private client client;/*视频客户端*/
	
	private int power = 1;/*电源*/
	/**
	 * Static, so SetLevel on any instance changes the value every instance sees.
	 */
	private static byte Level = 0;
	
	private int index;/*通道索引*/
	
	private int left_value;
	private int power_value;/*储存接收到的电量*/
	
	private SurfaceViewClass demo_surfaceview;
	private InetAddress Inetaddress;/*IP地址转换*/
	
	private ImageView Img_Rec;/*录制图标容器*/
	private TextView Time_Rec;/*录制时间提示容器*/
	
	public Wifi(Context context,SurfaceViewClass demo_surfaceview,ImageView Img_Bg,ImageView imageview,ImageView Img_Rec,TextView Time_Rec){
		
		this. context = context;
		this.demo_surfaceview = demo_surfaceview;
		this.Img_Rec = Img_Rec;
		this.Time_Rec = Time_Rec;
		
		connect = false;
		fort = 0xCA;
		imageview = null;
		
		send = null;
		receiver = null;
		
		isStop = false;
		
		light = 0;
		night = 0;

		power = 1;
		
		left_value = 0;
		power_value = 0;
		
		// The helpers are created and the WiFi opened before init fills SBuf; the threads start
		// later, from the broadcast receiver.
		client = new client(context,Img_Rec,Time_Rec);
		inter = new WifiInter(context);
		inter.Open();/*!开启*/
		index = ReadSharedPreferences();
		init();

	}	
	

	/**
	 * 读取储存在手机上的频道索引
	 * @return 频道索引
	 */
	private int ReadSharedPreferences() {
		
		SharedPreferences settings = context.getSharedPreferences("save",
				Context.MODE_PRIVATE);
		/**十字通道索引的初始值为-1*/
		return settings.getInt("index", -1);
	}

	/**
	 * @brief 将字节数组转换为十六进制字符串
	 * @param b 字节数组
	 * @return 以空格分隔的十六进制字符串
	 */
	public static String byteToHex(byte[] b){
		String tmpStr1;
		int tmp = 0;
		StringBuffer sb = new StringBuffer(); 
	    for (int i = 0; i < b.length; i++) {  
	    	tmp = b[i]&0xff;
	    	tmpStr1 = Integer.toHexString(tmp);
	    	if(tmpStr1.length() == 1)
	    		tmpStr1 = '0'+tmpStr1;
	    		// Runs for every byte whatever the indentation suggests, so {0x0A, 0xFF} gives "0a
	    		// ff " with a trailing space.
	    		tmpStr1+=" ";
	    	sb.append(tmpStr1);  
	    }
	    return sb.toString();
	}
	
	/**
	 * @brief				:静态方法，用于获取IP地址
	 * @param useIPv4/
	 * @return ip地址/
	 */
	public static String getIPAddress(boolean useIPv4) {  
		
        try {
            // Returns the first non-loopback address of the requested family in interface order,
            // or an empty string when none matches or enumeration throws.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());  
            for (NetworkInterface intf : interfaces) {  
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());  
                for (InetAddress addr : addrs) { 
                	
                	/**检查是否是地址环路*/
                    if (!addr.isLoopbackAddress()) {  
                        String sAddr = addr.getHostAddress().toUpperCase();  
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);  
                        
                        /**检查是否是IPV4*/
                        if (useIPv4) {  
                            if (isIPv4)   
                                return sAddr;
                        } else {  
                            if (!isIPv4) {  
                                int delim = sAddr.indexOf('%'); // drop IPv6 scope suffix  
                                return delim<0 ? sAddr : sAddr.substring(0, delim);  
                            }  
                        }  
                    }  
                }  
            }  
        } catch (Exception ex) { } // exceptions are ignored  
        return "";  
    }
	
	/**
	 * @brief				:计算校验和
	 * @param  sendbuf/
	 * @return 校验和/
	 */
	private byte CheckSum(byte[] sendbuf){
		byte check_ad = 0;
		int I;

		// Adds bytes 0-14 with 8-bit wraparound; byte 15 holds the result. For the frame
		// UpdateData builds with bytes 5 and 6 at zero, the sum is 1098, which wraps to 0x4A.
		for(I = 0;I<15;I++){
			check_ad = (byte) (sendbuf[I]+check_ad);
			}
		return check_ad;
	}
	
	public void receiver(){

		// A new thread is made only if none exists or the last one has ended, so repeated
		// CONNECTED broadcasts don't start a second reader.
		if(receiver==null||!receiver.isAlive()){
			
			receiver = new Thread(){
				
				public void run(){
					
					while(!inter.isStop){
						
						try {
							UpdateData(0);
							
							byte[] repacs;
							/**
							 * 电量数据从 6 开始
							 * */
							DatagramPacket packet = new DatagramPacket(RBuf, RBuf.length);
							// With a 50 ms timeout, receive throws SocketTimeoutException when
							// nothing arrives. That is caught as IOException below, and the outer
							// loop sends a frame again and listens again.
							inter.socket.setSoTimeout(50);
							while(packet.getLength()!=0){
								inter.socket.receive(packet);
								
								repacs = packet.getData();
								recString = Wifi.byteToHex(repacs);
								
								Log.e("data","Rec:"+recString);

								// A reply is used only when bytes 3-4 are 0x55 0xAA and byte 6 is
								// positive as a signed byte, that is 0x01-0x7F.
								if(repacs[3]==(byte)0x55&&repacs[4] ==(byte)0xAA&&repacs[6]>0){

									// Unsigned bytes: byte 6 = 0x01 and byte 7 = 0x02 give 1*256+2
									// = 258.
									client.meter_value = ((repacs[6]&0xff)*256+(repacs[7]&0xff))&0xffff;
						                
								}
								
							}
							
							
							
						} catch (IOException e) {
							e.printStackTrace();
						}
						
					}
				}
			};
		receiver.start();
		}
	}
	
	/**发送数据*/
	private void SendData(){
		
		if(send==null||!send.isAlive()){
			
			send = new Thread(){
				
				public void run(){
					
					// Sends the frame about every 30 ms until Stop sets inter.isStop; an interrupt
					// only prints a trace, and the loop goes on.
					while(!inter.isStop){
						try {
							Thread.sleep(30);
							UpdateData(1);
						} catch (InterruptedException e) {			
							e.printStackTrace();
						}
					}	
				}
			};
		send.start();
		}
	}	
	
	/**十字通道初始化*/
	public synchronized void init(){

		SBuf[0] = (byte) 0xAA;
		SBuf[1] = (byte) 0x55; 
		
		// Bytes 3-5 pack nibbles: byte 4 is Byte3's low nibble over Byte4's high nibble, and byte
		// 5 is Byte4's low nibble over the Byte5 check nibble. With power 1 and the helpers
		// returning 0, the checksum is 0xAA+0x55+0x31 = 304, which wraps to 0x30.
		SBuf[2] = (byte)(0x30|power);
		SBuf[3] = (byte)(Byte3()>>4);
		SBuf[4] = (byte)((Byte4()>>4)|(Byte3()<<4));
		SBuf[5] = (byte) (Byte5()|(Byte4()&0x0f)<<4);
		SBuf[6] = (byte)0x00;
		SBuf[7] = (byte)0x00;
		SBuf[8] = (byte)0x00;
		SBuf[9] = (byte)0x00;
		SBuf[10] = (byte)0x00;
		SBuf[11] = (byte)0x00;
		SBuf[12] = (byte)0x00;
		SBuf[13] = (byte)0x00;
		SBuf[14] = (byte)0x00;
		SBuf[15] = CheckSum();
		
	}
	
	/**更新数据并发送(字节5、6保持不变)*/
	private synchronized void UpdateData(int flag){
		
				// Rewrites bytes 0-4 and 7-14 and recomputes byte 15, leaving bytes 5 and 6 as
				// init or UpdateByte set them. flag is not read, so both threads send the same
				// frame. Sending inside the lock keeps UpdateByte from changing a byte between the
				// checksum and the send.
				SBuf[0] = (byte) 0xAA;
				SBuf[1] = (byte) 0x55; 
						
				SBuf[2] = (byte)(0x01);
				SBuf[3] = 0;
				SBuf[4] = (byte) 0xa1;
				
				SBuf[7] = (byte) 0xFF;
				SBuf[8] = (byte) 0x0;
				SBuf[9] = (byte)0x0;
				SBuf[10] = (byte)0x00;
				SBuf[11] = (byte)0x00;
				SBuf[12] = (byte)0x00;
				SBuf[13] = (byte)0xAB;
				SBuf[14] = (byte)(0xFF);
				SBuf[15] = CheckSum(SBuf);
				
				inter.senddata(SBuf);
	}
	
    /**
     * 更新数据 byte3低四位
     */
    private byte Byte3_Low(){

    	byte power_b = 0;
    	return power_b;
    }
    
    /**
     * 更新数据 byte4 高四位
     */
    private byte Byte4_High(){
    	byte forward_b = 0;
    	return forward_b;
    }
    
    /**
     * 灯光控制
     */
    public void SetLight(boolean on) {
    	if(on)
    		light = 1;
    	else 
    		light = 0;
	}
    
    public byte Byte7(){
    	byte night = 0;
    	return night;
    }
    
    /**
     * 夜视控制
     */
    public void SetNight(boolean on) {
    	if(on)
    		night = 1;
    	else 
    		night = 0;
	}
    
    /**
     * 更新数据 byte3 高四位 校验用
     */
    public byte Byte3(){
    	byte byte3 = 0;
    	
    	return byte3;
    }
    
    /**
     * 更新数据 byte4 低四位 校验用
     */
    private byte Byte4(){
    	byte byte4 = 0;
    	return byte4;
    }
    
    /**
     * 更新数据 byte5 校验用
     */
    private byte Byte5(){
    	byte byte5 = 0;
    	// XORs Byte3 and Byte4, then folds the high nibble into the low one: an XOR of 0x5A gives
    	// 0x5^0xA = 0xF.
    	byte5 = (byte) (Byte3()^Byte4());
    	byte5 = (byte) (((byte5>>4)^(byte5&0x0f))&0x0f);
    	return byte5;
    }
    
    /**
     * 设置等级
     */
    public void SetLevel(int i){
    	// The cast keeps only the low 8 bits, so 300 becomes 44.
    	Level = (byte) i;
    }
    

    /**
     * 更新电源
     */
	public void SetPower(int i){
		// Only init reads this, ORing it into byte 2. UpdateData writes 0x01 there, so a new value
		// appears in frames only while init's frame stands.
		power = i;
	}

	/**
	 * SBuf数据校验和
	 * @return 校验和
	 */
	private byte CheckSum(){
		byte check_ad = 0;
		int I;

		for(I = 0;I<15;I++){
			check_ad = (byte) (SBuf[I]+check_ad);
			}
		return check_ad;
	}
			
	/**
	 * 更新SBuf数组
	 */
	public synchronized void UpdateByte(byte data,int i){
	
		// i must be 0-15 or the array access throws; only bytes 5 and 6 survive the next
		// UpdateData.
		SBuf[i] = data;
	}
	
	/**
	 * 停止
	 */
	public void Stop(){
		// Setting the flag first lets both thread loops end after their current pass.
		inter.isStop = true;
		
		client.StopAll();
		inter.create_success = false;
		inter.Socket_Close();
	}
	
	/**
	 * 录制视频
	 */
	public void Rec_Start(){

		// The record icon and timer are shown even when not connected.
		Img_Rec.setVisibility(View.VISIBLE);
		Time_Rec.setVisibility(View.VISIBLE);
		
		if(connect){
			client.Lw_Recording_Start();
		}
	
	}
	
	/**
	 * 停止录制视频
	 */
	public void Rec_Stop(){
		
		client.Lw_Recording_Stop();
		Img_Rec.setVisibility(View.GONE);
		Time_Rec.setVisibility(View.GONE);
		
		}
	
	
	/**
	 * 拍照
	 */
	public void TakePhoto(){
		if(connect){
			Log.e("","TakePhoto");
			client.Lw_Photo_Start();
		}
	}
	
	public BroadcastReceiver broadcast = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// WiFi
			if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
				Parcelable parcelable = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if(parcelable!=null){
					NetworkInfo networkInfo = (NetworkInfo)parcelable;
					
					State state = networkInfo.getState();

					if(state == State.CONNECTED){
						
						// The socket is created before the threads start because both use
						// inter.socket. The host comes from the camera.host system property,
						// falling back to the built-in address, and the port is 50034.
						inter.CreateSocket(System.getProperty("camera.host", "192.168.10.123"),50034);
						receiver();
						SendData();
						
						client.Receive(context,demo_surfaceview);
						demo_surfaceview.Start();
						connect = true;
					}
					else
					{
						// Any state other than CONNECTED, including CONNECTING, is treated as
						// lost.
						connect = false;
						inter.Socket_Close();
						demo_surfaceview.Stop();
					}
				}
			}
			
		}
	};

}
