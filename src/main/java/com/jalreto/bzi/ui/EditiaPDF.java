/*
 * Shows the PDF edition. A background thread asks Parser.getPDF for the edition's URL, takes the
 * last path segment as the file name and posts mUpdateStart back to the main thread. If that file
 * already sits under BZI on external storage, it is opened at once with the vudroid viewer.
 * Otherwise downloadPdf starts a DownloadFile task behind a horizontal progress dialog, and the
 * Incarc runnable later dismisses that dialog and opens the file. The decode service, zoom model
 * and document view are wired together in onCreate before any file is opened, because pdfIncarc
 * only attaches and shows them.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.GoToClickListener;
import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.utils.DownloadFile;

import java.io.File;

import org.vudroid.core.DecodeService;
import org.vudroid.core.DecodeServiceBase;
import org.vudroid.core.DocumentView;
import org.vudroid.core.ViewerPreferences;
import org.vudroid.core.events.CurrentPageListener;
import org.vudroid.core.events.DecodingProgressListener;
import org.vudroid.core.models.CurrentPageModel;
import org.vudroid.core.models.DecodingProgressModel;
import org.vudroid.core.models.ZoomModel;
import org.vudroid.pdfdroid.codec.PdfContext;

public class EditiaPDF extends Activity implements DecodingProgressListener, CurrentPageListener {

	/**
	 * Created once by initDecodeService and released in onDestroy; the document view reads its
	 * pages through it.
	 */
	private DecodeService decodeService;
	private DocumentView documentView;
	private ViewerPreferences viewerPreferences;
	private CurrentPageModel currentPageModel;
	public ProgressDialog mProgressDialog;
	ProgressDialog pd;
	File f;
	Uri u;
	
	String pdfUrl;
	String pdfname;
	
	DownloadFile downloadFile;
	 
	Handler mhandler;
	/**
	 * Reset to false in onCreate and set to true when the download dialog is cancelled.
	 */
	public static boolean endCopy=false;
	/**
	 * Points to the most recently created instance of this screen.
	 */
	public static Activity dst;
	
	ZoomModel zoomModel;
	
	public Handler myhandler;
	
	/**
	 * Posted through mhandler, which was created on the main thread, so the file check and the
	 * dialogs run there.
	 */
	public final Runnable mUpdateStart = new Runnable() {
		@Override
		
		public void run() {
			incarcareArticoleAfisare();
		}
	};
	public final Runnable IncarcExcept = new Runnable() {
		@Override

		public void run() {
			new ErrorDialog(EditiaPDF.this).showJsonError();	
		}
	};

	/**
	 * Expects downloadPdf to have created mProgressDialog before this runs.
	 */
	public final Runnable Incarc = new Runnable() {
		@Override
		
		public void run() {
			mProgressDialog.dismiss();
			pdfIncarc(); 
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_layout);
        
        mhandler = new Handler();
        
        
        pd = new ProgressDialog(this);
        // Cancelling the first wait dialog leaves for the category list instead of staying on an
        // empty viewer.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener(){

			public void onCancel(DialogInterface dialog) {
				Intent intent = new Intent(EditiaPDF.this, Categorii.class);
				EditiaPDF.this.startActivityForResult(intent, 0);
				EditiaPDF.this.finish();
				
			}
        	
        });
        pd.show();
        endCopy = false;
        myhandler = new Handler();
        dst = this;
        // Must come before the wiring below, which calls setContentResolver and setContainerView
        // on the service.
        initDecodeService();
        zoomModel = new ZoomModel();
        DecodingProgressModel progressModel = new DecodingProgressModel();
        progressModel.addEventListener(this);
        currentPageModel = new CurrentPageModel();
        currentPageModel.addEventListener(this);
        documentView = new DocumentView(this, zoomModel, progressModel, currentPageModel);
        // Lets the document view react to each zoom change that the zoom controls commit.
        zoomModel.addEventListener(documentView);
        documentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        decodeService.setContentResolver(getContentResolver());
        decodeService.setContainerView(documentView);
        documentView.setDecodeService(decodeService);
        
        ImageButton ib_editia_pdf_back = (ImageButton)findViewById(R.id.ib_editia_pdf_back);
        ImageButton ib_editia_pdf_info = (ImageButton)findViewById(R.id.ib_editia_pdf_info);
        
        ib_editia_pdf_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(EditiaPDF.this, MainPage.class);
				EditiaPDF.this.startActivityForResult(intent, 0);
				EditiaPDF.this.finish();
				
			}
		});
        ib_editia_pdf_info.setOnClickListener(new GoToInfo(this));

        ImageButton ib_fii_reporter = (ImageButton)findViewById(R.id.ib_fii_reporter);
   	    ImageButton ib_tab_despre_bzi = (ImageButton)findViewById(R.id.ib_tab_despre_bzi);
   	    ImageButton ib_tab_categorii = (ImageButton)findViewById(R.id.ib_tab_categorii);
   	    
   	    
   	    ib_fii_reporter.setOnClickListener(new GoToClickListener(this, Fii_reporter_bzi.class));
		ib_tab_despre_bzi.setOnClickListener(new GoToClickListener(this, Despre_bzi.class));
		ib_tab_categorii.setOnClickListener(new GoToClickListener(this, Categorii.class));
        // Started last, after the views and listeners exist, because the posted runnables use
        // them.
        startLongRunningOp();

    }
    
    void incarcareArticoleAfisare(){
		try{
			pd.dismiss();
			// f is set by the background thread just before mUpdateStart is posted.
			if(f.exists()){
				pdfIncarc();

	    	}else{
	    		downloadPdf(pdfname, pdfUrl);
	    	}
		}catch(Exception e){
			try{
				new ErrorDialog(EditiaPDF.this).showJsonError();
			}
			catch (Exception e1) {
			}
		}
	}
    
    public void startLongRunningOp() {
    	try {
            // The network call runs off the main thread, and its results come back only through
            // the two handlers.
            Thread t = new Thread() {

    		public void run() {
    			try {
				pdfUrl =  Parser.getPDF(EditiaPDF.this);
				filename(pdfUrl);
				f = new File(Environment.getExternalStorageDirectory()+"/BZI/"+pdfname);
				mhandler.post(mUpdateStart);
    			}
							
			catch (Exception e) {
				// The no-internet case is recognised only by this exact exception text. On any
				// other failure mUpdateStart runs with f unset, which closes the progress dialog
				// and shows the error dialog once.
				if(e.toString().compareTo("java.lang.Exception: NOINT") == 0) {
					myhandler.post(new Runnable() {
						public void run() {
							pd.dismiss();
				    		new ErrorDialog(EditiaPDF.this)
				    			.showCustomError("Dispozitivul nu este conectat la internet!");
						}
				    });
				}else{
					mhandler.post(mUpdateStart);
				}
			}
    		}
    	};
    	     t.start();
		} 
    	catch (Exception e) {
			// Reached only if creating or starting the thread fails, not for errors inside run.
			mhandler.post(IncarcExcept);
		}
    }
    
    public void pdfIncarc() {
    	// Built from the same directory and pdfname as f, so it names the file that
    	// incarcareArticoleAfisare checked.
    	u = Uri.parse("file:///"+ Environment.getExternalStorageDirectory()+"/BZI/"+pdfname);
    	decodeService.open(u);
        viewerPreferences = new ViewerPreferences(this);
        RelativeLayout frameLayout = (RelativeLayout)findViewById(R.id.pdflayout);
        frameLayout.addView(documentView);
        ZoomControls zc= new ZoomControls(this);
        RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	      
	    zc.setLayoutParams(lp);
	    
	    zc.setOnZoomOutClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		        zoomModel.decreaseZoom();
		        // commit applies the changed zoom so that registered listeners such as
		        // documentView are told about it.
		        zoomModel.commit();
		      }
		    });
		 
		    zc.setOnZoomInClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		        zoomModel.increaseZoom();
		        zoomModel.commit();
		      }
		    });
		    zc.setGravity(Gravity.BOTTOM| Gravity.RIGHT);
		    frameLayout.addView(zc);
        // Opens the document on its first page.
        documentView.goToPage(0);
        documentView.showDocument();
        viewerPreferences.addRecent(u);
    }

    public void decodingProgressChanged(final int currentlyDecoding) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A decoding count of 0 is shown as the window's full progress.
                getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, currentlyDecoding == 0 ? Window.PROGRESS_END : currentlyDecoding);
            }
        });
    }

    public void currentPageChanged(int pageIndex) {
    }

    private void initDecodeService() {
        // Keeps an existing service; a new one is made only when the field is null, as after
        // onDestroy.
        if (decodeService == null) {
            decodeService = createDecodeService();
        }
    }

    protected DecodeService createDecodeService() {
        return new DecodeServiceBase(new PdfContext());
    }

    
    protected void onStop() {
        super.onStop();
    }

     protected void onDestroy() {
         // Releases the decoding resources before teardown; clearing the field means
         // initDecodeService would build a fresh service.
         decodeService.recycle();
         decodeService = null;
         super.onDestroy();
     }
    
     void downloadPdf(String filename, String pdfUrl) throws Exception {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			   public void onCancel(DialogInterface dialog) {
				   // Stops the download task, records the cancellation in endCopy and closes the
				   // viewer.
				   downloadFile.cancel(true);
				   endCopy = true;
				   EditiaPDF.this.finish();
			   }
			});
			mProgressDialog.setMessage("Download PDF");
			mProgressDialog.setIndeterminate(false);
			// Uses a 0 to 100 scale, so progress is shown as a percentage.
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.show();
			downloadFile = new DownloadFile(EditiaPDF.this, filename);
			downloadFile.execute(pdfUrl);
		}	
		
		/**
		 * Keeps everything after the last '/': "a/b/editie.pdf" gives "editie.pdf", and a string
		 * with no slash gives index -1, so the whole string is kept. The result is also stored in
		 * pdfname, which f and pdfIncarc rely on.
		 */
		String filename(String urlFile){
			int index = urlFile.lastIndexOf('/');
			pdfname = (urlFile.substring(index+1));
			
			return pdfname;
		}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back starts the main page as a new screen for a result rather than just closing this
		// one, and it does not set MainPage.finish_all_app.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainPage.class);
			startActivityForResult(intent, 0);
			finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Finishes when the close-all flag is set by the time a screen started from here returns.
		if(MainPage.finish_all_app)
			finish();
	}

}
