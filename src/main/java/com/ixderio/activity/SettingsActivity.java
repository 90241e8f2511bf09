/*
 * Lets the user edit the device name: the field is filled from the AppContext singleton, and the
 * save button writes the new name back there.
 */
package com.ixderio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelsanor.R;
import com.ixderio.app.AppContext;

public class SettingsActivity extends Activity {
	
	private EditText editDeviceName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		editDeviceName = (EditText) findViewById(R.id.edit_device_name);
		editDeviceName.setText(AppContext.getInstance().getDeviceName());
		
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String deviceName = editDeviceName.getText().toString();
				// An empty field is ignored and the screen stays open; only a non-empty name is
				// stored, and then the activity closes.
				if(!deviceName.isEmpty()){
					AppContext.getInstance().setDeviceName(deviceName);
					finish();
				}
			}
		});
	}
}
