/*
 * Sends a list of files over a connected TCP socket using the same lock-step protocol as the
 * receiving side: a start signal, then for each file its name, its length, its bytes and a
 * continue or end signal, each waiting for the receiver's acknowledgement. Any acknowledgement
 * other than ack_ok, or an I/O error, ends the transfer as canceled. Progress is reported to the
 * handler with the same message types, ending with an End message. stopSending only sets a flag
 * that the copy loop checks between chunks.
 */
package com.ixderio.service;

import android.os.Bundle;
import android.os.Message;

import com.ixderio.activity.ProgressActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;

public class FileSenderThread extends Thread {
	private ProgressActivity.MyHandler handler;

	BufferedOutputStream bos = null;
	FileOutputStream fos = null;
	Socket clientSocket;
	DataInputStream dis;
	DataOutputStream dos;

	/**
	 * Sent in list order; the last index gets the end signal.
	 */
	private List<File> files; // files to send

	private static final int BUFSIZE = 8192;
	public boolean isSending = false;
	private int count = 0;
	/**
	 * Volatile because stopSending sets it from another thread.
	 */
	private volatile boolean isShouldStop = false;
	private boolean isCanceled = false;

	private static final String FILE_SEND_START = "file_send_start";
	private static final String FILE_SEND_END = "file_send_end";
	private static final String FILE_SEND_CONTINUE = "file_send_continue";
	private static final String ACK_OK = "ack_ok";

	public FileSenderThread(ProgressActivity.MyHandler handler, Socket clientSocket,
			List<File> files) {
		this.handler = handler;
		this.files = files;
		this.clientSocket = clientSocket;
	}

	/**
	 * Streams are not closed here, so a read waiting for an acknowledgement keeps waiting until
	 * the receiver answers.
	 */
	public void stopSending() {
		isShouldStop = true;
	}

	@Override
	public void run() {
		isSending = true;
		try {
			dos = new DataOutputStream(clientSocket.getOutputStream());
			dis = new DataInputStream(clientSocket.getInputStream());
			
			byte[] buf = FILE_SEND_START.getBytes();
			dos.write(buf, 0, buf.length);
			
			byte[] receiveData = new byte[BUFSIZE];
			
			// Each acknowledgement is expected whole in a single read; other text throws and is
			// caught below as a canceled transfer.
			int len = dis.read(receiveData, 0, BUFSIZE);
			String ack = new String(receiveData, 0, len);
			if (!ack.equals(ACK_OK))
				throw new Exception("Connection Error!");
			
			int totalCount = files.size();
			for(int i = 0; i < totalCount; i++){
				File file = files.get(i);
				final long filelen = file.length();
				
				Bundle bundle1 = new Bundle();
				bundle1.putString("type", "FileInfo");
				bundle1.putString("fileName", file.getName());
				bundle1.putLong("fileSize", filelen);
				Message msg1 = new Message();
				msg1.setData(bundle1);
				handler.sendMessage(msg1);
				
				Bundle bundle2 = new Bundle();
				bundle2.putString("type", "CurrentCount");
				bundle2.putInt("currentCount", count + 1);
				Message msg2 = new Message();
				msg2.setData(bundle2);
				handler.sendMessage(msg2);			
				
				// Only the bare name is sent, in UTF-8, and the receiver places it in its own
				// receive directory.
				byte[] fnamebuf = file.getName().getBytes("UTF-8");
				dos.write(fnamebuf, 0, fnamebuf.length);
				
				len = dis.read(receiveData, 0, BUFSIZE);
				ack = new String(receiveData, 0, len);
				if (!ack.equals(ACK_OK))
					throw new Exception("Connection Error!");

				// Sent as 8 big-endian bytes, matching readLong on the receiving side.
				dos.writeLong(filelen);
				
				len = dis.read(receiveData, 0, BUFSIZE);
				ack = new String(receiveData, 0, len);
				if (!ack.equals(ACK_OK))
					throw new Exception("Connection Error!");
				
				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis);
				int read = 0;
				long totalRead = 0;
				int oldprogress = 0;
				isCanceled = false;
				
				// Reuses receiveData as the file buffer; the loop ends at end of file or as soon
				// as the stop flag is seen.
				do {
					read = bis.read(receiveData);
					if (read != -1 && !isShouldStop) {
						dos.write(receiveData, 0, read);
						totalRead += read;
						
						Bundle bundle3 = new Bundle();
						bundle3.putString("type", "CurrentSize");
						bundle3.putLong("currentSize", totalRead);
						Message msg3 = new Message();
						msg3.setData(bundle3);
						handler.sendMessage(msg3);
			
						// Whole percent sent; with a 100000-byte file, the first 8192 bytes give
						// 8.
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
						
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				} while (true);
				
				bis.close();
				fis.close();
				
				// The receiver acknowledges once it has read all filelen bytes, and also when it
				// stops early.
				len = dis.read(receiveData, 0, BUFSIZE);
				ack = new String(receiveData, 0, len);
				if (!ack.equals(ACK_OK))
					throw new Exception("Connection Error!");
				
				// The stop is acted on only after that acknowledgement, so the next-signal
				// exchange is skipped.
				if (isShouldStop){
					isCanceled = true;
					break;
				}
				
				byte[] signal_buf;
				if(i == files.size() - 1)
					signal_buf = FILE_SEND_END.getBytes("UTF-8");
				else
					signal_buf = FILE_SEND_CONTINUE.getBytes("UTF-8");
				dos.write(signal_buf, 0, signal_buf.length);
				
				len = dis.read(receiveData, 0, BUFSIZE);
				ack = new String(receiveData, 0, len);
				if (!ack.equals(ACK_OK))
					throw new Exception("Connection Error!");
				
				// Counted only after the signal's acknowledgement, so End reports files fully
				// exchanged.
				count = i + 1;
			}
			dos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			isCanceled = true;
		} catch (Exception e) {
			// A missing or wrong acknowledgement: the receiver did not take the files
			e.printStackTrace();
			isCanceled = true;
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (dis != null)
					dis.close();
				if (clientSocket != null && clientSocket.isConnected())
					clientSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Sent whether the transfer finished, was stopped or failed.
		Bundle bundle5 = new Bundle();
		bundle5.putString("type", "End");
		bundle5.putInt("count", count);
		bundle5.putBoolean("isCanceled", isCanceled);
		Message msg5 = new Message();
		msg5.setData(bundle5);
		handler.sendMessage(msg5);
		isSending = false;
	}

	/**
	 * ByteBuffer writes big-endian by default, so this gives the same 8 bytes writeLong would
	 * send.
	 */
	private byte[] longToBytes(long x) {
		ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
		buffer.putLong(x);
		return buffer.array();
	}

}
