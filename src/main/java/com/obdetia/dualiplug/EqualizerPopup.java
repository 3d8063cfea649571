/*
 * Shows a seven-preset equalizer popup and hands the chosen preset number to the shared
 * speaker_scr object through callPopup, then closes itself. While alive it is registered in the
 * Comm singleton as eqPop. On destroy it removes that entry and clears speaker_scr's touch_flag. A
 * local touch_flag lets each instance act on at most one preset tap.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

public class EqualizerPopup extends BaseActivity {
	
	Button option1btn;
	Button option2btn;
	Button option3btn;
	Button option4btn;
	Button option5btn;
	Button option6btn;
	Button option7btn;
	Button cancelButton;
	
	/**
	 * Set by the first preset tap and never cleared here, so repeated taps before the activity
	 * closes send only one callPopup.
	 */
	boolean touch_flag = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.equalizer_screen );
		
		Comm.getInstance().eqPop = this;
		
		option1btn = (Button) findViewById( R.id.popup_button_option1 );
		option2btn = (Button) findViewById( R.id.popup_button_option2 );
		option3btn = (Button) findViewById( R.id.popup_button_option3 );
		option4btn = (Button) findViewById( R.id.popup_button_option4 );
		option5btn = (Button) findViewById( R.id.popup_button_option5 );
		option6btn = (Button) findViewById( R.id.popup_button_option6 );
		option7btn = (Button) findViewById( R.id.popup_button_option7 );
		cancelButton = (Button) findViewById( R.id.popup_button_cancel );
		
		// Labels are fixed; the numbers sent are FLAT 1, POP 2, JAZZ 3, CLASSIC 4, BEAT 5, ROCK 6
		// and USER 0, so each sent value equals the button number except for USER.
		option1btn.setText("FLAT");
		option2btn.setText("POP");
		option3btn.setText("JAZZ");
		option4btn.setText("CLASSIC");
		option5btn.setText("BEAT");
		option6btn.setText("ROCK");
		option7btn.setText("USER");
		
		option1btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag )
				{
					touch_flag = true;
					// callPopup runs before onBackPressed, so the choice is handed over while this
					// popup still exists.
					Comm.getInstance().speaker_scr.callPopup( 1 ); 
					EqualizerPopup.this.onBackPressed();
				}
			}
		});
		
		option2btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag )
				{
					touch_flag = true;
					Comm.getInstance().speaker_scr.callPopup( 2 );
					EqualizerPopup.this.onBackPressed();
				}
			}
		});
		
		option3btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag )
				{
					touch_flag = true;
					Comm.getInstance().speaker_scr.callPopup( 3 ); 
					EqualizerPopup.this.onBackPressed();
				}
			}
		});
		
		option4btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag )
				{
					touch_flag = true;
					Comm.getInstance().speaker_scr.callPopup( 4 ); 
					EqualizerPopup.this.onBackPressed();
				}
			}
		});
		
		option5btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag )
				{
					touch_flag = true;
					Comm.getInstance().speaker_scr.callPopup( 5 ); 
					EqualizerPopup.this.onBackPressed();
				}
			}
		});
		
		option6btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag )
				{
					touch_flag = true;
					Comm.getInstance().speaker_scr.callPopup( 6 ); 
					EqualizerPopup.this.onBackPressed();
				}
			}
		});
		
		option7btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag )
				{
					touch_flag = true;
					// USER is the seventh button but sends 0, not 7.
					Comm.getInstance().speaker_scr.callPopup( 0 );
					EqualizerPopup.this.onBackPressed();
				}
			}
		});
		
		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Cancel skips the touch_flag check and sends no preset.
				EqualizerPopup.this.onBackPressed();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Nulls the reference so Comm does not keep the finished activity.
		Comm.getInstance().eqPop = null;
		
		// Skipped when Comm holds no speaker_scr.
		if( Comm.getInstance().speaker_scr != null )
			Comm.getInstance().speaker_scr.touch_flag = false;
	}

}
