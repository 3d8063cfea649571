/*
 * Shows one power button that sends a power command through CommunicationManager and then holds
 * the screen behind a modal progress dialog until it is dismissed. touch_flag, mProgress and
 * mTimer are shared by the click handler, killProgressDlg and the timer task. A tap sets the flag
 * and opens the dialog. Either killProgressDlg or the ten-second timer then dismisses the dialog
 * and clears the flag. While alive, the activity registers itself in Comm.power_scr, so code
 * holding that reference can call PowerRes or killProgressDlg.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class PowerScreen extends BaseActivity {
	ImageButton pwrbtn;
	Dialog mProgress;
	private Timer mTimer;
	private TimerTask mTaskTimer;
	/**
	 * Stays true from a tap until the dialog is dismissed, so a second tap while waiting sends no
	 * second power command.
	 */
	Boolean touch_flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_screen);
		Comm.getInstance().power_scr = this;
		pwrbtn = (ImageButton) findViewById(R.id.power_button);
		
		pwrbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				if(touch_flag == false)	{
					touch_flag = true;
					CommunicationManager.getInstance(PowerScreen.this).power_onoff(1);
					showProgressDlg();
				}
			}
		});
	}
	
	
	// Back navigation is blocked on this screen
	@Override
	public void onBackPressed() {
	}

	
	public void CallVolPopup() {
        Intent pwA = new Intent(getApplicationContext(), waitAnimation.class);
        startActivity(pwA);	
	}

	public void PowerRes() {
        finish();
	}

	public void showProgressDlg() {
		mProgress = new Dialog(this, R.style.PrgDlg);
		// Because the dialog is not cancelable, back presses and outside touches cannot close it;
		// only killProgressDlg or the timer can.
		mProgress.setCancelable(false);
		mProgress.addContentView( new ProgressBar(this), new ActionBar.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		SetTimer();
	}

	public void killProgressDlg() {
		if (mProgress != null) {
			// mTimer is always set whenever mProgress is, because showProgressDlg creates both
			// together. Cancelling the timer stops the pending timeout from dismissing the dialog
			// a second time.
			mTimer.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
	}

	// Dismisses the progress dialog after 10 seconds if no response arrives
	public void SetTimer() {
		mTaskTimer = new TimerTask() {
									@Override
									public void run() {
										// A TimerTask runs on the Timer's background thread, so
										// the dismissal is posted to the main looper, where dialog
										// work has to happen.
										Handler mHandler = new Handler( Looper.getMainLooper() );
										mHandler.post( new Runnable() {
											public void run() {												
												if (mProgress != null) {
													mProgress.dismiss();
													touch_flag = false;
												}
											}
										});
									}
		};

		mTimer = new Timer();
		mTimer.schedule(mTaskTimer, 10000L);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		killProgressDlg();
		// Clearing the shared reference stops Comm from pointing at a destroyed screen.
		Comm.getInstance().power_scr = null;
	}
}
