/*
 * Plays one video chosen by the intent's "index" from Actualitate.article.video_gallery in a
 * VideoView with attached playback controls, starting at once.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.jalreto.bzi.R;

public class GalleryClassVideo extends Activity
{
	VideoView v_imagine;
	MediaController mc;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.gallery_video );
		// Defaults to 0, so a missing extra plays the first video.
		int index = getIntent().getIntExtra("index", 0);
		String url = Actualitate.article.video_gallery.get( index).video ;
		
		v_imagine =  (VideoView) findViewById( R.id.v_imagine );
		v_imagine.setVisibility( View.GONE );
		mc = new MediaController(this);
		mc.setAnchorView( v_imagine );
		v_imagine.setMediaController( mc );
		v_imagine.setVideoPath( url );
		v_imagine.setVisibility( View.VISIBLE );
		v_imagine.start();
	}
}
