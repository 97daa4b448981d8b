/*
 * Lists the categories held in MainPage.categories and opens Articole for the tapped row. The
 * row's id, its name and a colour chosen from its position go with it. The title-bar back button
 * and the Back key both set the shared flag MainPage.finish_all_app before finishing.
 * onActivityResult here, and in the other screens, checks that flag so the screens above also
 * close.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.CategoriesAdapter;
import com.jalreto.bzi.adapters.GoToClickListener;
import com.jalreto.bzi.objects.CategoriesHolder;
import com.jalreto.bzi.objects.ErrorDialog;

import java.util.ArrayList;

public class Categorii extends Activity {
	/**
	 * Public and static so that Articole can use it as its default colour.
	 */
	public final static int kCategoryColor0 = 0xffdd312a;
	final int kCategoryColor1 = 0xff20319b;
	final int kCategoryColor2 = 0xff209b4b;
	final int kCategoryColor3 = 0xffdd7a2a;
	final int kCategoryColor4 = 0xff00bac6;
	private ListView lv_categorii;
	
	AlertDialog.Builder builderl;
	ImageButton  button_info;
	public Intent intent;
	/**
	 * aux and auxColor remember the highlighted row's name view and its colour before the
	 * highlight.
	 */
	TextView aux;
	int auxColor;
	TextView txt_view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categorii);
		// back button to the previous screen and info button
		button_info = (ImageButton)findViewById(R.id.button_info);
		button_info.setOnClickListener(new GoToInfo(this));
		ImageButton button_categorii_back = (ImageButton) findViewById(R.id.button_categorii_back);
		button_categorii_back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				MainPage.finish_all_app=true;
				finish();
			}
		});
		
		// The local refers to the same list object that MainPage.categories holds.
		ArrayList<CategoriesHolder> categories = MainPage.categories;

		try {
			lv_categorii = (ListView) findViewById(R.id.lv_categorii);
			// If setting up the adapter or the listeners throws, the JSON error dialog is shown
			// instead.
			lv_categorii.setAdapter(new CategoriesAdapter(this, R.layout.cell_categorii, categories));
			lv_categorii.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Intent intent = new Intent(Categorii.this, Articole.class);
					// txt_view is reused: first it reads the row's category id, then its name.
					txt_view = (TextView) arg1.findViewById(R.id.category_id);
					intent.putExtra("id", txt_view.getText());
					txt_view = (TextView) arg1.findViewById(R.id.category_name);
					intent.putExtra("name", txt_view.getText());
					// Example: the tap at position 7 gets calculateColor(7), which is
					// kCategoryColor2.
					intent.putExtra("color", calculateColor(arg2));
					startActivityForResult(intent,0);
				}
			});
			lv_categorii.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener(){
				// Handles selection from keys or a trackball: the new row's name turns white after
				// its colour is saved.
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The row selected before gets its own colour back when the selection moves.
					if (aux != null)
						aux.setTextColor(auxColor);
					aux = (TextView)arg1.findViewById(R.id.category_name);
					auxColor = aux.getCurrentTextColor();
					aux.setTextColor(Color.WHITE);
				}
				public void onNothingSelected(AdapterView<?> arg0) {}});
		} catch (Exception e) {
			new ErrorDialog(this).showJsonError();
		}

		ImageButton ib_tab_categorii = (ImageButton) this.findViewById(R.id.ib_tab_categorii);
		
		// Marks the categories tab as the current one.
		ib_tab_categorii.setBackgroundResource(R.drawable.tab_categorii_clicked);
		
		ImageButton ib_fii_reporter = (ImageButton) this.findViewById(R.id.ib_fii_reporter);
		ImageButton ib_tab_despre_bzi = (ImageButton) this
				.findViewById(R.id.ib_tab_despre_bzi);
		ImageButton ib_tab_editia_pdf = (ImageButton) this
				.findViewById(R.id.ib_tab_editia_pdf);
		ib_fii_reporter.setOnClickListener(new GoToClickListener(this,Fii_reporter_bzi.class));
		ib_tab_despre_bzi.setOnClickListener(new GoToClickListener(this,Despre_bzi.class));
		ib_tab_editia_pdf.setOnClickListener(new GoToClickListener(this,EditiaPDF.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // Back acts like the title-bar back button: it sets the global finish flag
	    // and consumes the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	      MainPage.finish_all_app=true;
	  	  finish();
	  	  return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A child screen returning while the flag is set makes this screen close too.
	    if (MainPage.finish_all_app)
	      finish();
	  }
	
	/**
	 * Cycles through the five colours by position: 0 to 4 map to colours 0 to 4, and 5 starts
	 * again at colour 0. A negative position gives a negative remainder in Java, matches no case,
	 * and falls through to kCategoryColor0.
	 */
	int calculateColor(int position) {
		
		switch (position % 5) {
		case 0:
			return kCategoryColor0;
		case 1:
			return kCategoryColor1;
		case 2:
			return kCategoryColor2;
		case 3:
			return kCategoryColor3;
		case 4:
			return kCategoryColor4;
		}
		return kCategoryColor0;
	}
}
