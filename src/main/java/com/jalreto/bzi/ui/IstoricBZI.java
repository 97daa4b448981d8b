/*
 * Shows the history screen from its layout; its only control wired up here is a back button
 * handled by BackClickListener.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;

public class IstoricBZI extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.istoric_bzi);
		
		ImageButton ib_istoric_bzi_back = (ImageButton)findViewById(R.id.ib_istoric_bzi_back);
		ib_istoric_bzi_back.setOnClickListener(new BackClickListener(this));
	}
}
