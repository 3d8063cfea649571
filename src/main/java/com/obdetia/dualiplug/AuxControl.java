/*
 * Runs the auxiliary input screen: a volume bar and step buttons that mirror and send the shared
 * volume kept in Comm, plus buttons that open the power and speaker popups and the camera view.
 * The level lives in Comm.Volume_Value. The buttons change it and move the bar, and the bar's
 * listener writes the position back and picks the down-button icon. The activity registers itself
 * as Comm.aux_scr, and setVol_ctrl and setMute_ctrl redraw the controls from Comm state. On
 * destroy it clears that registration and the aux mode flag and calls modeChange.
 */
package com.obdetia.dualiplug;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class AuxControl extends BaseActivity  {
	SeekBar vol_ctrl;
	ImageButton vol_down, vol_up;
	private Timer mTimer;
	/**
	 * Set to true when the power or speaker popup is started; while true, the camera, power and
	 * speaker buttons ignore taps.
	 */
	public Boolean touch_flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aux_screen);
		Comm.getInstance().aux_scr = this;
		
		ImageButton ctrl_play = (ImageButton)findViewById(R.id.control_play);
		ImageButton ctrl_prev = (ImageButton)findViewById(R.id.control_prev_button);
		ImageButton ctrl_next = (ImageButton)findViewById(R.id.control_next_button);
		ImageButton back_btn = (ImageButton)findViewById(R.id.home_button);
		ImageButton pwr_btn = (ImageButton)findViewById(R.id.control_power_button);
		ImageButton speaker_btn = (ImageButton)findViewById(R.id.control_speaker);
		ImageButton btn_camera = (ImageButton)findViewById(R.id.camera_button);
		
		// For this model number the camera button is hidden, though its listener is still attached
		// below.
		if(Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")) {
			btn_camera.setVisibility(View.INVISIBLE);
		}
		
		vol_ctrl = (SeekBar) findViewById(R.id.VolumnSeekBar);
		vol_down = (ImageButton)findViewById(R.id.volume_button_down);
	    vol_up = (ImageButton)findViewById(R.id.volume_button_up);
		
	    vol_ctrl.setThumbOffset(2);
	    vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
		// The down button shows the mute icon when the level is zero or mute is on, e.g. level 5
		// with mute off shows the plain down icon.
		if((Comm.getInstance().Volume_Value != 0) && !Comm.getInstance().Volume_Mute) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	    
		vol_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps down by one and clamps at zero, so a press at 0 leaves 0; a moved bar then
				// runs onProgressChanged, which stores the position back.
				Comm.getInstance().Volume_Value--;
				
				if (Comm.getInstance().Volume_Value < 0)
					Comm.getInstance().Volume_Value = 0;
				
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte)0,Comm.getInstance().Volume_Value);
			}
		});
		
		vol_down.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Toggles the stored mute flag and sends the mute request; the icon is not changed
				// here, and setMute_ctrl redraws it from the flags.
				if(!Comm.getInstance().Volume_Mute)
					Comm.getInstance().Volume_Mute = true;
				else
				 	Comm.getInstance().Volume_Mute = false;
				
				CommunicationManager.getInstance(AuxControl.this).mute();
				return true;
			}
		});
		
		vol_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Comm.getInstance().Volume_Value++;
				
				// Upper clamp is the unit's Volume_Max, as for the bar in setVol_ctrl.
				if (Comm.getInstance().Volume_Value > Comm.getInstance().Volume_Max)
					Comm.getInstance().Volume_Value = Comm.getInstance().Volume_Max;
				
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte)0,Comm.getInstance().Volume_Value);
			}
		});
		
		vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The level is sent only when the drag ends, because onProgressChanged just
				// records each position, so a drag produces a single request.
				CommunicationManager.getInstance(AuxControl.this).set_Volume((byte)0,Comm.getInstance().Volume_Value);				
			}		
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A position of 0 shows the mute icon, and any higher one shows the plain down
				// icon.
				if(progress < 1){
					 vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				}else{
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
				}
				Comm.getInstance().Volume_Value = progress;
			}
		});	

		// Asks for the current volume; setVol_ctrl is what applies a reported level and maximum to
		// the bar.
		CommunicationManager.getInstance(this).main_volume_info_req();
		
		// Track controls are disabled in this mode, and none of the three gets a listener.
		ctrl_play.setEnabled(false);
		ctrl_next.setEnabled(false);
		ctrl_prev.setEnabled(false);
		
		/**
		 * 카메라 활성화
		 */
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
					CommunicationManager.getInstance(AuxControl.this).openCameraView();
				}
			}
		});
				
		/**
		 * Home Button 설정
		 */
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		pwr_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(touch_flag == false){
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
	}
	
	/**
	 * Finishes the activity held in Comm.wAni on the main thread ten seconds after the call,
	 * unless KillTimer cancels it first.
	 */
	public void SetTimer(){
		// 쓰레드 선언
	    TimerTask mTaskTimer = new TimerTask() {
		    @Override
		    public void run() {

		        //UI 변경 작업은 UI쓰레드에 전달하여 수행한다.
		        Handler mHandler = new Handler(Looper.getMainLooper());
		        mHandler.post(new Runnable() {
		            @Override
		            public void run() {   
		            	Comm.getInstance().wAni.finish();
		            }
		        });
		    }
	    };
		mTimer = new Timer();
		mTimer.schedule(mTaskTimer,10000);
	}
	
	public void KillTimer(){
		mTimer.cancel();
	}
	
	public void showAniScr(View v) {
        Intent pwA = new Intent(v.getContext(),waitAnimation.class);
        startActivity(pwA); 
	}
	
	public void display_volumectrl(){
        Intent ac = new Intent(this, VolumeControl.class);
        startActivity(ac);
	}
	
	/**
	 * Redraws only the down-button icon from the shared mute flag and level, using the same rule
	 * as onCreate.
	 */
	public void setMute_ctrl(){
		if((Comm.getInstance().Volume_Mute == false) && (Comm.getInstance().Volume_Value != 0) ) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}
	
	public void setVol_ctrl(){
		// A new maximum reports the bar's old progress to the listener, which stores it in
		// Volume_Value, so the reported level is kept first.
		int vol = Comm.getInstance().Volume_Value;
		vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		vol_ctrl.setProgress(vol);
		if((Comm.getInstance().Volume_Value != 0) && !Comm.getInstance().Volume_Mute) {
			vol_down.setBackgroundResource(R.drawable.volumn_down1);
		} else {
			vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Refreshes the main menu for the current mode, then drops this screen's registration and
		// the aux flag before calling modeChange with the arguments shown.
		Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
		Comm.getInstance().aux_scr = null;
		Comm.getInstance().NS_MODECHANGE_AUXIN = false;
		CommunicationManager.getInstance(this).modeChange(6, 0);
	}	
}
