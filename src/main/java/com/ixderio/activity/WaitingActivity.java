/*
 * Waits for the other device over UDP: the isReceive extra picks the side, a receiver starting a
 * UdpClientThread and a sender a UdpServerThread, each given this activity. AppContext's waiting
 * flag is set for the activity's lifetime, and onDestroy stops whichever thread still reports
 * isWaiting.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.pelsanor.R;
import com.ixderio.app.AppContext;
import com.ixderio.service.UdpClientThread;
import com.ixderio.service.UdpServerThread;

public class WaitingActivity extends Activity {
	
	private UdpServerThread serverThread;
	private UdpClientThread clientThread;
	
	private boolean isReceive;
	private boolean createServerThread;
	
	public TextView textMessage;
	public TextView textNotification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppContext.getInstance().setWaiting(true);
		
		setContentView(R.layout.activity_waiting);
		
		isReceive = getIntent().getBooleanExtra("isReceive", false);
		// Always true as set here, so waitingReceiver always starts the server thread.
		createServerThread = true;
		textMessage = (TextView) findViewById(R.id.text_message);
		textNotification = (TextView) findViewById(R.id.text_notification);
		
		if(isReceive){
			textMessage.setText(getResources().getString(R.string.waiting_sender));
			waitingSender();
		}else{
			textMessage.setText(getResources().getString(R.string.waiting_receiver));
			waitingReceiver();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AppContext.getInstance().setWaiting(false);
		
		// For each thread still waiting the order is interrupt, then stopWaiting, then join, and
		// join blocks the main thread until that thread has returned.
		try{
			if((serverThread!=null)&&(serverThread.isWaiting)){
				serverThread.interrupt();
				serverThread.stopWaiting();
				serverThread.join();
			}
			if((clientThread!=null)&&(clientThread.isWaiting)){
				clientThread.interrupt();
				clientThread.stopWaiting();
				clientThread.join();
			}
		}catch(InterruptedException e){
			e.printStackTrace();
		}
	}
	
	private void waitingReceiver(){
		if(createServerThread){
			serverThread = new UdpServerThread(this);
			serverThread.start();
		}
	}
	
	public void waitingSender() {
		clientThread = new UdpClientThread(this);
        clientThread.start();
	}
}
