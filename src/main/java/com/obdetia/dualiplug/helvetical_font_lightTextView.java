/*
 * TextView whose every constructor loads HelveticaNeue-Light.otf from the app's assets and applies
 * it, so layouts using it get that typeface with no extra code.
 */
package com.obdetia.dualiplug;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class helvetical_font_lightTextView extends TextView {
	public helvetical_font_lightTextView(Context context){
	    super(context);
	    setType(context);
	}
	public helvetical_font_lightTextView(Context context, AttributeSet attrs){
	    super(context, attrs);
	    setType(context);
	} 
	public helvetical_font_lightTextView(Context context, AttributeSet attrs, int defStyle){
	    super(context, attrs, defStyle);
	    setType(context);
	} 

	/**
	 * A new Typeface is loaded from assets for each view built.
	 */
	private void setType(Context context){
	    this.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(), "HelveticaNeue-Light.otf"));
	}
}
