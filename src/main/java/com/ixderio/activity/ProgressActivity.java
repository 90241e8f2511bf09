/*
 * Runs one file transfer over TCP port 1987 and shows its progress. In send mode it binds a server
 * socket, waits on a background thread for one connection, then gives that socket and a copy of
 * the shared file list to FileSenderThread. In receive mode a background thread keeps connecting
 * to the sender's host until it succeeds or is cancelled, then starts FileReceiverThread. The
 * worker threads post messages to MyHandler, which updates the text views and ends with a result
 * dialog whose OK button closes the screen.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.pelsanor.R;
import com.ixderio.app.AppContext;
import com.ixderio.service.FileReceiverThread;
import com.ixderio.service.FileSenderThread;
import com.ixderio.service.MyMediaScannerConnectionClient;
import com.ixderio.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class ProgressActivity extends Activity {

	private final String TAG = "ProgressActivity";
	/**
	 * Sender and receiver both use this port, so they must agree on it.
	 */
	private static final int TCPPORT = 1987;
	private TextView mTextCurrentCount;
	private TextView mTextCurrentSize;
	private TextView mTextFileName;
	private TextView mTextFileProgress;
	private TextView mTextFileSize;
	private TextView mTextTitle;
	private TextView mTextTotalCount;
	private ServerSocket serverSocket;
	private Socket clientSocket;
	private String hostAddress;
	protected Thread serverWaitThread;
	private Thread clientWaitThread;
	private int fileCount;
	private boolean isReceive;
	/**
	 * Volatile because the UI thread sets it while the connect loop reads it on another thread.
	 */
	private volatile boolean shouldStopWaitServer;
	private FileSenderThread sendThread;
	public FileReceiverThread receiveThread;
	public MyHandler mHandler; 

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built on the main thread before any worker exists, so handler callbacks run on the UI
		// thread.
		mHandler = new MyHandler(this);
		AppContext.getInstance().setWaiting(true);
		setContentView(R.layout.activity_progress);
		mTextFileName = (TextView) findViewById(R.id.text_file_name);
		mTextFileSize = (TextView) findViewById(R.id.text_file_size);
		mTextCurrentCount = (TextView) findViewById(R.id.text_current_count);
		mTextCurrentSize = (TextView) findViewById(R.id.text_current_size);
		mTextFileProgress = (TextView) findViewById(R.id.text_file_progress);
		mTextTitle = (TextView) findViewById(R.id.text_progress_title);
		mTextTotalCount = (TextView) findViewById(R.id.text_total_count);
		Intent intent = getIntent();
		// Missing extra defaults to false, which means send mode.
		isReceive = intent.getBooleanExtra("isReceive", false);
		if (isReceive) {
			mTextTitle
					.setText(getResources().getString(R.string.receiving));
			// In receive mode the expected count comes from the intent; in send mode it is the
			// size of the shared file list.
			fileCount = intent.getIntExtra("fileCount", 0);
			mTextTotalCount.setText(Integer.toString(fileCount));
			hostAddress = intent.getStringExtra("hostAddress");
			receive();
		} else {
			mTextTitle
					.setText(getResources().getString(R.string.sending));
			fileCount = AppContext.getInstance().getFileList().size();
			mTextTotalCount.setText(Integer.toString(fileCount));
			try {
				serverSocket = new ServerSocket();
				// Set before bind so the port can be bound again soon after an earlier transfer
				// closed its socket.
				serverSocket.setReuseAddress(true);
				serverSocket.bind(new InetSocketAddress(TCPPORT));
			} catch (IOException e) {
				// Without the port no receiver can connect, so the send ends here with an error
				e.printStackTrace();
				// Shows the error dialog with a count of 0; its OK button finishes the activity.
				showEndMessage(0, true);
				return;
			}
			send();
		}
	}
	
	/**
	 * The sockets are closed only here, so a transfer goes on while the screen is paused.
	 */
	@Override
	 protected void onDestroy() {
		if(serverSocket != null){
			if (!serverSocket.isClosed()) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if(clientSocket != null){
			// Only a socket that connected is closed here.
			if(clientSocket.isConnected()){
				try {
					clientSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	  super.onDestroy();
	 }
	
	@Override
	protected void onPause() {
		AppContext.getInstance().setWaiting(false);
		super.onPause();
	}

	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Sure you want to cancel the transfer?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The loop checks the flag only between attempts, so this join can
								// wait until the current connect attempt returns.
								if ((serverWaitThread != null)
										&& serverWaitThread.isAlive()) {
									shouldStopWaitServer = true;
									try {
										serverWaitThread.join();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// Stops the sender by interrupting it and calling its stop method,
								// then waits for it; the screen stays open.
								if ((sendThread != null)	&& sendThread.isSending) {
									sendThread.interrupt();
									sendThread.stopSending();
									try {
										sendThread.join();
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									Log.i(TAG,"onBack outsite ");
									if ((receiveThread != null) && receiveThread.isReceiving) {
										Log.i(TAG,"onBack inside ");
										receiveThread.interrupt();
										receiveThread.stopReceiving();
										try {
											receiveThread.join();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									} else {
										// Back closes the screen only when no wait or transfer
										// thread was stopped in this branch.
										ProgressActivity.super.onBackPressed();
									}
								}

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void send() {

		// accept blocks, so it runs on its own thread rather than the UI thread.
		clientWaitThread = new Thread() {
			@Override
			public void run() {
				try {

					// Reuses a socket that is already open instead of waiting for a second
					// connection.
					if ((clientSocket == null) || clientSocket.isClosed()) {
						clientSocket = serverSocket.accept();
					}

					// Copies the values of the shared collection into a new list and hands that
					// list to the sender.
					List<File> fileList = new ArrayList<>();
					fileList.addAll(AppContext.getInstance().getFileList()
							.values());
					sendThread = new FileSenderThread(mHandler,
							clientSocket, fileList);

					sendThread.start();

				} catch (IOException e) {

					// If accept fails, the error is only logged: no sender is started and no end
					// message is posted.
					e.printStackTrace();
				}

			}
		};

		clientWaitThread.start();

	}

	private void receive() {
		Log.i(TAG,"receive outsite ");
		serverWaitThread = new Thread() {
			@Override
			public void run() {
				// Keep retrying the connection until it succeeds or the wait is cancelled
				while (true) {
					Log.i(TAG,"onBack inside ");
					// Checked before each attempt, so a cancel takes effect at the next pass
					// through the loop.
					if (shouldStopWaitServer) {
						return;
					}
					try {
						clientSocket = new Socket(hostAddress, TCPPORT);
						receiveThread = new FileReceiverThread(mHandler, clientSocket);
						receiveThread.start();
						break;
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// A refused or failed connection is logged and retried at once, with no
						// pause between attempts.
						e.printStackTrace();
					}
				}
			}
		};

		serverWaitThread.start();
	}

	/**
	 * A value of 42 is shown as "42%".
	 */
	public void updateProgress(int progress) {
		mTextFileProgress.setText(Integer.toString(progress) + "%");
	}

	public void updateFileInfo(String filename, long size) {
		mTextFileName.setText(filename);
		mTextFileSize.setText(Utils.getFilesizeAsString(size));

	}

	/**
	 * Builds the text from the count and the mode, e.g. 3 files sent gives "Wohoo! You just sent 3
	 * files successfully !", and a failed receive of 1 gives "Error! You just received 1 file but
	 * there was a problem.Try again"; a count of 0 reads "0 file".
	 */
	public void showEndMessage(int count, boolean isCanceled) {

		AlertDialog.Builder alert = new AlertDialog.Builder(ProgressActivity.this)
				.setTitle(isCanceled ? "Error" : "Success");
		alert.setMessage(
				(isCanceled ? "Error! You just " : "Wohoo! You just ")
						+ (isReceive ? "received " : "sent ")
						+ count
						+ (count > 1 ? " files" : " file")
						+ (isCanceled ? "" : " successfully")
						+ (isCanceled ? " but "
								+ (isReceive ? "there was" : "there was")
								+ " a problem.Try again" : " !"))
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ProgressActivity.this.finish();
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

		// After the dialog is shown, a media scanner connection is opened; the client keeps a
		// reference to the scanner so it can use it once connected.
		MyMediaScannerConnectionClient scannerClient = new MyMediaScannerConnectionClient();

		MediaScannerConnection scanner = new MediaScannerConnection(this,
				scannerClient);
		scannerClient.setScanner(scanner);
		
		scanner.connect();
	}
	


	public void updateCurrentSize(long size) {
		mTextCurrentSize.setText(Utils.getFilesizeAsString(size));
	}

	public void updateCurrentCount(int count) {
		mTextCurrentCount.setText(Integer.toString(count));
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; messages that arrive after it is collected are dropped.
	 */
	public static class MyHandler extends Handler {
		private final WeakReference<ProgressActivity> currentActivity;

		public MyHandler(ProgressActivity activity) {
			currentActivity = new WeakReference<ProgressActivity>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			ProgressActivity activity = currentActivity.get();
			if (activity != null) {
				Bundle msgBundle = message.getData();
				// Each message names its kind under "type"; other keys depend on that kind, and
				// unknown kinds are ignored.
				String type = msgBundle.getString("type");
				if (type.equals("FileInfo")) {
					activity.updateFileInfo(msgBundle.getString("fileName"),
							msgBundle.getLong("fileSize"));
				} else if (type.equals("CurrentCount")) {
					activity.updateCurrentCount(msgBundle.getInt("currentCount"));
				} else if (type.equals("CurrentSize")) {
					activity.updateCurrentSize(msgBundle.getLong("currentSize"));
				} else if (type.equals("Progress")) {
					activity.updateProgress(msgBundle.getInt("progress"));
				} else if (type.equals("End")) {
					activity.showEndMessage(msgBundle.getInt("count"),
							msgBundle.getBoolean("isCanceled"));
				}
				
			}
		}

	}

}
