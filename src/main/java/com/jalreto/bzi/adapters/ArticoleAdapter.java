/*
 * Shows search results as list rows. Ordinary ArticleHolder2 entries become news cells with a
 * title, content, a hidden id and a remotely loaded photo. The marker entry that Parser.search
 * leaves at the end becomes a "more" button. Tapping it asks Parser.search for the next page,
 * which edits the same list in place, and then the list is redrawn. One static ImageLoader is
 * shared by every instance, and moreButtonBefore forces a fresh news cell after a button cell.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.ArticleHolder2;
import com.jalreto.bzi.ui.Articole;

import java.util.ArrayList;

public class ArticoleAdapter extends ArrayAdapter<ArticleHolder2>{

	LayoutInflater inflater;
	ArrayList<ArticleHolder2> list;
	ArticleHolder2 ch; 
	Activity context;
	ViewHolder holder;
	int color;
	FrameLayout ll_cell_news2;
	TextView title_name;
	ImageButton ib_cell_more_button_add_more;
	/**
	 * Set after a button cell is built, so the next news row inflates a new cell rather than
	 * reusing a convertView that may be the button cell without a ViewHolder.
	 */
	boolean moreButtonBefore = true;
 
    public static ImageLoader imageLoader = null;

	public ArticoleAdapter(Activity context, int textViewResourceId, ArrayList<ArticleHolder2> objects, int cul) {
		super(context, textViewResourceId, objects);
		color = cul;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = objects;
		this.context = context;
		// Only one loader exists at a time: the previous adapter's loader thread is stopped before
		// this one replaces it.
		if(imageLoader != null)
			imageLoader.stopThread();
		imageLoader = new ImageLoader(context);
	}
	
	public void stopThreadLoader(){
		imageLoader.stopThread();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ch = list.get(position);
		// The marker is recognised by id 0 plus the exact marker string as title, as Parser.search
		// builds it; its cell is always inflated fresh.
		if(ch.id == 0 && ch.title.compareTo("!@#$%^&*()_+") == 0){
			convertView = inflater.inflate(R.layout.cell_more_button, null);
			ib_cell_more_button_add_more = (ImageButton)convertView.findViewById(R.id.ib_cell_more_button_add_more);
			ib_cell_more_button_add_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The page number is increased before the call, because search uses it to
						// decide which marker row to remove and whether to add a new one. If the
						// request fails, it is lowered again so the next tap asks for the same page.
						Parser.search(context, list, Articole.termeni, ++Articole.pageNumber+"");
						// search has already changed list in place, so only a redraw is needed.
						notifyDataSetChanged();
					} catch (Exception e) {
						Articole.pageNumber--;
						e.printStackTrace();
					}
				}
			});
			moreButtonBefore = true;
		} else {  
			if(convertView == null || moreButtonBefore == true){
				convertView = inflater.inflate(R.layout.cell_news2, null);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title_name);
				holder.content = (TextView) convertView.findViewById(R.id.content_name);
				holder.content.setVisibility(View.VISIBLE);
				holder.id_hidden = (TextView) convertView.findViewById(R.id.title_hidden_id);
				holder.image = (ImageView) convertView.findViewById(R.id.iv_news);
				convertView.setTag(holder);
				moreButtonBefore = false;
			} else {
				holder = (ViewHolder)convertView.getTag();
				// recycled view without a holder (e.g. the "more" button cell)
				if(holder == null){
					convertView = inflater.inflate(R.layout.cell_news2, null);
					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.title_name);
					holder.content = (TextView) convertView.findViewById(R.id.content_name);
					holder.content.setVisibility(View.VISIBLE);
					holder.id_hidden = (TextView) convertView.findViewById(R.id.title_hidden_id);
					holder.image = (ImageView) convertView.findViewById(R.id.iv_news);
					convertView.setTag(holder);
					moreButtonBefore = false;
				}
			}
			
			holder.title.setText(ch.title);
			holder.content.setText(ch.content);
			holder.id_hidden.setText(ch.id+"");
			holder.image.setTag(ch.photo);
			holder.image.setBackgroundResource(R.anim.spinner_animation);
			final AnimationDrawable frameAnimation = (AnimationDrawable) holder.image.getBackground();
	
		    // The spinner animation is posted to run after getView returns instead of being
		    // started directly.
		    new Handler().post(new Runnable() {
		    	public void run() {
		    		frameAnimation.start();
		    	}
	    	});
		    // Clearing the bitmap keeps a recycled view from showing the previous row's photo
		    // while the new one loads.
		    holder.image.setImageBitmap(null);
			imageLoader.DisplayImage(ch.photo, context, holder.image, null, null);

			// Odd positions get the second background and a black title, and even ones get the
			// first background and the constructor's colour; e.g. row 3 is black on
			// cell_back_artic2.
			if(position % 2 == 1){
				ll_cell_news2 = (FrameLayout)convertView.findViewById(R.id.ll_cell_news2);
				ll_cell_news2.setBackgroundResource(R.drawable.cell_back_artic2);
				title_name = (TextView)convertView.findViewById(R.id.title_name);
				title_name.setTextColor(Color.BLACK);
			}else{
				ll_cell_news2 = (FrameLayout)convertView.findViewById(R.id.ll_cell_news2);
				ll_cell_news2.setBackgroundResource(R.drawable.cell_back_artic);
				title_name = (TextView)convertView.findViewById(R.id.title_name);
				title_name.setTextColor(color);
			}
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	public class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView id_hidden;
		public ImageView image;
	}
	
}
