/*
 * Shows Actualitate.article.photo_gallery in a CustomGallery, starting at the intent's "index".
 * The layout depends on multi-touch support, and a VerifyError from ExistMultiTouch counts as
 * none. The adapter is HelloGallery2, or HelloGallery if constructing HelloGallery2 throws
 * VerifyError, recorded in oldversionactive. Each selection updates the prev/next arrows, hides
 * the top bar after the first callback and stores a new clickpeerf Runnable that may perform a
 * click on the selected item's zoom view. Many fields are static and are shared with the adapters
 * and CustomGallery, so the back paths reset them before finishing, and onDestroy releases adapter
 * images and threads.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.HelloGallery;
import com.jalreto.bzi.adapters.HelloGallery2;
import com.jalreto.bzi.objects.ExistMultiTouch;

import java.util.ArrayList;

public class GalleryClass extends Activity
{
	/**
	 * Static, so it always refers to the gallery of the most recently created instance.
	 */
	public static CustomGallery g;
	boolean notfirsttime =false;
	/**
	 * Not assigned in this class; clickpeerf adds it to loadedpict and compares it with
	 * realposition.
	 */
	public static int lastloaded = -1;
	/**
	 * Stays -2 until the first selection callback, then holds the selected position.
	 */
	public static int realposition = -2;
	/**
	 * Only ever set to true here, so once the fallback adapter is used it stays true for later
	 * instances in the same process.
	 */
	public static boolean oldversionactive = false;
	public Handler mhandler;
	/**
	 * Photo count, assigned after the selection listener is registered; the listener uses it to
	 * disable the next arrow on the last item.
	 */
	public int nt;
	public int clickedPosition;
	public TextView gallery_text_picture_number;
	ImageButton ib_gallery_back;
	public RelativeLayout lay_aux;
	HelloGallery2 hg2;
	HelloGallery hg;
	boolean multi;
	public static Runnable clickpeerf;
	public static int nrofpict = 0;
	
	/**
	 * Positions recorded by clickpeerf; a fresh list is created in each onCreate.
	 */
	public static ArrayList<Integer> loadedpict ;
	/**
	 * Once clickpeerf has clicked zoom for a position, blocat equals it, so later runs do nothing
	 * until the next selection resets it to -1.
	 */
	int blocat = -1;
	View auxview = null;
	int auxpos = -1;
	boolean movedLeft = false;
	// Hides the top bar of the active gallery adapter
	public void hideTopBar()
	{
		// The flag is set and the gallery refreshed only when the state actually changes, but
		// firsteverzoom is cleared in every case. HelloGallery keeps hideTopBar as a static field,
		// while HelloGallery2 keeps it per instance.
		if(oldversionactive)
		{
			if(!HelloGallery.hideTopBar)
			{
				HelloGallery.hideTopBar=true;
				g.refreshDrawableState();
			}
			HelloGallery.firsteverzoom = false;
		}
		else
		{
			if(!hg2.hideTopBar)
			{
				hg2.hideTopBar=true;
				g.refreshDrawableState();
			}
			hg2.firsteverzoom =false;
		}
	}                                                                                            
	// Shows the top bar and back button again
	public void showTopBar()
	{ 
		// Does nothing if the flag is already false, even when lay_aux is hidden; onItemClick
		// therefore also sets lay_aux visible itself.
		if(oldversionactive)
		{
			if(HelloGallery.hideTopBar)
			{
				lay_aux.setVisibility(View.VISIBLE);
				ib_gallery_back.setVisibility(View.VISIBLE);
				HelloGallery.hideTopBar=false;
				g.refreshDrawableState();
			}
		}
		else
		{
			if(hg2.hideTopBar)
			{
				lay_aux.setVisibility(View.VISIBLE);
				ib_gallery_back.setVisibility(View.VISIBLE);
				hg2.hideTopBar=false;
				g.refreshDrawableState();
			}
		}
	} 
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);
		loadedpict = new ArrayList<Integer>() ;
		multi = false;
		try
		{
			multi = (new ExistMultiTouch(this)).getExistMulti();
		} catch(VerifyError erre){}
		if(multi)
		setContentView( R.layout.gallery_multi );
		else
			setContentView( R.layout.gallery );
		gallery_text_picture_number = (TextView)findViewById(R.id.gallery_text_picture_number);
		lay_aux = (RelativeLayout) findViewById(R.id.lay_aux);
		mhandler = new Handler();
		// A VerifyError while building HelloGallery2 switches to the older adapter for the rest of
		// this activity.
		try
		{   hg2= new HelloGallery2(this);
			hg2.hideTopBar = false;
		}
		catch (VerifyError e)
		{   hg = new HelloGallery(this);
			HelloGallery.hideTopBar = false;
			oldversionactive = true;
		}

		try 
		{
			g = (CustomGallery) findViewById(R.id.gallery);
			g.buildDrawingCache();
		}
		catch (Exception e){Log.e(e.toString(), e.toString());}
		int index = getIntent().getIntExtra("index", 0);
			if (oldversionactive)
			{	
				g.setAdapter(hg);
				nrofpict = hg.getCount();
			}
			else
			{
				g.setAdapter(hg2);
				nrofpict = hg2.getCount();
			}
			// Opens at the requested photo, index 0 if the extra is absent.
			g.setSelection(index);
			g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				public void onItemSelected(AdapterView<?> arg0, final View arg1,
						int arg2, long arg3)
				{
					// Every new selection re-enables scrolling; clickpeerf turns it off again
					// after a zoom click.
					CustomGallery.enablescroll = true;
					if(!multi) 
						lay_aux.setVisibility(View.GONE);
						
					auxview = arg1;
					// auxpos starts at -1 and nothing here changes it, so movedLeft stays false.
					if(auxpos != -1)
					{
						if(auxpos > arg2)
							movedLeft = true;
						else
							movedLeft = false;
					}
					
					realposition = arg2;
					blocat   = -1;
						// Uses auxview, which each selection overwrites, so the view it clicks
						// belongs to the latest selection, not necessarily to arg1. Example: multi
						// on, lastloaded 3, realposition 3, blocat -1, untagged view: it clicks
						// zoom, disables scrolling, tags the view 3 and sets blocat to 3. If
						// instead lastloaded is 2 but 3 is already in loadedpict, it clicks
						// regardless of the tag. If arg1 was null, it falls back to the first
						// visible child.
						clickpeerf = new Runnable()
						{
							public void run()
							{	
								if(multi)
								{
									if(!loadedpict.contains(lastloaded))
									{
										loadedpict.add(lastloaded);
									}
									// This guard encloses both the branch below and its else
									// branch.
									if(blocat != realposition)
									if(lastloaded == realposition)
									{
										if(arg1 != null)
										{
											View v = auxview.findViewById(R.id.gallery_zoom_in);
											if(v != null)
											if(auxview.getTag() == null)
											{
												v.performClick();
												CustomGallery.enablescroll = false;
												auxview.setTag(realposition);
												blocat = realposition;
												Log.e("aici da dadaa",""); 
											}
										}
										else
										{
											try
											{
												g.getChildAt(0).findViewById(R.id.gallery_zoom_in).performClick();
											} catch (Exception e){e.printStackTrace();}
										}
									}
									else
										if(loadedpict.contains(realposition))
										{
											if(auxview != null)
											{
												View v = auxview.findViewById(R.id.gallery_zoom_in);
												if(v != null)
												{
													v.performClick();
													auxview.setTag(realposition);
													blocat = realposition;
													Log.e("aici da dadaa22",""); 
												}
											}
										}
									
								}
							}
						};
					    if(multi)
					    HelloGallery2.entlarge[0] = false;
						// Example with nt 5: position 0 disables the prev arrow and position 4
						// disables next; the other positions restore the normal drawables.
						if (arg2 == 0)
						{
							if(oldversionactive)
								hg.pict_left_shape.setBackgroundResource(R.drawable.prev_pict_disabled);
							else 
								hg2.pict_left_shape.setBackgroundResource(R.drawable.prev_pict_disabled);
						}
						else
						{
							if(oldversionactive)
								hg.pict_left_shape.setBackgroundResource(R.drawable.prev_pict_normal);
							else 
								hg2.pict_left_shape.setBackgroundResource(R.drawable.prev_pict_normal);
						}
						if (arg2 == nt - 1)
						{
							if(oldversionactive)
								hg.pict_right_shape.setBackgroundResource(R.drawable.next_pict_disabled);
							else
								hg2.pict_right_shape.setBackgroundResource(R.drawable.next_pict_disabled);
						}
						else
						{
							if(oldversionactive)
								hg.pict_right_shape.setBackgroundResource(R.drawable.next_pict_normal);
							else
								hg2.pict_right_shape.setBackgroundResource(R.drawable.next_pict_normal);
						}
						// hg is non-null only after the fallback, so exactly one adapter gets
						// strege set.
						if(hg!=null)
							hg.strege = true;
						else hg2.strege = true;
						// The first selection callback leaves the bar visible; every later one
						// hides it.
						if(notfirsttime)
						{	GalleryClass.this.hideTopBar();
						}
						else
						{	notfirsttime =true;
							
						}
				}
				
				public void onNothingSelected(AdapterView<?> arg0)
				{
					
				}
			});
        
			// Counted from the article's photo list, not from the adapter count stored in
			// nrofpict.
			nt = Actualitate.article.photo_gallery.size();
			g.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{	
					Log.e("aici",""+position+" "+(realposition));
			        GalleryClass.this.showTopBar();
			        clickedPosition = position;
					// For example, clicking position 2 with nt 5 shows "3 of 5".
					gallery_text_picture_number.setText(String.valueOf(position + 1) + " of " + nt);
					gallery_text_picture_number.setVisibility(View.VISIBLE);
					lay_aux.setVisibility(View.VISIBLE);
				}            
			});

        	ib_gallery_back = (ImageButton) findViewById(R.id.ib_gallery_back);
        	ib_gallery_back.setOnClickListener(new View.OnClickListener()
        	{
				public void onClick(View v)
				{
					CustomGallery.enablescroll = true;
					if(oldversionactive)
					{
						HelloGallery.hideTopBar=false;
					}
					else
					{
						hg2.hideTopBar=false;
					}
					GalleryClass.this.finish();
				}
        	});

	}
	/**
	 * Returns true even at the last item, where nothing moves. For example, with nt 5 and
	 * selection 4, 5 < 5 is false. It returns false only when something throws.
	 */
	public boolean next()
	{
		try
		{
			if (g.getSelectedItemPosition() + 1< nt)
				g.setSelection(g.getSelectedItemPosition() + 1, true);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}

	}
	/**
	 * Like next: at position 0 nothing moves but true is still returned.
	 */
	public boolean prev()
	{ 
		try
		{
			if (g.getSelectedItemPosition() - 1 >= 0)
				g.setSelection(g.getSelectedItemPosition() - 1, true);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}   
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (MainPage.finish_all_app == true) finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Static flags are reset so the next gallery opens with the
		// bar visible and scrolling on.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Only the fallback adapter also gets strege set here. Returning true consumes the key
			// so super does not handle it.
			if(oldversionactive)
			{
				HelloGallery.hideTopBar=false;
				hg.strege=true;
			}
			else
			{
				hg2.hideTopBar=false;
			}
			CustomGallery.enablescroll = true;
			this.finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
  
	@Override
	protected void onDestroy()
	{
		// Images are recycled only when multip is nonzero. Each adapter type has its own thread
		// shutdown call.
		if(oldversionactive)
		{
			if(hg.multip !=0)
			hg.recycleImage();
			hg.stopThreadLoader();
			HelloGallery.firsteverzoom = false;
		}
		else
		{
			if(hg2.multip !=0)
			hg2.recycleImage();
			hg2.firsteverzoom = false; 
			hg2.endThread();
		}
		
		super.onDestroy();
	}

  }
