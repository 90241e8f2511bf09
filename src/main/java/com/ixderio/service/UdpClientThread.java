/*
 * Waits on a UDP port for broadcasts from a sender while holding a Wi-Fi multicast lock. A
 * file-send request is answered with the receive signature and this device's name; a start signal
 * carrying a file count opens ProgressActivity as receiver on the UI thread and ends the loop. If
 * no packet has arrived after TIME_RECEIVE seconds and the hotspot is not configured, each pass
 * asks AppContext to configure the network. stopWaiting, called from another thread, ends the
 * wait.
 */
package com.ixderio.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ixderio.activity.ProgressActivity;
import com.ixderio.app.AppContext;
import com.ixderio.utils.ConfigurationException;
import com.ixderio.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.CountDownLatch;

public class UdpClientThread extends Thread {
	private Activity activity;
	static final int MYPORT = 2562;
	static final String START_SIGNAL = "startrequest";
	static final String FILE_RECEIVE_SIGNAL = "filereceiverequest";
	static final String FILE_SEND_SIGNAL = "filesendrequest";
	/**
	 * Receive timeout in milliseconds; it wakes the loop so the stop flag and elapsed time are
	 * checked.
	 */
	private static final int TIMEOUT = 2000;
	/**
	 * Seconds without any packet before network configuration is tried.
	 */
	private static final int TIME_RECEIVE = 5;
	private static final String TAG = "Client_Hien";
	private WifiManager.MulticastLock multicastLock = null;
	public boolean isWaiting = false;
	public volatile boolean isShouldStop = false;
	private boolean isConnectionAvailable = false;
	private DatagramSocket socket;

	public UdpClientThread(Activity activity) {
		this.activity = activity;
	}

	public void stopWaiting() {
		isShouldStop = true;
		// Closing the socket ends a receive that is still waiting
		if (socket != null)
			socket.close();
	}

	@Override
	public void run() {
		acquireMulticastLock();
		Log.i(TAG, "running...");
		isWaiting = true;
		socket = null;
		try {
			// Bound on all local interfaces so broadcasts to this port arrive.
			socket = new DatagramSocket(MYPORT, InetAddress.getByName("0.0.0.0"));
			socket.setBroadcast(true);
			socket.setSoTimeout(TIMEOUT);
			
			// Seconds since the epoch; the wait before network configuration is measured from
			// here.
			long timestamp = System.currentTimeMillis() / 1000;
	        Log.i(TAG, "timestamp...: " + timestamp);
	        isConnectionAvailable = false;
	        
			while (true) {
				Log.i(TAG, "in while...");
				try {
					if(isShouldStop)
						break;
					Thread.sleep(20);
					
					long currenttime =  System.currentTimeMillis()/1000;
					// Repeats on each pass once more than 5 seconds have passed with no packet;
					// started at second 100, it first runs at second 106 and then after every
					// timeout.
					if((currenttime - timestamp) > TIME_RECEIVE 
							&& AppContext.getInstance().isConfiguredWafferHotspot() == false && !isConnectionAvailable) {            
			        	AppContext.getInstance().configureNetwork(false);
			        } 
					
					System.out.println(getClass().getName() + ">>>Ready to receive broadcast packets!");
					
					// Receive a packet
					byte[] recvBuf = new byte[15000];
					DatagramPacket packet = new DatagramPacket(recvBuf,
							recvBuf.length);
					socket.receive(packet);
					isConnectionAvailable = true;
					// Packet received
					final String hostAddress = packet.getAddress().getHostAddress();
					System.out.println(getClass().getName()
							+ ">>>Discovery packet received from: " + hostAddress);
					System.out.println(getClass().getName()
							+ ">>>Packet received; data: "
							+ new String(packet.getData()));

					// See if the packet holds the right signal
					String message = new String(packet.getData()).trim();
					if (message.equals(Utils.getSignature(FILE_SEND_SIGNAL))) {
						// Reply text is the signature, " |@| ", then the device name, sent back to
						// the sender's address and port.
						String strSendData = Utils.getSignature(FILE_RECEIVE_SIGNAL) + " |@| " + AppContext.getInstance().getDeviceName();
						byte[] sendData = strSendData.getBytes();
						DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, packet.getAddress(), packet.getPort());
					
						socket.send(sendPacket);
						System.out.println(getClass().getName()
								+ ">>>Sent packet to: "
								+ sendPacket.getAddress().getHostAddress());
						continue;

					} else if (message.contains(Utils.getSignature(START_SIGNAL))) {						
						// The text after the " |@| " separator is the file count; "signature |@|
						// 3" gives 3.
						final int fileCount = Integer.valueOf(message.split("\\s\\|@\\|\\s")[1]);
						// The thread waits until the activity has been started before leaving the
						// loop and closing the socket.
						final CountDownLatch counter = new CountDownLatch(1);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(activity,
										ProgressActivity.class);
								intent.putExtra("isReceive", true);
								intent.putExtra("fileCount", fileCount);
								intent.putExtra("hostAddress", hostAddress);
								activity.startActivity(intent);
								activity.finish();
								counter.countDown();
							}
						});
						counter.await();
						break;
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ConfigurationException e) {
					e.printStackTrace();
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					// A start signal without a valid file count is ignored, and the wait goes on
					e.printStackTrace();
				}

			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} finally {
			if (socket != null)
				socket.close();
			releaseMulticastLock();
		}
		isWaiting = false;
	}

	static InetAddress getBroadcastAddress() throws IOException {
		DhcpInfo dhcp = AppContext.getInstance().getWifiManager().getDhcpInfo();
		if (dhcp != null) {
			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++) {
				quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
			}
			return InetAddress.getByAddress(quads);
		}
		Log.d("Waffer", "Could not get dhcp info");
		return null;
	}

	public void acquireMulticastLock() {
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager
				.createMulticastLock("multicastLock");
		// Reference counted, so each acquire needs its own release; run acquires once and releases
		// in its finally block.
		multicastLock.setReferenceCounted(true);
		multicastLock.acquire();
	}

	public void releaseMulticastLock() {
		if (multicastLock != null) {
			multicastLock.release();
			multicastLock = null;
		}	
	}
}
