/*
 * Shows and controls media playback on a connected unit, keeping its state in the shared Comm
 * singleton and sending requests through CommunicationManager. onCreate registers the screen in
 * Comm.ipod_scr, reads the stored volume and option values, and wires each control to a request.
 * The public methods redraw views from Comm's fields or run the on-screen clock. Most controls are
 * locked by touch_flag, which is set on a press and cleared when the progress dialog closes,
 * either through killProgressDlg or after five seconds. onDestroy undoes the registration, stops
 * both timers and sends a mode change.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class IPodScreen extends BaseActivity {
	TextView 	 	music_title;
	TextView 	 	music_artist;
	TextView 	 	music_playing_time;
	TextView 	 	music_rest_time;
	ImageButton		mlist_home_btn;
	Button       	music_file_count;
	public Button	option_btn_1;
	public Button	option_btn_2;
	public Button	option_btn_3;
	public Button	folder_tmp;
	public ImageButton control_play_btn;
	public ImageButton control_next_btn;
	public ImageButton control_prev_btn;
	ImageButton 	vol_up;
	ImageButton 	vol_down;
	ProgressBar    	musicPlayPercent;
	SeekBar 	 	vol_ctrl;
	Dialog 			mProgress;
	private TimerTask mPlayTimer;
	private TimerTask mTaskTimer;
	private Timer mTimer;
	private Timer mpTimer;
	ImageButton		power_btn;
	ImageButton		speaker_btn;
	/**
	 * One-press lock. Gated controls act only while it is false and set it to true. Only
	 * killProgressDlg and the timeout from SetTimer set it back to false, so a second press while
	 * a request is pending is ignored. The home long press and the camera button check it but
	 * never set it.
	 */
	Boolean touch_flag = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipod_screen);
        
        // Gives any code that holds Comm a reference to this screen. onDestroy clears it again.
        Comm.getInstance().ipod_scr = this;
         
        music_title = (TextView)findViewById(R.id.song_name);
        music_artist = (TextView)findViewById(R.id.album_artist_name);
        music_playing_time = (TextView)findViewById(R.id.playing_time);
        music_rest_time = (TextView)findViewById(R.id.remain_time);
        music_file_count = (Button)findViewById(R.id.file_count);
        
        mlist_home_btn = (ImageButton)findViewById(R.id.musiclist_home_button);
        
        speaker_btn = (ImageButton)findViewById(R.id.control_speaker);
        power_btn = (ImageButton)findViewById(R.id.control_power_button);
                
        control_play_btn = (ImageButton)findViewById(R.id.control_play);
        control_next_btn = (ImageButton)findViewById(R.id.control_next_button);
        control_prev_btn = (ImageButton)findViewById(R.id.control_prev_button);
        
        vol_ctrl 	 = (SeekBar)findViewById(R.id.VolumnSeekBar);
        vol_down = (ImageButton)findViewById(R.id.volume_button_down);
        vol_up = (ImageButton)findViewById(R.id.volume_button_up);
        
        vol_ctrl.setThumbOffset(2);
        // Starts from the stored level. The mute icon shows when the level is zero or Volume_Mute
        // is set, the same rule that setMute_ctrl and setVol_ctrl use.
        vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
        if(Comm.getInstance().Volume_Value!=0 && !Comm.getInstance().Volume_Mute)
        	vol_down.setBackgroundResource(R.drawable.volumn_down1);
        else
        	vol_down.setBackgroundResource(R.drawable.volumn_mute1);
        
        vol_down.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				// Clamped at zero, so a press at zero sends 0 again. For example, 1 goes to 0, and
				// the next press gives -1, which is clamped back to 0.
				Comm.getInstance().Volume_Value--;
				if(Comm.getInstance().Volume_Value<0)
					Comm.getInstance().Volume_Value=0;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(IPodScreen.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
        });
        
        vol_down.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				// Flips Volume_Mute locally and sends mute(). Returning true consumes the long
				// press, so the click listener does not also lower the volume.
				if(!Comm.getInstance().Volume_Mute)
					Comm.getInstance().Volume_Mute = true;
				else 
					Comm.getInstance().Volume_Mute = false;
				CommunicationManager.getInstance(IPodScreen.this).mute();
				return true;
			}
        });
        
        vol_up.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				Comm.getInstance().Volume_Value++;
				// The upper bound is the unit's Volume_Max, as for the bar in setVol_ctrl.
				if(Comm.getInstance().Volume_Value>Comm.getInstance().Volume_Max)
					Comm.getInstance().Volume_Value=Comm.getInstance().Volume_Max;
				vol_ctrl.setProgress(Comm.getInstance().Volume_Value);
				CommunicationManager.getInstance(IPodScreen.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}
        });
        
        vol_ctrl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				// This also runs when the buttons or setVol_ctrl call setProgress, so Volume_Value
				// follows the bar in every case. The icon here reflects only the level, not
				// Volume_Mute.
				if(progress<1)
					vol_down.setBackgroundResource(R.drawable.volumn_mute1);
				else
					vol_down.setBackgroundResource(R.drawable.volumn_down1);
				Comm.getInstance().Volume_Value = progress;
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				// The level is sent once, when the drag ends, not on every step. The buttons send
				// their own requests.
				CommunicationManager.getInstance(IPodScreen.this).set_Volume((byte)0, Comm.getInstance().Volume_Value);
			}        
        });
        // Asks the unit for its main volume once the bar's listener is in place.
        CommunicationManager.getInstance(this).main_volume_info_req();
        
        //PLAY
        control_play_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				// The icon and NS_Music_Play_Flag flip right away, before the unit answers: the
				// pause icon means playing. The progress dialog then holds the lock until it
				// closes.
				if(!touch_flag){
					touch_flag = true;
					if(Comm.getInstance().NS_Music_Play_Flag){
			        	 control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);
			        	 Comm.getInstance().NS_Music_Play_Flag = false;
			        }
			        else {
			        	 control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
			        	 Comm.getInstance().NS_Music_Play_Flag = true;
			        }
			  		 // options 1 and 2: a fast-forward/rewind is running, so the button ends it instead
			  		 if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2)
			        	 CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
			  		 else CommunicationManager.getInstance(IPodScreen.this).media_pause_req();
			  		 showProgressDlg();
				}
			}
		});
        
        //NEXT
        control_next_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				// Same pattern as play. A running fast-forward or rewind is ended instead of
				// skipping to the next track.
				if(!touch_flag){
					touch_flag = true;
				 	if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2)
				 		CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
				 	else CommunicationManager.getInstance(IPodScreen.this).media_next_req();
				 	showProgressDlg();
				}
			}
		});
        
        //FF
        control_next_btn.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				// Returning true keeps the short-press handler from also sending a next request
				// after the long press.
				if(!touch_flag){
					touch_flag = true;
					if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2)
						CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
					else CommunicationManager.getInstance(IPodScreen.this).media_ff_req();
					showProgressDlg();			
				}
				return true;
			}
		});
        
        //PREV
        control_prev_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				if(!touch_flag){
					touch_flag = true;
					if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2)
						CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
					else CommunicationManager.getInstance(IPodScreen.this).media_prev_req();
					showProgressDlg();
				}
			}
		});
        
        //REW
        control_prev_btn.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v){
				if(!touch_flag){
					touch_flag = true;
					if(Comm.getInstance().NS_Play_FFREW_Option == 1 || Comm.getInstance().NS_Play_FFREW_Option == 2)
						CommunicationManager.getInstance(IPodScreen.this).media_fastend_req();
				 	else CommunicationManager.getInstance(IPodScreen.this).media_rew_req();
				 	showProgressDlg();
				}
				return true;
			}
		});
        
        control_play_btn.setSelected(true);
        
        option_btn_1 = (Button)findViewById(R.id.option_button_1);
        option_btn_2 = (Button)findViewById(R.id.option_button_2);
        option_btn_3 = (Button)findViewById(R.id.option_button_3);
        option_btn_1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
			 	// Opens the repeat picker with the lock set. RepeatPlay and RandomPlay are the
			 	// methods that send repeat and random requests and show the progress dialog.
			 	if(!touch_flag){
			 		touch_flag = true;
			 		Intent rpt= new Intent(vv.getContext(), RepeatOption.class);
					startActivity(rpt);
			 	}
			}
		});
        option_btn_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				if(!touch_flag){
					touch_flag = true;
					Intent rad = new Intent(vv.getContext(), RandomOption.class);
					startActivity(rad);
				}
			}
		});
        option_btn_3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				if(!touch_flag){
					touch_flag = true;
					// Flips NS_MEDIA_INTRO and sends 1 when turning intro on, 0 when turning it
					// off. For example, with intro off, a press sets the flag to true and sends
					// pType 1. The button text is not changed here.
					int pType = 0;
					if(!Comm.getInstance().NS_MEDIA_INTRO){
						Comm.getInstance().NS_MEDIA_INTRO=true;
						pType = 1;
					}	
					else{
						Comm.getInstance().NS_MEDIA_INTRO=false;
						pType = 0;				
					}
					CommunicationManager.getInstance(IPodScreen.this).media_intro_req(2, pType);
					showProgressDlg();
				}
			}
		});
        
        musicPlayPercent=(ProgressBar) findViewById(R.id.media_progressBar);
        
        mlist_home_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				 // Goes back through onBackPressed, so the main screen's menu is refreshed.
				 onBackPressed();
			}
        });
        
        mlist_home_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v){
				// Checks the lock without setting it, so repeated long presses can each request
				// the camera view.
				if(!touch_flag){
					CommunicationManager.getInstance(IPodScreen.this).openCameraView();
				}
				return true;
			}
        });
        
        speaker_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				Intent spkIntent = new Intent(vv.getContext(), SpeakerSet.class);
				startActivity(spkIntent);
			}
        });
        
        power_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View vv){
				Intent pOptIntent = new Intent(vv.getContext(), PowerOptionPopup.class);
				startActivity(pOptIntent);
			}
        });
        
        ImageButton btn_camera = (ImageButton) findViewById(R.id.camera_button);
        btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				if(!touch_flag){
					CommunicationManager.getInstance(IPodScreen.this).openCameraView();
				}
			}
        });
        // Hides the camera button for one model number. INVISIBLE keeps its space in the layout.
        // Because equals is called on NS_MODEL_NO, the field must be non-null here.
        if(Comm.getInstance().NS_MODEL_NO.equals("AXV5000SR")){
        	btn_camera.setVisibility(View.INVISIBLE);
        }
        
        DisplayOptionInfo();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		// Refreshes the main activity's menu for the current mode, which requires
		// Comm.mainActivity to be set.
		Comm.getInstance().mainActivity.ReloadMenuStatus(Comm.getInstance().NS_Current_Mode);
		finish();
	}
	
	 public void DisplayOptionInfo(){
		 // Only values 0 and 2 relabel the repeat button. Any other value leaves the text it
		 // already had, which is the layout's text on the first call.
		 switch(Comm.getInstance().NS_Media_Repeat_Option){
		 case 0: option_btn_1.setText("Repeat Song"); break;
		 case 2: option_btn_1.setText("Repeat All");  break;
		 }
		 
		 switch(Comm.getInstance().NS_Media_Random_Option){
		 case 0: option_btn_2.setText("Random Off");   break;
		 case 1: option_btn_2.setText("Random Album"); break;
		 case 2: option_btn_2.setText("Random All");   break;
		 }
		 
		 // Also resets NS_MEDIA_INTRO from the reported option, so the next intro press starts
		 // from the unit's state. Values other than 0 and 1 leave both the flag and the label
		 // unchanged.
		 switch(Comm.getInstance().NS_Media_Intro_Option){
		 case 0: 
			 Comm.getInstance().NS_MEDIA_INTRO=false;
			 option_btn_3.setText("Intro Off");  break;
		 case 1: 
			 Comm.getInstance().NS_MEDIA_INTRO=true; 		 
			 option_btn_3.setText("Intro All");  break;
		 }
	 }
	 
	 public void setMute_ctrl(){
		 if(Comm.getInstance().Volume_Mute || Comm.getInstance().Volume_Value==0)
			 vol_down.setBackgroundResource(R.drawable.volumn_mute1);
		 else
			 vol_down.setBackgroundResource(R.drawable.volumn_down1);
	}
	 
	 public void setVol_ctrl(){
		 // The maximum is set before the progress, so a level above the old maximum is not
		 // clamped. A new maximum reports the bar's old progress to the listener, which stores it
		 // in Volume_Value, so the reported level is kept first.
		 int vol = Comm.getInstance().Volume_Value;
		 vol_ctrl.setMax(Comm.getInstance().Volume_Max);
		 vol_ctrl.setProgress(vol);
		 if(Comm.getInstance().Volume_Value!=0 && !Comm.getInstance().Volume_Mute)
	        	vol_down.setBackgroundResource(R.drawable.volumn_down1);
	        else
	        	vol_down.setBackgroundResource(R.drawable.volumn_mute1);
	}
	 
	 public void PlayPauseDraw(){
		 // Redraws the play button from NS_Music_Play_Flag: the pause icon while playing, the play
		 // icon otherwise.
		 if (Comm.getInstance().NS_Music_Play_Flag )
				control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal); 		
		 else  control_play_btn.setBackgroundResource(R.drawable.control_icon_play_normal);	
	 }
	 
	 /**
	  * A nonzero random type relabels the intro button to "Intro Off" without changing
	  * NS_MEDIA_INTRO.
	  */
	 public void RandomPlay(int type)	{
		 CommunicationManager.getInstance(this).media_random_req(1, type);	
		 
		 if(type!=0) option_btn_3.setText("Intro Off");	
		 showProgressDlg();		
	} 
	 
	public void RepeatPlay(int type){
		CommunicationManager.getInstance(this).media_repeat_req(0,type);	
		showProgressDlg();
	}
	
		 
	public void ShowCurrentPlayInformation()
	{	
		music_title.setText(Comm.getInstance().NS_Current_Media_Title);
		
		// Builds labels such as "Artist / Album" and "3/12". The %d format needs integer fields,
		// and String.format throws IllegalFormatConversionException for other types.
		String str = String.format("%s / %s", Comm.getInstance().NS_Current_Media_Artist, Comm.getInstance().NS_Current_Media_Album);
		music_artist.setText(str);
		music_playing_time.setText(Comm.getInstance().NS_Current_PlayTime);
		music_rest_time.setText(Comm.getInstance().NS_Rest_PlayTime);
		str = String.format("%d/%d", Comm.getInstance().NS_Current_PlayingFileIndex, Comm.getInstance().NS_Current_Total_Music_Count);
		music_file_count.setText(str);
			
	}
	
	/**
	 * Each call builds a new non-cancelable dialog and, through SetTimer, a new five-second timer.
	 * Both replace the fields, so killProgressDlg reaches only the latest dialog and timer.
	 */
	public void showProgressDlg(){
		mProgress = new Dialog(this,	R.style.PrgDlg);
		mProgress.setCancelable(false);
		mProgress.addContentView(new ProgressBar(this),	new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,	ActionBar.LayoutParams.WRAP_CONTENT));
		mProgress.show();
		SetTimer();
	}
	
	/**
	 * Early close, when the response comes before the timeout. Cancelling mTimer stops the pending
	 * task from dismissing again later. mTimer is always set whenever showProgressDlg has set
	 * mProgress.
	 */
	public void killProgressDlg(){
		if (mProgress != null) {
			mTimer.cancel();
			mProgress.dismiss();
			touch_flag = false;
		}
    }
	
	/**
	 * Fallback release. One-shot task: if nothing calls killProgressDlg within 5000 ms, the dialog
	 * closes and the lock clears. The work is posted to the main looper because Timer runs on its
	 * own thread and views must be changed on the UI thread.
	 */
	public void SetTimer(){
		
		mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    		mProgress.dismiss();
    						touch_flag = false;
                    }
                });
            }
		};
		mTimer = new Timer();
		mTimer.schedule(mTaskTimer, 5000);
		
	} 
	
	/**
	 * Runs every 1000 ms after an initial 1000 ms delay and posts each tick to the main thread.
	 * Each tick advances the elapsed seconds until they equal the total, counts the remaining
	 * seconds down to zero and prints both as HH:MM:SS. For example, 3725 s prints as 01:02:05.
	 */
	public void PlayTimer(){
		mPlayTimer = new  TimerTask(){
			@Override
            public void run() {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	 
                    	if (Comm.getInstance().NS_Total_PlayTimeSec!=Comm.getInstance().NS_Current_PlayTimeSec)
							Comm.getInstance().NS_Current_PlayTimeSec++;
						String str = String.format("%02d:%02d:%02d",Comm.getInstance().NS_Current_PlayTimeSec/3600,(Comm.getInstance().NS_Current_PlayTimeSec/60)%60 , Comm.getInstance().NS_Current_PlayTimeSec%60);
						music_playing_time.setText(str);
						if   (Comm.getInstance().NS_Rest_PlayTimeSec!=0)
							Comm.getInstance().NS_Rest_PlayTimeSec--;
						
						str = String.format("%02d:%02d:%02d",Comm.getInstance().NS_Rest_PlayTimeSec/3600,(Comm.getInstance().NS_Rest_PlayTimeSec/60)%60 , Comm.getInstance().NS_Rest_PlayTimeSec%60);
						music_rest_time.setText(str);
						
						// The total is checked first because it is the divisor. Integer division
						// truncates: 90 s of 240 gives 37.
						if ( Comm.getInstance().NS_Total_PlayTimeSec!=0)
						{
							int per = (Comm.getInstance().NS_Current_PlayTimeSec*100) / Comm.getInstance().NS_Total_PlayTimeSec;
							musicPlayPercent.setProgress(per);
						}
                    	 
                    }
                });
            }
        };
		// Each call creates a new Timer. Only the one last stored in mpTimer can be stopped by
		// KillPlayTimer.
		mpTimer = new Timer();
		mpTimer.schedule(mPlayTimer,1000,1000);		
	}
	
	/**
	 * Nulling after cancel makes repeated calls, including the one in onDestroy, do nothing.
	 */
	public void KillPlayTimer(){
		if (mpTimer != null) {
			mpTimer.cancel();
			mpTimer = null;
		}
	}
	 /**
	  * Forces the playing state: the pause icon and the flag set to true.
	  */
	 public void ChangePlayIcon()
	 {
		control_play_btn.setBackgroundResource(R.drawable.control_icon_pause_normal);
	 	Comm.getInstance().NS_Music_Play_Flag = true;
	 }
	 
	 @Override
	 protected void onDestroy()
	 {
		 // Closes any open dialog and unregisters the screen. It resets the mode and
		 // fast-forward/rewind fields, stops the play clock and then notifies the unit of the mode
		 // change.
		 super.onDestroy();
		 killProgressDlg();
		 Comm.getInstance().ipod_scr = null;			 		 	
		 Comm.getInstance().NS_MODECHANGE_IPOD = false;
		 Comm.getInstance().NS_Play_FFREW_Option = 99;
		 KillPlayTimer();
		 mpTimer = null;
		 CommunicationManager.getInstance(this).modeChange(4,0);
	 }	
}
