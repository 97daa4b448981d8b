/*
 * Offers four ways to send a report: text, photo, audio and video. Each option is a layout that
 * starts its own screen for a result. The tab buttons switch to the other sections through
 * GoToClickListener, and the info button opens the info screen. Leaving by the back button or the
 * Back key sets MainPage.finish_all_app, and onActivityResult closes this screen when that flag is
 * set after a started screen returns.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.GoToClickListener;

public class Fii_reporter_bzi extends Activity{
	
	/**
	 * Shared by all four option handlers; each click overwrites it with a new intent.
	 */
	Intent intent;
	
	ImageButton button_info;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fii_reporter_bzi);
        

        button_info = (ImageButton)findViewById(R.id.button_info);
    	button_info.setOnClickListener(new GoToInfo(this));
        /**
         * Redirectionare optiuni fii reporter
         */
        RelativeLayout lay_fii_rep_trim_txt = (RelativeLayout)findViewById(R.id.lay_fii_rep_trim_txt);
        lay_fii_rep_trim_txt.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Started for a result so that onActivityResult runs here when that screen closes.
				intent = new Intent( Fii_reporter_bzi.this, TrimiteText.class);
				Fii_reporter_bzi.this.startActivityForResult(intent, 0);				
			}
		});
        
        RelativeLayout lay_fii_rep_incarc_foto = (RelativeLayout)findViewById(R.id.lay_fii_rep_incarc_foto);
        lay_fii_rep_incarc_foto.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				intent = new Intent( Fii_reporter_bzi.this, IncarcaFoto.class);
				Fii_reporter_bzi.this.startActivityForResult(intent, 0);				
			}
		});
        
        RelativeLayout lay_fii_rep_incarc_audio = (RelativeLayout)findViewById(R.id.lay_fii_rep_incarc_audio);
        lay_fii_rep_incarc_audio.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				intent = new Intent( Fii_reporter_bzi.this, IncarcaAudio.class);
				Fii_reporter_bzi.this.startActivityForResult(intent, 0);			
			}
		});
        
        RelativeLayout lay_fii_rep_incarc_video = (RelativeLayout)findViewById(R.id.lay_fii_rep_incarc_video);
        lay_fii_rep_incarc_video.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				intent = new Intent( Fii_reporter_bzi.this, IncarcaVideo.class);
				Fii_reporter_bzi.this.startActivityForResult(intent, 0);				
			}
		});
        
        
        ImageButton ib_fii_rep_bzi_back = (ImageButton)findViewById(R.id.ib_fii_rep_bzi_back);
        ib_fii_rep_bzi_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Sets the close-all flag before finishing so that screens which started this one
				// for a result also finish.
				MainPage.finish_all_app = true;
				Fii_reporter_bzi.this.finish();			
			}
		});
        
        ImageButton ib_tab_categorii = (ImageButton)findViewById(R.id.ib_tab_categorii);
   	    ImageButton ib_tab_despre_bzi = (ImageButton)findViewById(R.id.ib_tab_despre_bzi);
   	    ImageButton ib_tab_editia_pdf = (ImageButton)findViewById(R.id.ib_tab_editia_pdf);
   	    
   	    
   	    ib_tab_categorii.setOnClickListener(new GoToClickListener(this, Categorii.class));
		ib_tab_despre_bzi.setOnClickListener(new GoToClickListener(this, Despre_bzi.class));
		ib_tab_editia_pdf.setOnClickListener(new GoToClickListener(this, EditiaPDF.class));
       
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The hardware Back key has the same close-all effect as the back
		// button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			MainPage.finish_all_app = true;
			this.finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the flag is set when a started screen returns, this screen closes as well, passing
		// the close along the chain.
		if(MainPage.finish_all_app)
			finish();
	}
}
