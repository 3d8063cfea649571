/*
 * Confirmation popup that powers the device off. Power Off sends power_onoff(0x00) once and shows
 * a non-cancelable progress dialog; touch_flag blocks repeats until killProgressDlg or a 10-second
 * timeout clears it. The popup registers itself as Comm.power_optscr so other screens can close
 * it. On destruction it removes that reference and resets touch_flag on the other screens that
 * Comm references.
 */
package com.obdetia.dualiplug;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obdetia.dualiplug.common.Comm;
import com.obdetia.dualiplug.common.CommunicationManager;

import java.util.Timer;
import java.util.TimerTask;

public class PowerOptionPopup extends BaseActivity{
    Button power_btn,cancel_btn;
    public Boolean touch_flag = false;
    Dialog mProgress;
    private Timer mTimer;
    private TimerTask mTaskTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_power);
        Comm.getInstance().power_optscr = this;
        power_btn=(Button)findViewById(R.id.popup_button_power);
        cancel_btn= (Button)findViewById(R.id.popup_button_cancel);
        power_btn.setText("Power Off");
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel uses the normal back handling, which finishes the popup and runs
                // onDestroy.
                onBackPressed();
            }
        });
        power_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against double taps; the flag stays true until the dialog is killed or
                // times out.
                if(!touch_flag){
                    touch_flag =true;
                    CommunicationManager.getInstance(PowerOptionPopup.this).power_onoff(0x00);
                    showProgressDlg();
                }
            }
        });
    }

    public void showProgressDlg(){
        mProgress = new Dialog(this, R. style.PrgDlg);
        mProgress.setCancelable(false);
        mProgress. addContentView( new ProgressBar( this), new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
        mProgress.show();
        SetTimer();
    }

    public void killProgressDlg(){
        if(mProgress != null){
            // mTimer is never null here, because showProgressDlg sets mProgress and calls SetTimer
            // together.
            mTimer.cancel();
            mProgress.dismiss();
            touch_flag = false;
        }
    }

    public void SetTimer(){
        mTaskTimer = new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike MainActivity's timeout, this one only re-allows the button and
                        // closes the dialog; the link is left alone.
                        touch_flag = false;
                        if(mProgress != null){
                            mProgress.dismiss();
                        }
                    }
                });
            }
        };
        mTimer = new Timer();
        // 10 * 1000 = 10000 ms, two seconds longer than the mode-change timeout in MainActivity.
        mTimer.schedule(mTaskTimer, 10 * 1000);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Stops a pending timeout so its task cannot run after the popup is gone.
        killProgressDlg();
        // Cleared so changeNormal in MainActivity does not call finish on this destroyed popup.
        Comm.getInstance().power_optscr = null;
        // Each referenced screen's touch_flag is reset, so its own tap guard does not stay set
        // after the popup closes.
        if(Comm.getInstance().pop_RadioChannel!=null){
            Comm.getInstance().pop_RadioChannel.touch_flag = false;
        }
        if(Comm.getInstance().btMode != null){
            Comm.getInstance().btMode.touch_flag = false;
        }
        if(Comm.getInstance().ipod_scr != null){
            Comm.getInstance().ipod_scr.touch_flag =false;
        }
        if(Comm.getInstance().music_scr !=null){
            Comm.getInstance().music_scr.touch_flag = false;
        }
        if(Comm.getInstance().aux_scr != null){
            Comm.getInstance().aux_scr.touch_flag = false;
        }
    }
}
