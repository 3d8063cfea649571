/*
 * Shows the firmware version and model number held in the shared Comm singleton, plus a fixed app
 * version string, all in italic text. The activity registers itself in Comm.appInfo when created
 * and clears it when destroyed, so that reference is set only while the screen exists. A tap on
 * the home button goes back and refreshes the main menu, and a long press opens the camera view
 * instead.
 */
package com.obdetia.dualiplug;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

public class AboutApp extends BaseActivity{
	ImageButton about_home_btn;
	TextView f_ver, a_ver, model_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutapp);
		Comm.getInstance().appInfo = this;
		
		about_home_btn = (ImageButton)findViewById(R.id.About_home_button);
		about_home_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		about_home_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CommunicationManager.getInstance(AboutApp.this).openCameraView();
				return true;
			}
		});
		
		
		f_ver = (TextView)findViewById(R.id.firmversion);
		a_ver = (TextView)findViewById(R.id.appversion);
		model_no = (TextView)findViewById(R.id.ModelNo);
		
		f_ver.setTypeface(null, Typeface.ITALIC);
		a_ver.setTypeface(null, Typeface.ITALIC);
		model_no.setTypeface(null, Typeface.ITALIC);
		
    	f_ver.setText("F/W ver. : "+Comm.getInstance().NS_FIRMWARE_VER);
    	a_ver.setText("App ver. : 2.1.1 (44)");
    	model_no.setText("Model No. : "+ Comm.getInstance().NS_MODEL_NO);
	}

	@Override
	public void onBackPressed() {
        super.onBackPressed();
        
        // Refreshes the main screen's menu for the mode stored in Comm before this screen closes.
        Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
        finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Comm.getInstance().appInfo = null;
	}
}
