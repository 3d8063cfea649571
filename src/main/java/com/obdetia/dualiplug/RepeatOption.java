/*
 * Popup for choosing a repeat mode on the registered music_scr or ipod_scr. It writes the chosen
 * label to that screen's option_btn_1 and calls its RepeatPlay with a mode index before closing.
 * The music_scr case offers Track/Folder/All. The ipod_scr case hides option 1 and offers only
 * Song/All.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

public class RepeatOption extends BaseActivity {
	Button option1btn, option2btn, option3btn, cancelButton;
	/**
	 * All three option handlers share this flag. The first tap sets it, so any later taps before
	 * the popup closes do nothing.
	 */
	Boolean touch_flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_screen);
		Comm.getInstance().rpt_optscr = this;
		option1btn = (Button) findViewById(R.id.popup_button_option1);
		option2btn = (Button) findViewById(R.id.popup_button_option2);
		option3btn = (Button) findViewById(R.id.popup_button_option3);
		cancelButton = (Button) findViewById(R.id.popup_button_cancel);

		// Option 1 is set visible before the branch because only the ipod_scr case hides it.
		option1btn.setVisibility(View.VISIBLE);
		if (Comm.getInstance().music_scr != null) {
			option1btn.setText("Repeat Track");
			option2btn.setText("Repeat Folder");
			option3btn.setText("Repeat All");
		} else if (Comm.getInstance().ipod_scr != null) {
			option1btn.setVisibility(View.INVISIBLE);
			option2btn.setText("Repeat Song");
			option3btn.setText("Repeat All");
		}
		option1btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only music_scr reacts here, since for ipod_scr this button is invisible.
				if (touch_flag == false) {
					touch_flag = true;
					if (Comm.getInstance().music_scr != null) {
						Comm.getInstance().music_scr.option_btn_1.setText("Repeat Track");
						Comm.getInstance().music_scr.RepeatPlay(0);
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
						Comm.getInstance().music_scr.option_btn_1.setText("Repeat Folder");
						Comm.getInstance().music_scr.RepeatPlay(1);
					}
					// The index follows the button's meaning, not its position. On ipod_scr,
					// Repeat Song sends 0, while the same button on music_scr sends 1 for Repeat
					// Folder.
					if (Comm.getInstance().ipod_scr != null) {
						Comm.getInstance().ipod_scr.option_btn_1.setText("Repeat Song");
						Comm.getInstance().ipod_scr.RepeatPlay(0);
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
						Comm.getInstance().music_scr.option_btn_1.setText("Repeat All");
						Comm.getInstance().music_scr.RepeatPlay(2);
					}
					if (Comm.getInstance().ipod_scr != null) {
						// Repeat All sends 2 to either screen.
						Comm.getInstance().ipod_scr.option_btn_1.setText("Repeat All");
						Comm.getInstance().ipod_scr.RepeatPlay(2);
					}
					onBackPressed();
				}
			}
		});
		// Cancel closes the popup without touching touch_flag or either caller.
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
		// On close, the callers' touch_flag is cleared so their buttons respond again.
		if (Comm.getInstance().ipod_scr != null) {
			Comm.getInstance().ipod_scr.touch_flag = false;
		}
		if (Comm.getInstance().music_scr != null) {
			Comm.getInstance().music_scr.touch_flag = false;
		}
	}
}
