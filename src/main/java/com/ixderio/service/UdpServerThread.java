/*
 * Runs the sender's side of the handshake on its own thread. It broadcasts the send signature
 * every TIMEOUT milliseconds until a packet arrives that starts with the receive signature and the
 * separator. It replies to that packet's address and port with the start signature and the number
 * of files, then hands over to the UI thread to open ProgressActivity. stopWaiting, called from
 * another thread, ends the loop by closing the socket.
 */
package com.ixderio.service;

import android.content.Intent;
import android.util.Log;

import com.ixderio.activity.ProgressActivity;
import com.ixderio.activity.WaitingActivity;
import com.ixderio.app.AppContext;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.CountDownLatch;

import com.ixderio.utils.Utils;

/**
 * The sender's half of the handshake, on UdpClientThread's port and signals: broadcasts the
 * file-send signal until a receiver answers with its name, tells that receiver how many files
 * come, then opens the sending ProgressActivity.
 */
public class UdpServerThread extends Thread {
	private WaitingActivity activity;
	private static final String SEPARATOR = " |@| ";
	private static final int TIMEOUT = 2000;
	private static final String TAG = "UdpServerThread";
	public boolean isWaiting = false;
	/**
	 * Volatile because stopWaiting sets it from another thread than the one running the loop.
	 */
	private volatile boolean isShouldStop = false;
	private DatagramSocket socket;

	public UdpServerThread(WaitingActivity activity) {
		this.activity = activity;
	}

	public void stopWaiting() {
		isShouldStop = true;
		// Closing the socket makes a blocked receive throw, and that ends run at once instead of
		// after the timeout.
		if (socket != null)
			socket.close();
	}

	@Override
	public void run() {
		isWaiting = true;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			// The timeout makes each pass wait 2000 ms at most, so the signal is broadcast again
			// about every two seconds.
			socket.setSoTimeout(TIMEOUT);
			InetAddress broadcastAddress = UdpClientThread.getBroadcastAddress();
			if (broadcastAddress == null)
				throw new IOException("No Wi-Fi network to broadcast on");
			byte[] sendData = Utils.getSignature(UdpClientThread.FILE_SEND_SIGNAL).getBytes();
			String answer = Utils.getSignature(UdpClientThread.FILE_RECEIVE_SIGNAL) + SEPARATOR;

			while (!isShouldStop) {
				socket.send(new DatagramPacket(sendData, sendData.length, broadcastAddress, UdpClientThread.MYPORT));
				byte[] recvBuf = new byte[15000];
				DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					// Nobody answered: broadcast again
					continue;
				}
				String message = new String(packet.getData(), 0, packet.getLength()).trim();
				// Any other packet is skipped, for instance a copy of this phone's own broadcast
				// that comes back to it.
				if (!message.startsWith(answer)) {
					continue;
				}
				// The answer is the signature, then " |@| ", then the receiver's name, so the name
				// is all that follows that prefix.
				final String receiverName = message.substring(answer.length());
				// With three files queued, the reply reads as the start signature, then " |@| 3".
				byte[] startData = (Utils.getSignature(UdpClientThread.START_SIGNAL) + SEPARATOR
						+ AppContext.getInstance().getFileList().size()).getBytes();
				socket.send(new DatagramPacket(startData, startData.length, packet.getAddress(), packet.getPort()));
				Log.i(TAG, "Sending to " + receiverName + " at " + packet.getAddress().getHostAddress());

				// The latch holds this thread until the UI thread has started ProgressActivity and
				// finished the waiting screen. Only then does the finally block close the socket.
				final CountDownLatch counter = new CountDownLatch(1);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.textNotification.setText(receiverName);
						Intent intent = new Intent(activity, ProgressActivity.class);
						intent.putExtra("isReceive", false);
						activity.startActivity(intent);
						activity.finish();
						counter.countDown();
					}
				});
				counter.await();
				break;
			}
		} catch (IOException e) {
			// Also how stopWaiting ends a blocked receive
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (socket != null)
				socket.close();
		}
		isWaiting = false;
	}
}
