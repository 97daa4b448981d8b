/*
 * Displays the redactie_bzi layout and gives its back image button a BackClickListener built with
 * this activity.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;

public class RedactieBZI extends Activity{
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.redactie_bzi);
		ImageButton ib_redactie_bzi_back = (ImageButton) this.findViewById(R.id.ib_redactie_bzi_back);
		ib_redactie_bzi_back.setOnClickListener(new BackClickListener(this));
	}

}
