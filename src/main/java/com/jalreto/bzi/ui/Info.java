/*
 * Shows the info screen with a back button, choosing its background image from the screen height.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;

public class Info extends Activity 
{
	int ScreenHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		Display display = getWindowManager().getDefaultDisplay();
		ScreenHeight = display.getHeight();
		
		// The height is in pixels: 800 selects info_back_1, 854 selects info_back_2, and any other
		// height keeps the background set in the layout.
		if(ScreenHeight == 800)
			((ImageView)this.findViewById(R.id.img_info)).setBackgroundResource(R.drawable.info_back_1);
		else if (ScreenHeight == 854)
			((ImageView)this.findViewById(R.id.img_info)).setBackgroundResource(R.drawable.info_back_2);
		
		ImageButton ib_back_info = (ImageButton)findViewById(R.id.ib_back_info);
		ib_back_info.setOnClickListener(new BackClickListener(this));
	}
}
