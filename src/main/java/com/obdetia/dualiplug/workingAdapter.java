/*
 * Feeds an AdapterView one row per workingInfo item, inflated from the layout id given to the
 * constructor. Each row shows an icon, title, file type, index and background image; the playing
 * item gets the selected text color and its icon's frame animation is started.
 */
package com.obdetia.dualiplug;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class workingAdapter extends BaseAdapter 
{
	//context
	private Context mContext = null;
	//관련 xml인플레이션
	private int layout = 0;
	//출력할 데이타 -ArrayList
	private ArrayList<workingInfo> data = null;
	
	private LayoutInflater inflater = null;
	
	/**
	 * The list is kept by reference, so later changes to it appear once the owning view refreshes.
	 */
	public workingAdapter(Context c, int l, ArrayList<workingInfo> d) 
	{
		mContext = c;
		layout = l;
		data = d;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, which is why every field, including the title color, is set again on
		// each call rather than only on inflation.
		if(convertView == null)
			convertView = inflater.inflate(layout, parent, false);
		
		ImageView work_image = (ImageView) convertView.findViewById(R.id.img);
		TextView work_title = (TextView) convertView.findViewById(R.id.MusicTitle);
		TextView work_filetype = (TextView)convertView.findViewById(R.id.fileType);
		TextView work_fileindex = (TextView)convertView.findViewById(R.id.fileIndex);
		ImageView work_backImage = (ImageView)convertView.findViewById(R.id.backImg);

		work_image.setBackgroundResource(data.get(position).imageResId);
		work_title.setText(data.get(position).musicTitle);
		work_filetype.setText(data.get(position).fileType);
		work_fileindex.setText(String.valueOf(data.get(position).fileIndex));
		work_backImage.setBackgroundResource(data.get(position).backImageResId);
		
		if( data.get(position).isPlaying)
		{
			work_title.setTextColor(mContext.getResources().getColor(R.color.list_view_select_text));
			
			// For a playing item the icon background must be an AnimationDrawable, or this cast
			// fails.
			AnimationDrawable frameAnimation = (AnimationDrawable) work_image.getBackground();
	        // Start the animation
	        frameAnimation.start();
		}else {
			work_title.setTextColor(mContext.getResources().getColor(R.color.list_view_normal_text));
		}
	
	        
		return convertView;
	}

}
