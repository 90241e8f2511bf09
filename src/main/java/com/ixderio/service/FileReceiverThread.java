/*
 * Receives a batch of files over an already connected TCP socket, answering every step from the
 * sender (start signal, file name, length, file data and the next signal) with an acknowledgement,
 * so the two sides move in lock-step. Each file is written under the app's receive directory, and
 * a name that resolves outside it ends the transfer. Progress reaches the handler as Bundle
 * messages typed FileInfo, CurrentCount, CurrentSize and Progress, and run always ends with an End
 * message carrying the finished count and isCanceled. stopReceiving is meant to be called from
 * another thread while run is working.
 */
package com.ixderio.service;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.ixderio.activity.ProgressActivity;
import com.ixderio.app.AppContext;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

public class FileReceiverThread extends Thread {
	private final String TAG = "file receiver thread";
	private ProgressActivity.MyHandler handler;
	
	Socket socket;
	DataInputStream dis;
	DataOutputStream dos;
	
	private static final int BUFSIZE = 8192;
	private static final String FILE_SEND_START = "file_send_start";
	private static final String FILE_SEND_END = "file_send_end";
	private static final String FILE_SEND_CONTINUE = "file_send_continue";
	private static final String ACK_OK = "ack_ok";
	
	int count = 0;
	/**
	 * Volatile because stopReceiving sets it from another thread while the copy loop polls it.
	 */
	private volatile boolean isShouldStop = false;
	public boolean isReceiving = false;
	/**
	 * Reported in the End message; set when the transfer is stopped or an IOException ends run.
	 */
	private boolean isCanceled = false;
	
	public FileReceiverThread(ProgressActivity.MyHandler handler, Socket socket) {
		this.socket = socket;
		this.handler = handler;
		Log.i(TAG, "FileReceiverThread con!");
	}
	
	/**
	 * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
	 * sibling such as "/a/recv2" from passing for base "/a/recv"; for example "/a/recv/../x"
	 * becomes "/a/x", which does not start with "/a/recv/".
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Closing the streams makes a read that is blocked in run throw an IOException, which run
	 * catches and marks as canceled; between reads, the flag alone ends the copy loop after the
	 * current chunk.
	 */
	public void stopReceiving() {
		try {
			isShouldStop = true;
			if (dos != null)
				dos.close();
			if (dis != null)
				dis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void run() {
		Log.i(TAG, "Running...");
		isReceiving = true;
			try {
				dos = new DataOutputStream(socket.getOutputStream());
				dis = new DataInputStream(socket.getInputStream());
				byte[] receiveData = new byte[BUFSIZE];
				byte[] ok_buf = ACK_OK.getBytes();
				
				// The whole start signal must arrive in this one read; any other text skips the
				// transfer, and run goes straight to closing the streams and sending End with
				// count 0.
				int len = dis.read(receiveData);
				if (len == -1) {
					throw new EOFException("Connection closed before the start signal");
				}
				String signal = new String(receiveData, 0, len);
				if (signal.equals(FILE_SEND_START)) {
					dos.write(ok_buf, 0, ok_buf.length);

					byte[] buf = new byte[BUFSIZE];
					// i counts the files written in full; count copies it so the End message can
					// report it.
					for (int i = 0;;) {
						len = dis.read(receiveData);
						if (len == -1) {
							throw new EOFException("Connection closed before the file name");
						}
						// Decoded as UTF-8, the same encoding the sender uses for the name.
						final String filename = new String(receiveData, 0, len, "UTF-8");
						dos.write(ok_buf, 0, ok_buf.length);
					
						// readLong takes the next 8 bytes as a big-endian long, the form
						// DataOutputStream.writeLong sends.
						final long filelen = dis.readLong();
						dos.write(ok_buf, 0, ok_buf.length);
						
						String receiveDir = AppContext.getInstance().getReceiveDir();
						File file = new File(receiveDir + "/" + filename);
						if (!isInsideDir(new File(receiveDir + "/"), file)) {
							throw new IOException("Invalid file name: " + filename);
						}
						
						Bundle bundle1 = new Bundle();
						bundle1.putString("type", "FileInfo");
						bundle1.putString("fileName", filename);
						bundle1.putLong("fileSize", filelen);
						Message msg1 = new Message();
						msg1.setData(bundle1);
						handler.sendMessage(msg1);
						
						Bundle bundle2 = new Bundle();
						bundle2.putString("type", "CurrentCount");
						// count + 1 is the 1-based position of the file now being received.
						bundle2.putInt("currentCount", count + 1);
						
						Message msg2 = new Message();
						msg2.setData(bundle2);
						handler.sendMessage(msg2);
						
						File dir = new File(file.getParent());
						if (!dir.exists())
							dir.mkdirs();
						
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						int read = 0;
						long totalRead = 0;
						long remaining = filelen;
						
						int oldprogress = 0;
						isCanceled = false;
						
						// Each read asks for at most the bytes still owed, so the next protocol
						// message is never taken as file data; a 20000-byte file is read as 8192,
						// 8192 and 3616.
						while ((remaining > 0) && (!isShouldStop)) {
							read = dis.read(buf, 0, (int) Math.min(remaining, buf.length));
							if (read == -1) {
								throw new EOFException("Unexpected end of data");
							}
							bos.write(buf, 0, read);
							totalRead += read;
			
							Bundle bundle3 = new Bundle();
							bundle3.putString("type", "CurrentSize");
							bundle3.putLong("currentSize", totalRead);
							Message msg3 = new Message();
							msg3.setData(bundle3);
							handler.sendMessage(msg3);
							
							// Whole percent done, sent only when it changes; after 8192 of 100000
							// bytes it is 8.
							int progress = 
									(int) ((totalRead * 100) / filelen);
							
							if(progress != oldprogress){
								Bundle bundle4 = new Bundle();
								bundle4.putString("type", "Progress");
								bundle4.putInt("progress", progress);
								Message msg4 = new Message();
								msg4.setData(bundle4);
								handler.sendMessage(msg4);
							}
							
							oldprogress = progress;
							
							remaining -= read;
							try {
								Thread.sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						bos.flush();
						bos.close();
						fos.close();
						// The acknowledgement is sent even when stopping, so the sender's wait for
						// it ends.
						dos.write(ok_buf, 0, ok_buf.length);
						
						if (isShouldStop){
							isCanceled = true;
							break;
						}
						
						i++;
						count = i;
						
						// The sender's next signal: file_send_end ends the loop and
						// file_send_continue starts the next file.
						len = dis.read(receiveData);
						if (len == -1) {
							throw new EOFException("Connection closed before the next signal");
						}
						signal = new String(receiveData, 0, len);
						dos.write(ok_buf, 0, ok_buf.length);
						if (signal.equals(FILE_SEND_END)) {
							break;
						} else if (signal.equals(FILE_SEND_CONTINUE)) {
							continue;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				isCanceled = true;
			} finally {
				try {
					if (dis != null)
						dis.close();
					if (dos != null)
						dos.close();
					if (socket != null && socket.isConnected())
						socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		// Sent after every path through run, including errors, so the handler always learns the
		// outcome.
		Bundle bundle5 = new Bundle();
		bundle5.putString("type", "End");
		bundle5.putInt("count", count);
		bundle5.putBoolean("isCanceled", isCanceled);
		Message msg5 = new Message();
		msg5.setData(bundle5);
		handler.sendMessage(msg5);
		isReceiving = false;
	}
}
