/*
 * Rebuilds a LinearLayout on each call, with one inflated comment cell per ComentariiHolder,
 * without an adapter or view recycling.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.ComentariiHolder;
import com.jalreto.bzi.ui.Actualitate;

import java.util.ArrayList;

public class ComentariiAdapterLL{

	public void adapt(Activity activity, LinearLayout ll, ArrayList<ComentariiHolder> list){
		ll.removeAllViews();
    	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	boolean culoare = false;
    	// One holder is reused as scratch for every cell and is never set as a tag, because these
    	// views are not recycled.
    	ViewHolder holder = new ViewHolder();
    	LinearLayout lay_cell_coment;
    	int color1 = Color.WHITE , color2 = 0xffe2e2e2; 
    	// Walks from the last element to the first, so the last comment appears on top.
    	// Backgrounds alternate starting with color1, e.g. three comments give list[2] color1,
    	// list[1] color2 and list[0] color1.
    	for(int i = list.size() - 1 ; i >= 0 ; i--){
    		 View q = inflater.inflate(R.layout.cell_comentarii, null);
    		 lay_cell_coment = (LinearLayout)q.findViewById(R.id.lay_cell_coment);
    		 if(culoare){
    			 lay_cell_coment.setBackgroundColor(color2);
    			 culoare = false; 
    		 }else{ 
    			 lay_cell_coment.setBackgroundColor(color1); 
    			 culoare = true;
    		 }
    		 ComentariiHolder ch = list.get(i);
    		 
    		 holder.comment_comment = (TextView) q.findViewById(R.id.comment_comment);
    		 holder.comment_utilizator = (TextView) q.findViewById(R.id.comment_utilizator);
    		 holder.star = (ImageView) q.findViewById(R.id.star);
    		 
    		 holder.comment_comment.setText(ch.comment);
    		 // The small size (sizem) gives smaller comment text.
    		 if(Actualitate.size == Actualitate.sizem)
    			 holder.comment_comment.setTextSize(14); 
    		 else 
    			 holder.comment_comment.setTextSize(16);
    		 
    		 holder.comment_utilizator.setText(ch.author+" | "+ch.ctime);
    		 
    		 // Ratings 1 to 5 pick a star drawable; any other value leaves the star's background
    		 // as the layout defines it.
    		 switch(ch.rate){
    			case 1: holder.star.setBackgroundResource(R.drawable.star_1); break;
    			case 2: holder.star.setBackgroundResource(R.drawable.star_2); break;
    			case 3: holder.star.setBackgroundResource(R.drawable.star_3); break;
    			case 4: holder.star.setBackgroundResource(R.drawable.star_4); break;
    			case 5: holder.star.setBackgroundResource(R.drawable.star_5); break;
    		 }	    		
    		 ll.addView(q);
    	 }
	}
	
	public class ViewHolder {
		public TextView comment_comment;
		public TextView comment_utilizator;
		public ImageView star;
	}

}
