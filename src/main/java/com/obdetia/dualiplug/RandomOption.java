/*
 * Popup that lets the user pick a shuffle mode for whichever player screen is currently registered
 * in Comm. Its labels depend on that screen: music_scr gets Off/Folder/All and ipod_scr gets
 * Off/Album/All. If both screens are set, music_scr's labels are shown. Each option writes its
 * label to the caller's option_btn_2, passes a mode index to RandomPlay, and then closes the
 * popup.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

public class RandomOption extends BaseActivity {
	Button option1btn, option2btn, option3btn, cancelButton;
	/**
	 * All three option handlers share this flag. The first tap sets it and nothing here clears it,
	 * so rapid taps before the popup closes make at most one RandomPlay call per registered
	 * screen.
	 */
	Boolean touch_flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_screen);
		Comm.getInstance().rnd_optscr = this;
		option1btn = (Button) findViewById(R.id.popup_button_option1);
		option2btn = (Button) findViewById(R.id.popup_button_option2);
		option3btn = (Button) findViewById(R.id.popup_button_option3);
		cancelButton = (Button) findViewById(R.id.popup_button_cancel);

		if (Comm.getInstance().music_scr != null) {
			option1btn.setText("Random Off");
			option2btn.setText("Random Folder");
			option3btn.setText("Random All");
		} else if (Comm.getInstance().ipod_scr != null) {
			option1btn.setText("Random Off");
			option2btn.setText("Random Album");
			option3btn.setText("Random All");
		}

		option1btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_flag == false) {
					touch_flag = true;
					// The two screens are checked independently, so if both are registered, each
					// one receives the mode. Index 0 pairs with the Off label, 1 with Folder or
					// Album, and 2 with All.
					if (Comm.getInstance().music_scr != null) {
						Comm.getInstance().music_scr.option_btn_2.setText("Random Off");
						Comm.getInstance().music_scr.RandomPlay(0);
					}
					if (Comm.getInstance().ipod_scr != null) {
						Comm.getInstance().ipod_scr.option_btn_2.setText("Random Off");
						Comm.getInstance().ipod_scr.RandomPlay(0);
					}
					onBackPressed();
				}
			}
		});
		option2btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_flag == false) {
					touch_flag = true;
					if (Comm.getInstance().music_scr != null) {
						Comm.getInstance().music_scr.option_btn_2.setText("Random Folder");
						Comm.getInstance().music_scr.RandomPlay(1);
					}
					if (Comm.getInstance().ipod_scr != null) {
						Comm.getInstance().ipod_scr.option_btn_2.setText("Random Album");
						Comm.getInstance().ipod_scr.RandomPlay(1);
					}
					onBackPressed();
				}
			}
		});
		option3btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touch_flag == false) {
					touch_flag = true;
					if (Comm.getInstance().music_scr != null) {
						Comm.getInstance().music_scr.option_btn_2.setText("Random All");
						Comm.getInstance().music_scr.RandomPlay(2);
					}
					if (Comm.getInstance().ipod_scr != null) {
						Comm.getInstance().ipod_scr.option_btn_2.setText("Random All");
						Comm.getInstance().ipod_scr.RandomPlay(2);
					}
					onBackPressed();
				}
			}
		});
		// Cancel leaves touch_flag alone and calls no RandomPlay; it only closes the popup.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				onBackPressed();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing clears touch_flag on each registered screen, btMode included, so those screens'
		// own tap guards are released once the popup is gone.
		if (Comm.getInstance().ipod_scr != null) {
			Comm.getInstance().ipod_scr.touch_flag = false;
		}
		if (Comm.getInstance().btMode != null) {
			Comm.getInstance().btMode.touch_flag = false;
		}
		if (Comm.getInstance().music_scr != null) {
			Comm.getInstance().music_scr.touch_flag = false;
		}
	}	
}
