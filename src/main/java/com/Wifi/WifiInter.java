/*
 * Holds the Wi-Fi manager and one UDP socket aimed at a single address and port. CreateSocket must
 * run before senddata sends anything, and Socket_Close lowers the shared flags that reading loops
 * check.
 */
package com.Wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The phone's Wi-Fi and the UDP socket to the camera that the control frames use.
 */
public class WifiInter {
	public WifiManager manager = null;
	public DatagramSocket socket = null;
	/** Ends the send and receive loops of Wifi; set until a socket is created. */
	public volatile boolean isStop = true;
	public boolean create_success = false;

	private InetAddress Inetaddress = null;
	private int port = 0;

	public WifiInter(Context context) {
		manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/** Turns Wi-Fi on when it is off. */
	public void Open() {
		if (manager.isWifiEnabled() == false) {
			manager.setWifiEnabled(true);
		}
	}

	public void CreateSocket(String ip, int port) {
		// Closing first drops any earlier socket and resets both flags, so a failed lookup or
		// socket creation below leaves isStop true and create_success false.
		Socket_Close();
		try {
			Inetaddress = InetAddress.getByName(ip);
			this.port = port;
			socket = new DatagramSocket();
			create_success = true;
			isStop = false;
		} catch (IOException e) {
			Log.e("", "Socket creat fail...");
			create_success = false;
			e.printStackTrace();
		}
	}

	public void senddata(byte[] data) {
		// Until a socket has been created, data is dropped without error.
		if (!create_success) {
			return;
		}
		try {
			socket.send(new DatagramPacket(data, data.length, Inetaddress, port));
		} catch (IOException e) {
			Log.e("", "connect failed!");
			e.printStackTrace();
		}
	}

	/** Closes the socket, which also ends the loops that read it. */
	public void Socket_Close() {
		// The flags are cleared before the close, so anything that checks them once the socket is
		// closed already sees it stopped.
		isStop = true;
		create_success = false;
		if ((socket != null) && (!socket.isClosed())) {
			socket.close();
		}
	}
}
