/*
 * Displays the termeni_si_conditii layout and gives its back image button a BackClickListener
 * built with this activity.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;

public class TermeniSiConditii extends Activity{
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.termeni_si_conditii);
		ImageButton ib_termeni_si_conditii_back = (ImageButton) this.findViewById(R.id.ib_termeni_si_conditii_back);
		ib_termeni_si_conditii_back.setOnClickListener(new BackClickListener(this));

	}

}
