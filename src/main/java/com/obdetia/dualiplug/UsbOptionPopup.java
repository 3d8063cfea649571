/*
 * Shows the shared popup layout relabelled with three media types, Audio, Video and Photo, plus a
 * cancel button.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class UsbOptionPopup extends BaseActivity {
	Button option1btn, option2btn, option3btn, cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_screen);
		option1btn = (Button) findViewById(R.id.popup_button_option1);
		option2btn = (Button) findViewById(R.id.popup_button_option2);
		option3btn = (Button) findViewById(R.id.popup_button_option3);
		cancelButton = (Button) findViewById(R.id.popup_button_cancel);
	
		option1btn.setText("Audio");
		option2btn.setText("Video");
		option3btn.setText("Photo");
	
		// Every button, the options and cancel alike, only closes the popup via onBackPressed; no
		// choice is sent to another screen or stored.
		option1btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				onBackPressed();
				}
			});		
		option2btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				onBackPressed();
				}
			});				
		option3btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				onBackPressed();
				}
			});				
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				onBackPressed();
				}
			});				
	}	
}
