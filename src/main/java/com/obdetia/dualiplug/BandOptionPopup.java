/*
 * Shows a band-choice popup whose button labels depend on Comm's NS_WeatherBand_Flag, and passes
 * the chosen band index to the shared pop_RadioChannel object through CallPopup before closing
 * itself. While alive it is registered in the Comm singleton as band_optscr. On destroy it removes
 * that entry and clears pop_RadioChannel's touch_flag. A local touch_flag lets each instance act
 * on at most one option tap.
 */
package com.obdetia.dualiplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obdetia.dualiplug.common.Comm;

public class BandOptionPopup extends BaseActivity {
	
	Button option1btn;
	Button option2btn;
	Button option3btn;
	Button option4btn;
	Button option5btn;
	Button option6btn;
	Button cancelButton;
	
	/**
	 * Offset subtracted by options 2 to 5 so the sent index follows the label, not the button
	 * position: 1 when button 1 is hidden, 0 when it shows FM1.
	 */
	public int weather_onoff = 1;
	
	/**
	 * Set by the first option tap and never cleared here, so further taps before the activity
	 * closes send no second CallPopup.
	 */
	boolean touch_flag = false;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.band_screen );
		
		Comm.getInstance().band_optscr = this; 
		
		option1btn = (Button) findViewById( R.id.popup_button_option1 );
		option2btn = (Button) findViewById( R.id.popup_button_option2 );
		option3btn = (Button) findViewById( R.id.popup_button_option3 );
		option4btn = (Button) findViewById( R.id.popup_button_option4 );
		option5btn = (Button) findViewById( R.id.popup_button_option5 );
		option6btn = (Button) findViewById( R.id.popup_button_option6 );
		cancelButton = (Button) findViewById( R.id.popup_button_cancel );
		
		// Without the weather band, buttons 2 to 6 carry the FM and AM labels and button 1 is
		// hidden; with it, labels start at button 1 and button 6 becomes WEATHER.
		if( !Comm.getInstance().NS_WeatherBand_Flag )
		{
			option1btn.setVisibility(View.INVISIBLE);
			option2btn.setText("FM1");
			option3btn.setText("FM2");
			option4btn.setText("FM3");
			option5btn.setText("AM1");
			option6btn.setText("AM2");
			
			weather_onoff = 1;
		}
		else
		{
			option1btn.setVisibility(View.VISIBLE); 
			option1btn.setText("FM1");
			option2btn.setText("FM2");
			option3btn.setText("FM3");
			option4btn.setText("AM1");
			option5btn.setText("AM2");
			option6btn.setText("WEATHER");
			
			weather_onoff = 0;
		}
		
		option1btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag)
				{
					touch_flag = true;
					
					Comm.getInstance().pop_RadioChannel.CallPopup( 0 );
					BandOptionPopup.this.onBackPressed();
				}
			}
		});
		
		option2btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag)
				{
					touch_flag = true;
					
					// Option 2 shows FM1 without weather (1 - 1 = 0) and FM2 with it (1 - 0 = 1);
					// across both layouts each label sends one index: FM1 0, FM2 1, FM3 2, AM1 3,
					// AM2 4.
					Comm.getInstance().pop_RadioChannel.CallPopup( 1 - weather_onoff ); 
					BandOptionPopup.this.onBackPressed();
				}
			}
		});
		
		option3btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag)
				{
					touch_flag = true;
					
					Comm.getInstance().pop_RadioChannel.CallPopup( 2 - weather_onoff ); 
					BandOptionPopup.this.onBackPressed();
				}
			}
		});
		
		option4btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag)
				{
					touch_flag = true;
					
					Comm.getInstance().pop_RadioChannel.CallPopup( 3 - weather_onoff ); 
					BandOptionPopup.this.onBackPressed();
				}
			}
		});
		
		option5btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag)
				{
					touch_flag = true;
					
					Comm.getInstance().pop_RadioChannel.CallPopup( 4 - weather_onoff ); 
					BandOptionPopup.this.onBackPressed();
				}
			}
		});
		
		option6btn.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				if( !touch_flag)
				{
					touch_flag = true;
					
					// Button 6 takes no offset because its label changes kind: AM2 keeps index 4
					// from the shared mapping, while WEATHER sends 7.
					if( !Comm.getInstance().NS_WeatherBand_Flag )
						Comm.getInstance().pop_RadioChannel.CallPopup( 4 ); // AM2 band
					else
						Comm.getInstance().pop_RadioChannel.CallPopup( 7 ); // WEATHER band 
					
					BandOptionPopup.this.onBackPressed();
				}
			}
		});
		
		cancelButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Cancel skips the touch_flag check and sends nothing.
				BandOptionPopup.this.onBackPressed();
			}
		});
	
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Nulls the reference so Comm does not keep the finished activity.
		Comm.getInstance().band_optscr = null;
		
		// Skipped when Comm holds no pop_RadioChannel.
		if( Comm.getInstance().pop_RadioChannel != null )
			Comm.getInstance().pop_RadioChannel.touch_flag = false;
	}

}
