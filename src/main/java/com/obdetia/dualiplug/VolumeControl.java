/*
 * Shows a volume screen where the user steps, drags or mutes the unit's volume, sending each
 * change through CommunicationManager and keeping the level in the shared Comm singleton. Each
 * action passes the touch_flag gate, which is set when a request is sent and cleared only by
 * killProgressDlg, so one request is pending at a time behind a modal progress dialog. Two timers
 * close the screen: SetTimer after 5 seconds without input, SetTimer2 10 seconds after a progress
 * dialog appears. Start asks for the current volume on creation, and setVol_ctrl and setMute_ctrl
 * redraw the controls from Comm.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class VolumeControl extends BaseActivity {
	
	/**
	 * mTaskTimer and mTimer form the inactivity close timer that SetTimer replaces on each input;
	 * mTaskTimer2 and mTimer2 form the progress-dialog timeout.
	 */
	private TimerTask mTaskTimer;
	private Timer mTimer;
	private TimerTask mTaskTimer2;
	private Timer mTimer2;
	/**
	 * Input gate, true from the moment a volume or mute request is sent until killProgressDlg
	 * runs, so taps, long presses and drag ends in between are ignored; being a Boolean, the ==
	 * false tests unbox it.
	 */
	public Boolean touch_flag = false;
	
	Button vol_cancel;
	Button vol_count;
	
	SeekBar vol_ctrl;
	
	ImageButton vol_up;
	ImageButton vol_down;
	
	/**
	 * Modal spinner shown while a request is pending; each showProgressDlg call replaces this
	 * reference with a new dialog.
	 */
	Dialog mProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   setContentView(R.layout.volume_screen);
	   
	   // Publishes this screen in the Comm singleton; onDestroy sets it back to null.
	   Comm.getInstance().vol_scr = this;
	   vol_cancel = (Button)findViewById(R.id.volcancel);
	   vol_ctrl = (SeekBar)findViewById(R.id.VolumnSeekBar);
	   vol_down = (ImageButton)findViewById(R.id.volume_button_down);
	   vol_up = (ImageButton)findViewById(R.id.volume_button_up);
	   vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
	   vol_count = (Button)findViewById(R.id.volcnt);
	   vol_ctrl.setThumbOffset(4);
	   
	   // The down button shows the mute icon when the level is 0 or mute is on, else the down
	   // icon; setVol_ctrl repeats the same test.
	   if( (Comm.getInstance().Volume_Value != 0) && !Comm.getInstance().Volume_Mute)
	   {
	   	vol_down.setBackgroundResource(R.drawable.volumn_down1);	
	   }else {
	   	vol_down.setBackgroundResource(R.drawable.volumn_mute1);	
	   }
	   
	   vol_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissing the dialog first also stops its 10 second timeout and clears
				// touch_flag before the activity finishes.
				killProgressDlg();
				finish();
			}
		});
	   
	   vol_down.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (touch_flag == false) {
					touch_flag = true;
					// Example: at 0 a tap gives -1, which is clamped back to 0 and still sent.
					Comm.getInstance().Volume_Value--;
					
					if( Comm.getInstance().Volume_Value < 0)
					{
						Comm.getInstance().Volume_Value = 0;
					}
					
					String volume_str = String.format("%d",Comm.getInstance().Volume_Value);
					vol_count.setText(volume_str);
					// When the value changes, setProgress also fires onProgressChanged below,
					// which redraws the icon and restarts the close timer.
					vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
					mTimer.cancel();
					SetTimer();	
					// Sends the clamped level, then the dialog blocks input until killProgressDlg
					// clears touch_flag or the 10 second timeout closes the screen.
					CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);
					showProgressDlg();
				}
			}
		});
	   
	   // Long press toggles mute
	   vol_down.setOnLongClickListener(new View.OnLongClickListener() {
		   public boolean onLongClick(View v) {
				if (touch_flag == false) {
					touch_flag = true;
					mTimer.cancel();
					SetTimer();
					// Only the local flag is flipped here so setMute_ctrl can redraw the icon; the
					// mute request itself carries no value.
					if (!Comm.getInstance().Volume_Mute) {
						Comm.getInstance().Volume_Mute = true;
					} else {
						Comm.getInstance().Volume_Mute = false;
					}
				
					CommunicationManager.getInstance(VolumeControl.this).mute();
					showProgressDlg();
				}
				// Returning true consumes the long press, so the plain click handler does not also
				// step the volume down.
				return true;
		   }
		});
		
	   vol_up.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (touch_flag == false) {
					touch_flag = true;
					// Example: with Volume_Max 30 and the level at 30, this gives 31, which is
					// clamped to 30 and sent again.
					Comm.getInstance().Volume_Value++;
					
					// Keeps the volume from going above the unit's Volume_Max.
					if( Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max) {
						Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
					}
					String volume_str = String.format("%d",Comm.getInstance().Volume_Value);
					vol_count.setText(volume_str);
					vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
					mTimer.cancel();
					SetTimer();						
					CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value);
					showProgressDlg();
				}
			}
		});
		
	   vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		   				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		   					// Progress 0 shows the mute icon and any higher value the down icon,
		   					// without looking at Volume_Mute.
		   					if(progress < 1) {
		   						vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		   					} else {
		   						vol_down.setBackgroundResource(R.drawable.volumn_down1);
		   					}
		   					mTimer.cancel();
		   					SetTimer();
		   					
		   					// Every change, from a drag or from setProgress, writes straight into
		   					// Volume_Value, so the shared level follows the thumb while it moves,
		   					// but nothing is sent yet.
		   					Comm.getInstance().Volume_Value = progress;
		   					String volume_str = String.format("%d", Comm.getInstance().Volume_Value);
		   					vol_count.setText(volume_str);
		   				}
		   				
		   				public void onStartTrackingTouch(SeekBar seekBar) {
		   				}
		   				
		   				public void onStopTrackingTouch(SeekBar seekBar) {
		   					// The level is sent once, when the finger lifts, and only if no other
		   					// request is pending.
		   					if(touch_flag == false) {
		   						touch_flag = true;
		   						mTimer.cancel();
		   						SetTimer();
		   						CommunicationManager.getInstance(VolumeControl.this).set_Volume((byte)0x00, Comm.getInstance().Volume_Value); 
		   						showProgressDlg();
		   					}
		   				}
   }); // end of seekBar onSeekBarChangeListener() 
	   Start();
	}
	
	/**
	 * Requests the unit's current volume and blocks input behind the dialog until killProgressDlg
	 * runs or the 10 second timeout closes the screen.
	 */
	public void Start()
	{
		CommunicationManager.getInstance(VolumeControl.this).main_volume_info_req();
		showProgressDlg();
	}
	
	public void showProgressDlg()
	{
		// A new dialog is built on each call and cannot be cancelled by the back key, so only
		// killProgressDlg or the timeout removes it.
		mProgress = new Dialog(this,R.style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress.addContentView(new ProgressBar(this),new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer2();
	}
	
	/**
	 * Ends a pending request by stopping the timeout, hiding the spinner and reopening the input
	 * gate; before any dialog has been shown it does nothing and leaves touch_flag as it is.
	 */
	public void killProgressDlg()
	{
		if(mProgress != null)
		{
			mTimer2.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
	}
	
	/**
	 * Redraws the label, bar range, bar position and down icon from Comm, and restarts the 5
	 * second close timer so the screen stays open after a refresh.
	 */
	public void setVol_ctrl()
	{	
		 SetTimer();
		 String volume_str = String.format("%d", Comm.getInstance().Volume_Value);
		 vol_count.setText(volume_str);
		 // The max is set before the progress, so the new value is not clamped to the previous
		 // max. A new maximum reports the bar's old progress to the listener, which stores it in
		 // Volume_Value, so the reported level is kept first.
		 int vol = Comm.getInstance().Volume_Value;
		 vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		 vol_ctrl.setProgress(vol);
		 
		 if( (Comm.getInstance().Volume_Value != 0) && !Comm.getInstance().Volume_Mute)
		   {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		   } else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);	
		   }
	}
	
	/**
	 * Picks the down icon only when mute is off and the level is non-zero; every other case shows
	 * the mute icon.
	 */
	public void setMute_ctrl()
	{
		if (!Comm.getInstance().Volume_Mute) {
			if (Comm.getInstance().Volume_Value != 0) {
				vol_down.setBackgroundResource(R.drawable.volumn_down1);
			} else {
				vol_down.setBackgroundResource(R.drawable.volumn_mute1);
			}
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}
	
	/**
	 * Timer runs its task on a background thread, so the dismiss and finish are posted to the main
	 * looper, where views may be touched.
	 */
	public void SetTimer2() {
		mTaskTimer2	= new TimerTask() {
			@Override
			public void run() {
				 new Handler(Looper.getMainLooper()).post(new Runnable() {
                     @Override
                     public void run() {
                    	 mProgress.dismiss();
                    	 finish();
                     }
                 });
			}
		};
		mTimer2 = new Timer();
		mTimer2.schedule(mTaskTimer2, 10000);
	}
	
	/**
	 * Five seconds after the latest call, closes the dialog and the screen on the main thread.
	 */
	public void SetTimer(){
		mTaskTimer = new TimerTask() {
			@Override
			public void run() {
			     new Handler(Looper.getMainLooper()).post(new Runnable() {
			         @Override
			         public void run() {
			        	 killProgressDlg();
						 finish();
			         }
			     });
			}
		}; // end of mTaskTimer()
		// A new close timer replaces the one before it, so only the latest input counts.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(mTaskTimer, 5000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// killProgressDlg stops the dialog timeout when a dialog exists, and the close timer is
		// cancelled next, so no pending task finishes this activity after destruction.
		killProgressDlg();
		if (mTimer != null)
			mTimer.cancel();
		
	    Comm.getInstance().vol_scr = null;
	    
	    // Clears the touch_flag of each other screen Comm currently holds, skipping null entries,
	    // so those screens accept input again once this one closes.
	    if(Comm.getInstance().pop_RadioChannel != null){
	    	Comm.getInstance().pop_RadioChannel.touch_flag = false;
	    }
		if (Comm.getInstance().btMode != null) {
			Comm.getInstance().btMode.touch_flag = false;
		}
		if (Comm.getInstance().ipod_scr != null) {
			Comm.getInstance().ipod_scr.touch_flag = false;
		}
		if (Comm.getInstance().music_scr != null) {
			Comm.getInstance().music_scr.touch_flag = false;
		}
		if (Comm.getInstance().aux_scr != null) {
			Comm.getInstance().aux_scr.touch_flag = false;
		}
	}
 	
}
