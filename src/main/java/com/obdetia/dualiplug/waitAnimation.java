/*
 * Shows a wait animation layout and closes itself about 5 seconds later. While open it is
 * registered in Comm.wAni; the timed close finishes only if that reference is still set, and
 * onDestroy cancels the timer and clears the reference.
 */
package com.obdetia.dualiplug;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obdetia.dualiplug.common.Comm;

import java.util.Timer;
import java.util.TimerTask;

public class waitAnimation extends Activity {
	
	private TimerTask mTaskTimer2;
	private Timer mTimer2;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.wait_animation);
	    Comm.getInstance().wAni = this;
		SetTimer2();
	}
	
	public void SetTimer2() {
		mTaskTimer2	= new TimerTask() {
			@Override
			public void run() {
				 new Handler(Looper.getMainLooper()).post(new Runnable() {
                     @Override
                     public void run() {
                    	 // Skips finish when wAni has already been cleared, such as by onDestroy.
                    	 if(Comm.getInstance().wAni != null){
                    		 finish();
                    	 }
                     }
                 });
			}
		};
		mTimer2 = new Timer();
		mTimer2.schedule(mTaskTimer2, 5000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer2.cancel();
		Comm.getInstance().wAni = null;
	}
}
