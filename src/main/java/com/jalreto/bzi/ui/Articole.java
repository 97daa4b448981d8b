/*
 * Shows a list of articles, either for one category or for a search, and opens the chosen article.
 * onCreate reads the intent extras "tip", "id", "color" and "name" or "termeni", shows a progress
 * dialog and starts a worker thread. The worker fills titles through Parser and then posts
 * mUpdateStart to mHandlerIncarcare, which builds the list on the main thread. If the load fails,
 * it posts an error dialog instead, and that dialog's OK finishes the screen. The static fields
 * cautareSauCategorie, termeni and pageNumber hold the mode, the search terms and the page used by
 * that load.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.ArticoleAdapter;
import com.jalreto.bzi.adapters.GoToClickListener;
import com.jalreto.bzi.objects.ArticleHolder2;
import com.jalreto.bzi.objects.FinishDialog;

import java.util.ArrayList;

public class Articole extends Activity{
	TextView txt_view;
	String idCateg;
	String nameCateg;
    Handler mHandlerIncarcare;
    /**
     * Set in onCreate from the "tip" extra and read by the worker and by incarcareArticoleAfisare;
     * being static, it holds the value from the most recently created Articole.
     */
    public static int cautareSauCategorie;//0-categorie, 1-cautare
    public static String termeni;
    /**
     * Appended as a string to the search call, so the first page sends "1"; nothing in this class
     * changes it.
     */
    public static int pageNumber=1;
    AlertDialog.Builder builderl ;
    int color;
    
    ProgressDialog pd;
    Intent intent;
    
    ArrayList<ArticleHolder2> titles;
    
    ArticoleAdapter adapter;
    ListView articole;
    
    boolean err=false;
    
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Shared by both error runnables: OK closes the screen and stops the adapter's loader. The
        // try is there because an error can arrive before any adapter exists, which makes adapter
        // null.
        builderl = new AlertDialog.Builder(this);
        builderl.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	finish();
				try{
					adapter.stopThreadLoader();
				}catch (Exception e) {
					Log.e("stopt thr", "e");
				}
            }
        });
        setContentView(R.layout.articole);
        
        pd = new ProgressDialog(this);
        pd.setTitle(R.string.cautare);
        // Cancelling the progress dialog, for example with Back, abandons the load and closes the
        // screen.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
                pd.dismiss();
                finish();
				try{
					adapter.stopThreadLoader();
				}catch (Exception e) {
					Log.e("stopt thr", "e");
				}
			}
		});
        pd.show();
        
        // Created on the UI thread in onCreate, so runnables posted to it from the worker thread
        // run on the UI thread.
        mHandlerIncarcare = new Handler();
        
        RelativeLayout spate_artic_titl = (RelativeLayout) findViewById(R.id.spate_artic_titl);
        //back button on titlebar
        ImageButton articole_back = (ImageButton) findViewById(R.id.articole_back);
        articole_back.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				finish();				
			}
		});
        cautareSauCategorie=getIntent().getIntExtra("tip", 0);
        idCateg = getIntent().getStringExtra("id");
        // Defaults to the first category's red when the caller sends no color.
        color = getIntent().getIntExtra("color", Categorii.kCategoryColor0);
        TextView tv_articole_titlu = (TextView) this.findViewById(R.id.tv_articole_titlu);
        // tip 1 means search mode: the title text is cleared and the search logo is used as the
        // title background. Any other value shows the category name as the title.
        if (cautareSauCategorie==1)
        {
        	nameCateg = getIntent().getStringExtra("termeni");
        	tv_articole_titlu.setText("");
        	spate_artic_titl.setBackgroundResource(R.drawable.logo_cautare_0);
        }else
        {
        	nameCateg = getIntent().getStringExtra("name");
        	tv_articole_titlu.setText(nameCateg);
        }
        // Started last, because the worker reads cautareSauCategorie and idCateg, which are set
        // above.
        startLongRunningOperationIncarcareArticole();
    }

    void startLongRunningOperationIncarcareArticole() {
		Thread t = new Thread() {
			public void run() {
				try {
					// incarcareArticole catches its own load errors; this catch only logs anything
					// else that escapes it.
					incarcareArticole();
				} catch (Exception e) {
					Log.e("articole","thread");
				}
			}
		};
		t.start();
	}
    
    /**
     * Posted by the worker only after a successful parse, so titles is already filled when it
     * runs.
     */
    public final Runnable mUpdateStart = new Runnable() {
        public void run() {
        	try{
				incarcareArticoleAfisare();
        	}catch (Exception e) {
        		Log.e("articole","runnable");
			}
        }
    };
    
	void incarcareArticoleAfisare(){
		// With no results, only search mode shows the "no find" message and finishes; an empty
		// category keeps an empty screen. The progress dialog is dismissed in both cases.
		if(titles.size()!=0)
        {
    		adapter = new ArticoleAdapter(this, R.id.lv_articole, titles, color);
    		articole=(ListView)findViewById(R.id.lv_articole);
            articole.setAdapter(adapter);
			articole.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View v, int arg2,
						long arg3) {
					try
					{
						intent = new Intent(Articole.this, Actualitate.class);
						// Each row carries the article id in its title_hidden_id view. That id is
						// forwarded together with the category name, or with the search terms in
						// search mode.
						txt_view = (TextView) v.findViewById(R.id.title_hidden_id);
						intent.putExtra("id", txt_view.getText());
						intent.putExtra("name", nameCateg);
						// Started for a result so that onActivityResult can check the app-wide
						// finish flag when the article screen returns.
						startActivityForResult(intent,0);
					}catch (Exception e) {
						Log.e("err1",e.toString());
					}
				}
			});
        }else{
        	if(cautareSauCategorie!=0)
        		FinishDialog.finishWithMessage(this, getString(R.string.no_find));
        }
        pd.dismiss();
	}
	
	void incarcareArticole(){
		// Each load starts with a new list, which Parser fills in place.
		titles = new ArrayList<ArticleHolder2>();
        try {
        	if(cautareSauCategorie==0)
        		Parser.getArticlesByCategoryId(this,titles, idCateg);
        	else{
        		// The search terms are read again from the intent into the static termeni before
        		// the search call.
        		termeni=getIntent().getStringExtra("termeni");
        		Parser.search(this,titles, termeni,pageNumber+"");
        	}
        	mHandlerIncarcare.post(mUpdateStart);
        } catch (Exception e) {
        	err=true;
        	// Matches the exception's full toString text: an Exception whose message is exactly
        	// NOINT gets the "not connected" dialog, and every other failure gets the generic one.
        	if(e.toString().compareTo("java.lang.Exception: NOINT")==0)
            	mHandlerIncarcare.post(new Runnable() {
    				public void run() {
    		        	try{
    		        		pd.dismiss();
    		        		builderl.setMessage("Dispozitivul nu este conectat la internet!");
            				builderl.create().show();
    		        	}catch (Exception e) {
    		        		Log.e("articole","runnable");
    					}
    		        }
    			});
            else
            	mHandlerIncarcare.post(new Runnable() {
    				public void run() {
    		        	try{
    		        		pd.dismiss();
    		        		builderl.setMessage("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
            				builderl.create().show();
    		        	}catch (Exception e) {
    		        		Log.e("articole","runnable");
    					}
    		        }
    			});
        }
        ImageButton ib_tab_editia_pdf = (ImageButton) this.findViewById(R.id.ib_tab_editia_pdf);
        ImageButton ib_fii_reporter = (ImageButton) this.findViewById(R.id.ib_fii_reporter);
        ImageButton ib_tab_despre_bzi = (ImageButton) this
        .findViewById(R.id.ib_tab_despre_bzi);
        
        // Each bottom tab button opens its screen through GoToClickListener, given the target
        // activity class.
        ib_tab_editia_pdf.setOnClickListener(new GoToClickListener(this, EditiaPDF.class));
        
        ib_fii_reporter.setOnClickListener(new GoToClickListener(this, Fii_reporter_bzi.class));
		ib_tab_despre_bzi.setOnClickListener(new GoToClickListener(this,Despre_bzi.class));
    }
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // Back finishes the screen and still passes the key on to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	      finish();
	    return super.onKeyDown(keyCode, event);
	  }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Categorii sets this flag from its back actions. When a child returns with the flag set,
	    // this screen also closes, which unwinds the stack. The try covers an adapter that was
	    // never created.
	    if (MainPage.finish_all_app)
	    {
	      finish();
	  	  try{
			adapter.stopThreadLoader();
	  	  }catch (Exception e) {
	  		Log.e("stopt thr", e.toString());
		  }
	    }
	  }
}
