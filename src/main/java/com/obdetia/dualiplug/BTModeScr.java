/*
 * Runs the Bluetooth playback screen: volume controls that work as in the aux screen, play/pause,
 * next and previous buttons with long-press seeking, and the current track's title, artist and
 * album. Each playback request sets touch_flag and shows a spinner that cannot be cancelled. The
 * flag blocks further taps until killProgressDlg clears it or the five-second timer from SetTimer
 * closes the spinner and clears it. The activity registers itself as Comm.btMode, and its public
 * methods redraw the screen from Comm state. On destroy it closes any spinner, resets its shared
 * state and calls modeChange.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class BTModeScr extends BaseActivity  {

	SeekBar vol_ctrl;
	ImageButton vol_down, vol_up;
	public ImageButton control_play_btn,control_next_btn,control_prev_btn;
	TextView music_title, music_artist;
	
	/**
	 * Spinner shown while a playback request is pending; showProgressDlg sets it and then calls
	 * SetTimer, so whenever it is non-null mTimer is also set.
	 */
	Dialog mProgress;
	
	// timer 객체 선언

	private Timer mTimer;
	private TimerTask mTaskTimer;
	
	/**
	 * True while a playback request or popup is pending; each guarded handler checks it first, so
	 * a second tap during the wait is ignored.
	 */
	public Boolean touch_flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothscr);	
		Comm.getInstance().btMode = this;
		
		ImageButton back_btn = (ImageButton)findViewById(R.id.home_button);
		ImageButton pwr_btn = (ImageButton)findViewById(R.id.control_power_button);
		ImageButton speaker_btn = (ImageButton)findViewById(R.id.control_speaker);
		
		control_play_btn = (ImageButton)findViewById(R.id.control_play);
		control_next_btn = (ImageButton)findViewById(R.id.control_next_button);
		control_prev_btn = (ImageButton)findViewById(R.id.control_prev_button);
	
		music_title = (TextView)findViewById(R.id.song_name);
		music_artist = (TextView)findViewById(R.id.album_artist_name);

		vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
	    vol_up = (ImageButton)findViewById(R.id.volume_button_up);
		
	    vol_ctrl.setThumbOffset(2);
	    vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
		if((Comm.getInstance().Volume_Value != 0)&& !Comm.getInstance().Volume_Mute) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
		
		vol_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same clamp-and-send steps as in the aux screen: level 0 stays 0, and a bar move
				// feeds onProgressChanged.
				Comm.getInstance().Volume_Value--;
				
				if (Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;
				
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte)0,Comm.getInstance().Volume_Value);
			}
		});
		vol_down.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Toggles the mute flag and sends the request; setMute_ctrl redraws the icon.
				if(!Comm.getInstance().Volume_Mute)
					Comm.getInstance().Volume_Mute = true;
				else
				 	Comm.getInstance().Volume_Mute = false;
				
				CommunicationManager.getInstance(BTModeScr.this).mute();
				return true;
			}
		});
		vol_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comm.getInstance().Volume_Value++;
				
				if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max)
					Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
				
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte)0,Comm.getInstance().Volume_Value);
			}
		});
	
		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Sent once when the drag ends; onProgressChanged only records each position in
				// Volume_Value.
				CommunicationManager.getInstance(BTModeScr.this).set_Volume((byte)0,Comm.getInstance().Volume_Value);				
			}			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(progress < 1){
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				}else{
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
				}
				Comm.getInstance().Volume_Value = progress;
			}
		});	
		
		// Requests the current volume; setVol_ctrl is what applies a reported level and maximum to
		// the bar.
		CommunicationManager.getInstance(this).main_volume_info_req();
		
		/**
		 * 각 버튼 이벤트 
		 */
		control_play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
					touch_flag = true;
					// The play state is flipped locally at once: if the flag says playing, a pause
					// is sent and the play icon drawn, and otherwise the reverse; PlayPauseDraw
					// can later redraw the icon from the flag.
					if(Comm.getInstance().NS_Music_Play_Flag){
						CommunicationManager.getInstance(BTModeScr.this).media_pause_req();	//pause
						control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
						Comm.getInstance().NS_Music_Play_Flag = false;
					}
					else{
						CommunicationManager.getInstance(BTModeScr.this).media_play_req();		//play
						control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
						Comm.getInstance().NS_Music_Play_Flag = true;
					}
					// Shown after every request, so the screen stays blocked until killProgressDlg
					// runs or five seconds pass.
					showProgressDlg();
				}
			}
		});

		control_next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
					touch_flag = true;
					CommunicationManager.getInstance(BTModeScr.this).media_next_req();
					showProgressDlg();
				}
			}
		});
		
		control_next_btn.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				if(touch_flag == false){
					touch_flag = true;
					// Option 2 makes a long press on next send the fast-end request; any other
					// value, such as the 99 set in onDestroy, sends fast-forward.
					if(Comm.getInstance().NS_Play_FFREW_Option != 2)
						CommunicationManager.getInstance(BTModeScr.this).media_ff_req();
					else
						CommunicationManager.getInstance(BTModeScr.this).media_fastend_req();
					showProgressDlg();
				}
				return true;
			}
		});
		
		control_prev_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
					touch_flag = true;
					CommunicationManager.getInstance(BTModeScr.this).media_prev_req();
					showProgressDlg();
				}
			}
		});
		
		control_prev_btn.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				if(touch_flag == false){
					touch_flag = true;
					// Mirror of the next button: option 1 makes a long press send the fast-end
					// request, and any other value rewinds. With option 2, next sends fast-end
					// while prev still rewinds.
					if(Comm.getInstance().NS_Play_FFREW_Option != 1)
						CommunicationManager.getInstance(BTModeScr.this).media_rew_req();
					else
						CommunicationManager.getInstance(BTModeScr.this).media_fastend_req();
					showProgressDlg();
				}
				return true;
			}
		});
		
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();	
			}
		});
		
		// A long press opens the camera view without setting touch_flag, so no spinner or block
		// follows.
		back_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(touch_flag == false){
					CommunicationManager.getInstance(BTModeScr.this).openCameraView();
				}
				return true;
			}
		});
		
		pwr_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
					// The flag is set before the popup is started, so a second tap before it opens
					// starts no second copy.
					touch_flag = true;
					Intent pOptIntent = new Intent(v.getContext(),PowerOptionPopup.class);
					startActivity(pOptIntent);
				}
			}
		});
		
		speaker_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
					touch_flag = true;
					Intent spkIntent = new Intent(v.getContext(),SpeakerSet.class);
					startActivity(spkIntent);
				}
			}
		});
		
		/**
		 * 카메라 활성화
		 */
		ImageButton btn_camera = (ImageButton)findViewById(R.id.camera_button);
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
					CommunicationManager.getInstance(BTModeScr.this).openCameraView();
				}
			}
		});
		
		// Hidden for this model number, though the listener above stays attached.
		if(Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")) {
			btn_camera.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	public void ShowCurrentPlayInformation(){
		music_title.setText(Comm.getInstance().NS_Current_Media_Title);
		// Joins artist and album as "artist / album", e.g. "A" and "B" give "A / B"; String.format
		// prints a null field as null.
		String str = String.format("%s / %s", Comm.getInstance().NS_Current_Media_Artist,Comm.getInstance().NS_Current_Media_Album);
		music_artist.setText(str);
		
	}
	
	public void PlayPauseDraw(){
		
		// Draws the pause icon while the flag says music is playing, and the play icon otherwise.
		if(Comm.getInstance().NS_Music_Play_Flag){
			control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);		//pause
		}
		else{
			control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);			//play
		}
	}
	
	public void showProgressDlg() {
		mProgress = new Dialog(this, R.style.PrgDlg);
		// Not cancellable, so Back cannot close it; only killProgressDlg, the timer or onDestroy
		// dismiss it.
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this), new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		
		SetTimer();
	}

	/**
	 * Early path for a finished request: cancels the pending timer, closes the spinner and
	 * re-enables taps. Does nothing if no spinner was ever shown.
	 */
	public void killProgressDlg() {
		if (mProgress != null) {
			mTimer.cancel();	//등록한 타이머 삭제.
			mProgress.dismiss();
			touch_flag = false;		//터치가 되게
		}
	}
	
	/**
	 * Each call creates a fresh Timer and task, cancelling the Timer before it; the task runs once.
	 */
	public void SetTimer(){
		// 쓰레드 선언
	    mTaskTimer = new TimerTask() {
		    @Override
		    public void run() {

		        //UI 변경 작업은 UI쓰레드에 전달하여 수행한다.
		        Handler mHandler = new Handler(Looper.getMainLooper());
		        // Runs five seconds after SetTimer unless its Timer was cancelled first, closing
		        // the spinner and re-enabling taps.
		        mHandler.post(new Runnable() {
		            @Override
		            public void run() {   
		            	if(BTModeScr.this != null) {
		            		if(mProgress != null)
		            			mProgress.dismiss();
		            	}
		            	
		            	touch_flag = false;		//터치가 되게		 	
		            }
		        });
		    }
	    };
		if(mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(mTaskTimer,5000);
	}
	
	/**
	 * Redraws the down-button icon: mute when muted or at level 0, e.g. level 3 unmuted shows the
	 * plain down icon.
	 */
	public void setMute_ctrl(){
		if((Comm.getInstance().Volume_Mute == false) && (Comm.getInstance().Volume_Value != 0) ) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}
	
	/**
	 * Max is set before progress so the value is not clamped against the old max. A new max reports
	 * the bar's old progress to the listener, which stores it in Volume_Value, so the reported level
	 * is kept first.
	 */
	public void setVol_ctrl(){
		int vol = Comm.getInstance().Volume_Value;
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(vol);
		if((Comm.getInstance().Volume_Value != 0)&& !Comm.getInstance().Volume_Mute) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps an open spinner and its timer from outliving the activity.
		if(mProgress!=null){
			mTimer.cancel();
			mProgress.dismiss();
			mProgress = null;
		}
		// Clears the registration and mode flag and resets the seek option to 99, so both long
		// presses fall back to fast-forward and rewind, then calls modeChange with the arguments
		// shown.
		Comm.getInstance().btMode= null;
		Comm.getInstance().NS_MODECHANGE_BLUETOOTH = false;
		Comm.getInstance().NS_Play_FFREW_Option = 99;
		CommunicationManager.getInstance(this).modeChange(3, 0);
	}
}
