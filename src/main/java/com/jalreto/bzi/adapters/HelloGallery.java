/*
 * Supplies one freshly inflated cell per photo to the gallery activity, showing a spinner until
 * the image loader fills it, and wires each cell's buttons for stepwise zoom, zoom reset and
 * previous/next navigation. Zoom state lives in adapter fields shared by every cell and listener
 * (multip, multipaux, aux2, firsteverzoom, needzoom, firstview), so a step taken in one cell's
 * handler is undone by another cell's reset or navigation handler. Each zoom-in step multiplies
 * the target image's layout size by 1.5 up to NR_MAX_ZOOM steps, and the first step requests the
 * large image. Zoom out, reset and navigation divide the size back and recycle the large bitmap.
 * While zoomed, myOnTouchListener pans both scroll views by finger drags and treats a short tap as
 * a request to show the top bar and counter again.
 */
package com.jalreto.bzi.adapters;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.Photo;
import com.jalreto.bzi.ui.Actualitate;
import com.jalreto.bzi.ui.CustomGallery;
import com.jalreto.bzi.ui.GalleryClass;

import java.util.ArrayList;

public class HelloGallery extends BaseAdapter {
	/**
	 * Static, so it outlives an adapter; the constructor stops the previous instance's loader
	 * thread before replacing it.
	 */
	public static ImageLoader1 imageLoader;
	int mGalleryItemBackground;
	private GalleryClass mContext;
	/**
	 * Upper bound for multip; four 1.5x steps enlarge a side by 1.5^4 = 5.0625, so a 720 px image
	 * reaches about 3645 px.
	 */
	public static int NR_MAX_ZOOM = 4;
	ArrayList<Photo> list;
	ImageButton gallery_zoom2_out;
	ImageButton gallery_zoom2_in;
	/**
	 * Becomes true when the large image is requested on the first zoom step; the zoom-out and
	 * reset handlers act only while it is set.
	 */
	public static boolean firsteverzoom = false;
	ImageView aux2;
	ImageView aux;
	
	ImageView i_aux_2;
	ImageView i_aux_aux;
	ViewGroup.LayoutParams layoutParams;
	float oldDist;
	public ImageLoader2 imageLoaderLarge;
	/**
	 * Number of 1.5x steps still applied to aux2; reset and navigation divide by 1.5 this many
	 * times and count it down to zero.
	 */
	int multipaux;
	LayoutInflater inflater;
	boolean fromzoom = false;
	float magnif = 1.1f;
	/**
	 * Current zoom step, from 0 to NR_MAX_ZOOM.
	 */
	public int multip = 0;
	int mode = NONE;
	 public static boolean hideTopBar = false;
	public ImageButton pict_left_shape;
	public ImageButton pict_right_shape;
	public ImageButton gallery_zoom_out_shape;
	ImageButton zoom_not_normal2;
	public ImageButton zoom_not_normal_shape;
	public ImageButton gallery_zoom_in_shape;
	/**
	 * While true and hideTopBar is set, getView hides the picture counter; a tap in
	 * myOnTouchListener sets it to false.
	 */
	public boolean strege = true;
	/**
	 * Gates panning in myOnTouchListener; true only while at least one zoom step is applied.
	 */
	boolean needzoom = false;
	LinearLayout aux_aux_aux_2;
	HorizontalScrollView aux_aux_aux;
	FrameLayout aux_aux_framelay;
	ImageView largeImageView;
	LinearLayout lay_mar;
	String largeUrl;
	int currentX;
	int currentY;
	boolean isclicked = false;
	ImageView currentImageView;
	RelativeLayout currentLayout;
	int ScreenWidth;
	int ScreenHeight;

	/**
	 * The photo list is taken from the current article when the intent extra "lista" equals
	 * "Articol"; two loaders are created, one for normal display and one for the large zoom image.
	 */
	public HelloGallery(GalleryClass context) { 
		if(imageLoader != null)
			stopThreadhg();
		
		start = new PointF();
		mid = new PointF();
		 Display display = context.getWindowManager().getDefaultDisplay();
		    
	        // Screen width later serves as both sides of the square image cell.
	        ScreenWidth = display.getWidth();  // deprecated
	        ScreenHeight = display.getHeight();
		
		if(context.getIntent().getStringExtra("lista").compareTo("Articol")==0)
			list = Actualitate.article.photo_gallery;
		
		
		mContext = context; 
		 imageLoader = new ImageLoader1(mContext, true, true);
		 imageLoaderLarge = new ImageLoader2(mContext, false, true);
		 inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 // These buttons come from the activity layout, not from a cell; handlers change their
		 // backgrounds to show pressed and disabled states, while enabling or disabling the cell's
		 // own buttons.
		 pict_left_shape = (ImageButton) context.findViewById(R.id.pict_left);
		 pict_right_shape = (ImageButton) context.findViewById(R.id.pict_right);
		gallery_zoom_out_shape = (ImageButton) context.findViewById(R.id.gallery_zoom_out);
		 zoom_not_normal_shape = (ImageButton) context.findViewById(R.id.zoom_not_normal);
		 gallery_zoom_in_shape = (ImageButton) context.findViewById(R.id.gallery_zoom_in);
	}
	public void stopThreadhg(){
		imageLoader.stopThread();
	}
	public void stopThreadLoader(){
		imageLoader.stopThread();
	}
	/**
	 * Both fields are set by incarcaImgLarge, so this must follow at least one zoom-in step; it
	 * clears the view's tag and asks the large loader to recycle the bitmap for that URL.
	 */
	public void recycleImage(){
		 largeImageView.setTag("");
		imageLoaderLarge.recycleBitmap(largeUrl);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Photo at that position.
		return position; 
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Tags the view with the photo's large URL and has the shared loader display it, also passing
	 * the thumbnail URL, the cell view and the index ee.
	 */
	void incarcaImg(ImageView i, int ii, View view,int ee){
		i.setTag(list.get(ii).large);
		 imageLoader.DisplayImage(list.get(ii).large, mContext, i, view,null, ee, list.get(ii).thumb);
	}
	/**
	 * Remembers the view and URL so recycleImage can release them later, and clears the current
	 * bitmap before the large loader fills the view.
	 */
	void incarcaImgLarge(ImageView i, int ii, ImageButton multip){
		largeImageView = i;
		largeUrl = list.get(ii).large;
		i.setTag(list.get(ii).large);
		i.setImageBitmap(null);
		imageLoaderLarge.DisplayImage(list.get(ii).large, mContext, i, false,multip, null, null);
		
		
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View convertView, ViewGroup parent) {
		try{
		mContext.gallery_text_picture_number.setText((position+1) +" of " + mContext.nt);
		
		final View view2 = inflater.inflate(R.layout.gallery_cell, null);
		 final LinearLayout hsv_2 = ( LinearLayout)view2.findViewById(R.id.hsv_2); 
		 final HorizontalScrollView hsv = (HorizontalScrollView ) view2.findViewById(R.id.hsv); 
		final ScrollView sv = (ScrollView ) view2.findViewById(R.id.sv); 
		// Both scroll views get the same listener type so one drag scrolls the two together.
		hsv.setOnTouchListener(new myOnTouchListener(hsv,sv, view2, position));
		sv.setOnTouchListener(new myOnTouchListener(hsv,sv, view2, position));
		currentImageView = (ImageView)view2.findViewById(R.id.gal_img_2);
		currentImageView.setImageResource(R.anim.spinner_animation);
		// Square cell sized to the screen width; on a 720 px wide screen the view is 720 by 720
		// and the spinner is centred.
		currentImageView.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth, ScreenWidth));
		currentImageView.setScaleType(ScaleType.CENTER);	
		
		
		final AnimationDrawable frameAnimation = (AnimationDrawable) currentImageView.getDrawable();
		Handler handler1 = new Handler();
		// Starting the frame animation is posted to run after this call returns rather than
		// started inline.
		handler1.post(new Runnable() {
			@Override
			public void run() {
			
				frameAnimation.start();
			}
		});
		
		
		incarcaImg(currentImageView,position, view2, position);
		
		
		final ImageButton gallery_zoom_in = (ImageButton) view2.findViewById(R.id.gallery_zoom_in);
		final ImageButton zoom_not_normal =  (ImageButton) view2.findViewById(R.id.zoom_not_normal);
		
		// Returns false so the click listener below still receives the click.
		zoom_not_normal.setOnTouchListener(new OnTouchListener() {
			 
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				
				if(firsteverzoom)
				{
					if(e.getAction() ==  MotionEvent.ACTION_DOWN) {
					zoom_not_normal_shape.setBackgroundResource(R.drawable.zoom_not_clicked);
					}
					else if(e.getAction() ==  MotionEvent.ACTION_UP) {
						zoom_not_normal_shape.setBackgroundResource(R.drawable.zoom_not_normal);
					}
			    }
					
			return false;}
		});
		// Reset: acts only inside a zoom session, re-enables gallery scrolling and zoom in,
		// recycles the large bitmap and divides aux2's size back by every applied step.
		zoom_not_normal.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(firsteverzoom)
				{
					if(gallery_zoom_in.isEnabled() == false)
					{
						gallery_zoom_in_shape.setBackgroundResource(R.drawable.zoom_out_normal);
						gallery_zoom_in.setEnabled(true);
					}
				CustomGallery.enablescroll = true;
				zoom_not_normal_shape.setBackgroundResource(R.drawable.zoom_not_disabled);
				zoom_not_normal2.setEnabled(false);
				
				recycleImage();
				
				if(multipaux != 0)
				{
					layoutParams = aux2.getLayoutParams();
				// undo every 1.5x zoom step applied so far
				while(multipaux != 0)
				{
					// After two steps a 720 px side is 1620; dividing twice gives 1080 and then
					// 720. Rounding can leave a pixel of drift on sizes not divisible by 1.5.
					layoutParams.height = Math.round(layoutParams.height/1.5f);
					layoutParams.width = Math.round(layoutParams.width/1.5f);
					multipaux--;
				}
				gallery_zoom_out_shape.setBackgroundResource(R.drawable.zoom_in_disabled);
				gallery_zoom2_out.setEnabled(false);
				
				aux2.post(new Runnable() {
					
					@Override
					public void run() {
						aux2.setLayoutParams(layoutParams);
					}
				});
				}
				// firstview is false while the zoom containers are swapped in; swap back to the
				// normal container.
				if(firstview == false){
					firstview = true;

					if(aux_aux_aux != null)
					{
						aux_aux_aux.setVisibility(View.GONE);
						aux_aux_aux_2.setVisibility(View.VISIBLE);
						
			            
			            currentImageView = i_aux_2;
			           
					}
				}
				
				firsteverzoom = false;
				multip = 0;
				needzoom = false;
					}
			}
		});
		gallery_zoom_in.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				
				if(e.getAction() ==  MotionEvent.ACTION_DOWN  && multip < NR_MAX_ZOOM ) {
										
					gallery_zoom_in_shape.setBackgroundResource(R.drawable.zoom_out_clicked);
				}
				if(e.getAction() ==  MotionEvent.ACTION_UP) {
					gallery_zoom_in_shape.setBackgroundResource(R.drawable.zoom_out_normal);
				}
				return false;
			}
			
		});
		
		final ImageButton 	gallery_zoom_out= (ImageButton ) view2.findViewById(R.id.gallery_zoom_out);
		
		gallery_zoom_out.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(firsteverzoom)
				{
				if(e.getAction() ==  MotionEvent.ACTION_DOWN  ) {
					gallery_zoom_out_shape.setBackgroundResource(R.drawable.zoom_in_clicked);
				}
				if(e.getAction() ==  MotionEvent.ACTION_UP) {
					gallery_zoom_out_shape.setBackgroundResource(R.drawable.zoom_in_normal);
				}
				}
				return false;
			}
			
		});
		
		
		if(hideTopBar)
		{
			// The cell for position 0 is taken as child 0 of GalleryClass.g and any other as child
			// 1; the same choice recurs in the zoom and navigation handlers.
			if(position == 0 ){
				
				currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(0);
			}
			else {
				currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(1);
			}
			if(currentLayout != null && strege == true)
			{
				
				mContext.gallery_text_picture_number.setVisibility(View.GONE);
				
			mContext.lay_aux.setVisibility(View.GONE);
			}
				
			
			
		}
		else{
			if(position == 0 ){
				
				currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(0);
				
			}
			else {
				currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(1);
				
			}
			if(currentLayout != null)
			{
				
				mContext.gallery_text_picture_number.setVisibility(View.VISIBLE);
				
			}
		}
		// Zoom in: always re-enables zoom out, then does nothing further once multip has reached
		// NR_MAX_ZOOM.
		gallery_zoom_in.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				gallery_zoom_out_shape.setBackgroundResource(R.drawable.zoom_in_normal);
				gallery_zoom_out.setEnabled(true);
				
				if(multip < NR_MAX_ZOOM)
				{
				CustomGallery.enablescroll = false;
			
			
			// First step of a session: enables reset, hides the top bar, shows the horizontal
			// scroll container instead of hsv_2, and swaps currentImageView with i_aux_2.
			if(firstview)
			{
			zoom_not_normal_shape.setBackgroundResource(R.drawable.zoom_not_normal);
			zoom_not_normal2 = zoom_not_normal;
			zoom_not_normal2.setEnabled(true);
			mContext.hideTopBar();
			
			firstview = false;
			
			aux_aux_aux_2 = hsv_2;  
			aux_aux_aux_2.setVisibility(View.GONE);
			aux_aux_aux = hsv;
			aux_aux_aux.setVisibility(View.VISIBLE);
			
			 i_aux_aux = currentImageView;
			currentImageView = i_aux_2;
			 
			 	i_aux_2 = i_aux_aux;
			}
			
			
			// Going from 3 to 4 reaches NR_MAX_ZOOM and disables zoom in for this cell.
			multip++;
			if(multip == NR_MAX_ZOOM)
			{
				gallery_zoom_in_shape.setBackgroundResource(R.drawable.zoom_out_disabled);
				gallery_zoom_in.setEnabled(false);
				
			}
			
			 if(position == 0 ){
					
					currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(0);
					
				}
				else {
					currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(1);
				}
			// The enlarged view is gal_img inside the chosen child of GalleryClass.g, not this
			// cell's gal_img_2.
			aux = (ImageView) currentLayout.findViewById(R.id.gal_img);
			 
			// the large image is loaded only on the first zoom step
			if(firsteverzoom == false)
			{
				// Zoom in stays disabled while the large image loads; the button is handed to the
				// loader with the request.
				gallery_zoom_in.setEnabled(false);
				incarcaImgLarge(aux, position, gallery_zoom_in);
				firsteverzoom = true;
			}
			
			
			if(multip >0)
			{
			 	// Storing this cell's buttons and image in shared fields lets reset and navigation
			 	// in any cell undo the zoom.
			 	gallery_zoom2_out = gallery_zoom_out;
				gallery_zoom2_in = gallery_zoom_in;
				multipaux = multip;
				aux2 = aux;
				needzoom = true;
			}
				fromzoom = true;
				aux.post(new Runnable() {
				
				@Override
				public void run() {
					layoutParams = aux.getLayoutParams();
				// A size of zero or below (such as MATCH_PARENT or WRAP_CONTENT) is not a pixel
				// size, so the measured size is used before scaling; 720 becomes 1080.
				if (layoutParams.height <= 0)
				{
					layoutParams.height = aux.getHeight();
					layoutParams.width = aux.getWidth();
				}
				
				
				layoutParams.height = Math.round(layoutParams.height*1.5f);
				layoutParams.width = Math.round(layoutParams.width*1.5f);
				aux.setLayoutParams(layoutParams);
				}
			});
			
			
				}
				
			}
		});
		
		
		// Zoom out works only inside a zoom session with at least one step applied.
		gallery_zoom_out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(firsteverzoom)
				{
				if(multip >0 )
				{
					
					
				multip--;
			
				 if(gallery_zoom_in.isEnabled() == false)
					{
					 	gallery_zoom_in_shape.setBackgroundResource(R.drawable.zoom_out_normal);
						gallery_zoom_in.setEnabled(true);
					}
				// Dropping from 1 to 0 ends the session: scrolling back on, reset and zoom out
				// disabled, large bitmap recycled and the normal container restored.
				if (multip == 0)
				{
					CustomGallery.enablescroll = true;
					zoom_not_normal_shape.setBackgroundResource(R.drawable.zoom_not_disabled);
					zoom_not_normal2.setEnabled(false);
						gallery_zoom_out_shape.setBackgroundResource(R.drawable.zoom_in_disabled);
					gallery_zoom2_out.setEnabled(false);
				
					recycleImage();
			
					if(firstview == false){
						firstview = true;
						aux_aux_aux = null;
						aux_aux_aux_2 = null;
						hsv_2.setVisibility(View.VISIBLE);
						hsv.setVisibility(View.GONE);
						i_aux_aux = currentImageView;
						currentImageView = i_aux_2;
						 
						 	i_aux_2 = i_aux_aux;
					}
			}
				
				if(position == 0 ){
					
					currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(0);
					
				}
				else {
					currentLayout = (RelativeLayout) GalleryClass.g.getChildAt(1);
				}
				aux = (ImageView) currentLayout.findViewById(R.id.gal_img);
				if(multip <= 0) {
					needzoom = false;
					// The step below restores the size, so next and previous have nothing left to
					// undo.
					multipaux = 0;
				} else {
					needzoom = true;
					multipaux = multip;
	
					aux2 = aux;
					
				}
				fromzoom = true;
				// Each call removes exactly one step from aux's size, for example 1080 to 720.
				aux.post(new Runnable() {
					
					@Override
					public void run() {
						layoutParams = aux.getLayoutParams();
						
					layoutParams.height = Math.round(layoutParams.height/1.5f);
					layoutParams.width = Math.round(layoutParams.width/1.5f);
					aux.setLayoutParams(layoutParams);
					}
				});
				
				
			
				}
				}
			}
		});
		
		
		
		final ImageButton pict_left = (ImageButton) view2.findViewById(R.id.pict_left);
		pict_left.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if(e.getAction() ==  MotionEvent.ACTION_DOWN ) {
				
					pict_left_shape.setBackgroundResource(R.drawable.prev_pict_clicked);
				}
				if(e.getAction() ==  MotionEvent.ACTION_UP ) { 

					pict_left_shape.setBackgroundResource(R.drawable.prev_pict_normal);
				}
				
				return false;
			}
			
		});
		// Previous: undoes any applied zoom exactly as reset does, then asks the activity to go
		// back.
		pict_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gallery_zoom_in_shape.setBackgroundResource(R.drawable.zoom_out_normal);
				CustomGallery.enablescroll = true;
				mContext.lay_aux.setVisibility(View.GONE);
				
				if(zoom_not_normal2 != null)
				{
					zoom_not_normal_shape.setBackgroundResource(R.drawable.zoom_not_disabled);
					zoom_not_normal2.setEnabled(false);
				}
				
				// A nonzero multipaux means aux2 is still enlarged by that many steps.
				if(multipaux != 0)
				{
					recycleImage();
				
				layoutParams = aux2.getLayoutParams();
				
				while(multipaux != 0)
				{
					layoutParams.height = Math.round(layoutParams.height/1.5f);
					layoutParams.width = Math.round(layoutParams.width/1.5f);
					multipaux--;
				}
				gallery_zoom_out_shape.setBackgroundResource(R.drawable.zoom_in_disabled);
				gallery_zoom2_out.setEnabled(false);
				
				if(gallery_zoom2_in != null)
				{
			
					gallery_zoom2_in.setEnabled(true);
				}
				
				aux2.post(new Runnable() {
					
					@Override
					public void run() {
				    aux2.setLayoutParams(layoutParams);
					}
				});
					
				}
					if(firstview == false){
						firstview = true;
						
						if(aux_aux_aux != null)
						{
							aux_aux_aux.setVisibility(View.GONE);
							aux_aux_aux_2.setVisibility(View.VISIBLE);
							
				            
				            currentImageView = i_aux_2;
				       
						}
					}
				
					
				
				
				// firsteverzoom is cleared only when prev() returns true; multip and needzoom are
				// cleared either way.
				if(mContext.prev())
					firsteverzoom = false;
				
				multip = 0;
				needzoom = false;
			}
		});
		final 	ImageButton	pict_right = (ImageButton) view2.findViewById(R.id.pict_right);
		pict_right.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				
				if(e.getAction() ==  MotionEvent.ACTION_DOWN ) {
					
					pict_right_shape.setBackgroundResource(R.drawable.next_pict_clicked);
					
				}
				if(e.getAction() ==  MotionEvent.ACTION_UP ) {
										
					pict_right_shape.setBackgroundResource(R.drawable.next_pict_normal);
				}
				return false;
			}
			
		});
		// Next: same undo sequence as the previous button, ending with next().
		pict_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.lay_aux.setVisibility(View.GONE);
				gallery_zoom_in_shape.setBackgroundResource(R.drawable.zoom_out_normal);
				CustomGallery.enablescroll = true;
			
				if(zoom_not_normal2 != null)
				{
					zoom_not_normal_shape.setBackgroundResource(R.drawable.zoom_not_disabled);
					zoom_not_normal2.setEnabled(false);
				}
				
				if(multipaux != 0)
				{
					
					recycleImage();
				
				layoutParams = aux2.getLayoutParams();
				
				while(multipaux != 0)
				{
					layoutParams.height = Math.round(layoutParams.height/1.5f);
					layoutParams.width = Math.round(layoutParams.width/1.5f);
					multipaux--;
				}
				gallery_zoom_out_shape.setBackgroundResource(R.drawable.zoom_in_disabled);
				gallery_zoom2_out.setEnabled(false);
				
				if(gallery_zoom2_in != null)
				{
			
					gallery_zoom2_in.setEnabled(true);
				}
				
				aux2.post(new Runnable() {
					
					@Override
					public void run() {
				    aux2.setLayoutParams(layoutParams);
					}
				});
				
				}
					if(firstview == false){
						firstview = true;
						if(aux_aux_aux != null )
						{
							aux_aux_aux.setVisibility(View.GONE);
							aux_aux_aux_2.setVisibility(View.VISIBLE);
							
				         
				          
				            currentImageView = i_aux_2;
				        
						
						}
					}
						
				if(mContext.next())
					firsteverzoom = false;
				
				
				 multip = 0;
				needzoom = false;
			}
		});
		// Disables previous on the first photo and next on the last.
		if(position==0)
			pict_left.setEnabled(false);
		else pict_left.setEnabled(true);
		
		if(position==getCount()-1)
			pict_right.setEnabled(false);
		else pict_right.setEnabled(true);
		
		
		
		return view2;
		}
		catch(Exception ex){

			while(true){
				try{
					Log.e("getview hg",ex.toString());
					return null;
				}
				catch(Exception x){}
			}
		}
		
		
	}

	
	 static final int NONE = 0;
	 static final int DRAG = 1;
	 static final int ZOOM = 2;
	
	 /**
	  * True while no zoom session has swapped the containers; hsv_2 is then the visible one.
	  */
	 boolean firstview = true;
	
	
	 PointF start;
	 PointF mid;
	
	
	 /**
	  * Bound to one cell's scroll views and position; it reads and writes the adapter's shared
	  * drag fields.
	  */
	 class myOnTouchListener implements OnTouchListener {
		 HorizontalScrollView hsv;
			ScrollView sv;
			View currentView;
			boolean endRight = false;
			boolean endLeft = false;
			int position;
			public myOnTouchListener(HorizontalScrollView hsv,ScrollView sv, View v,int pos) {
			this.hsv = hsv;
			this.sv = sv;
			this.currentView = v;
			this.position = pos;
			}

			// while zoomed, drags pan both scroll views; a tap shows the top bar again
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes the event only while zoomed; otherwise returns false so the scroll
				// views handle touches normally.
				boolean verif = true;
				if(needzoom == false)
		           {
					verif = false;
		           }
		           else{
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				isclicked = true;

				// Raw screen coordinates stay stable while the content scrolls under the finger,
				// unlike view-local ones.
				currentX = (int) event.getRawX();
				currentY = (int) event.getRawY();

				break;

			case MotionEvent.ACTION_MOVE:

				int x;
				int y;
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				// Delta is old minus new: a finger moving 30 px right gives -30, scrolling left so
				// the content follows the finger.
				sv.scrollBy(currentX - x, currentY - y);
				hsv.scrollBy(currentX - x, currentY - y);
					// The 10 px threshold applies to a single move event, so slow drift of a few
					// pixels per event still counts as a tap.
					if (Math.abs(currentX - x) > 10
							|| Math.abs(currentY - y) > 10)
						isclicked = false;
					currentX = x;
					currentY = y;
					if (sv.getWidth() == hsv.getScrollX()+hsv.getWidth()) {
						endRight = true;
					} else
						endRight = false;

					if (hsv.getScrollX() == 0) {
						endLeft = true;
					} else
						endLeft = false;

				break;
			case MotionEvent.ACTION_UP:

				// A tap stops getView from hiding the counter and posts showing the top bar and
				// the counter text for this cell's position.
				if(isclicked){
					strege = false;
					
				mContext.gallery_text_picture_number.post(new Runnable() {
					
					@Override
					public void run() {
						mContext.lay_aux.setVisibility(View.VISIBLE);
						mContext.gallery_text_picture_number.setVisibility(View.VISIBLE);
						mContext.gallery_text_picture_number.setText((position+1) +" of " +  mContext.nt);
					}
				});
				}
				break;
			}
		           }
			return verif;
			}

	}
	 
}
