/*
 * Shows a form for name, email, phone and message, checks the name and email, then uploads the
 * file named by the Intent extra "path" with those fields through Parser.createPhotoShout. The
 * upload runs on a worker thread behind a cancelable progress dialog. Every branch of the worker
 * writes an outcome to the static RASPUNS and posts loadPicture through myhandler, which dismisses
 * the dialog and closes the screen on the main thread. The on-screen back button sets RASPUNS to 0
 * before closing.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;

import java.io.File;
import java.util.regex.Pattern;

public class FormularFileActivity extends Activity {
	/**
	 * Static, so the outcome outlives this instance and can be read from other classes after
	 * finish(). It holds 0 for the back button, UPLOADED_FOTO (101) for a true result, and
	 * EROR_UPLOADED_FOTO (102) for a false result or an exception.
	 */
	public static int RASPUNS = 0;
	private ProgressDialog mSpinner;
	/**
	 * Worker that runs the upload, kept as a field so the dialog's cancel listener can interrupt
	 * it.
	 */
	Thread t;
	Handler myhandler;
	public static final int UPLOADED_FOTO = 101;
	public static final int EROR_UPLOADED_FOTO = 102;
	String pathFileget;
	EditText et_trimite_txt_nume,et_trimite_txt_email,et_trimite_txt_telefon,et_trimite_txt_mesaj;
	ImageButton btn_trimite_txt_send_mes;
	
	String full_name,email,phone,message,mesaj_eroare;
	
	AlertDialog.Builder builderl;
	
	/**
	 * The worker posts this so the dialog dismissal and finish() run on the main thread; all three
	 * worker branches end here.
	 */
	Runnable loadPicture = new Runnable(){
			public void run() {
				mSpinner.dismiss();
				finish();			
			}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread in onCreate, so runnables posted to it from the worker run on
		// the main looper.
		myhandler = new Handler();	
		// If the extra is absent this is null, and new File(null) in the worker throws
		// NullPointerException; the catch then reports EROR_UPLOADED_FOTO.
		pathFileget = getIntent().getStringExtra("path");	
		
		setContentView(R.layout.trimite_text);
		
		ImageButton ib_trim_back = (ImageButton)findViewById(R.id.ib_trim_back);
		ib_trim_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RASPUNS=0;
				finish();
			}
		});		
		
		// Built once while mesaj_eroare is still null; the click handler sets the message again
		// before each show, so the current error text appears.
		builderl = new AlertDialog.Builder(this);
		builderl.setMessage(mesaj_eroare)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});		
		
		et_trimite_txt_nume = (EditText)findViewById(R.id.et_trimite_txt_nume);
		et_trimite_txt_email = (EditText)findViewById(R.id.et_trimite_txt_email);
		et_trimite_txt_telefon = (EditText)findViewById(R.id.et_trimite_txt_telefon);
		et_trimite_txt_mesaj = (EditText)findViewById(R.id.et_trimite_txt_mesaj);
		btn_trimite_txt_send_mes = (ImageButton)findViewById(R.id.btn_trimite_txt_send_mes);
		btn_trimite_txt_send_mes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {								
				
				// Asks to hide the soft keyboard with each field's window token, so it closes
				// whichever field has focus.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_trimite_txt_nume.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_trimite_txt_email.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_trimite_txt_telefon.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_trimite_txt_mesaj.getWindowToken(),0);
				
				full_name = et_trimite_txt_nume.getText().toString();
				email =  et_trimite_txt_email.getText().toString();
				phone = et_trimite_txt_telefon.getText().toString();
				message = et_trimite_txt_mesaj.getText().toString();				
				
				// A result of 0 means the input passed; 1 or 2 leaves mesaj_eroare set and one
				// field cleared, and nothing is uploaded.
				int eroare_text = verificareCampuri(full_name,email,phone,message);				
				if(eroare_text != 0){
					builderl.setMessage(mesaj_eroare);
					builderl.create().show();					
				}else{					
					mSpinner = ProgressDialog.show(FormularFileActivity.this,getString(R.string.ms_astptati),getString(R.string.ms_trim_fil), true);
					// Cancelling calls t.interrupt(), which is only a request; the worker still
					// posts loadPicture once Parser returns or throws.
					mSpinner.setCancelable(true);
					mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog){
							t.interrupt();
							mSpinner.dismiss();
						}
					});					
					mSpinner.show();					
					
						t = new Thread() {
							public void run() {
								try{
									if(Parser.createPhotoShout(
										FormularFileActivity.this, 
										new File(pathFileget), 
										full_name, 
										email, 
										phone, 
										message
									)){
										
										// If createPhotoShout returns false, the failure is
										// recorded and posted the same way.
										RASPUNS=UPLOADED_FOTO;
										myhandler.post(loadPicture);
										
									} else {
										RASPUNS=EROR_UPLOADED_FOTO;
										myhandler.post(loadPicture);
									}
								}catch (Exception ex) {
									// Any exception, including the one from a missing path, is
									// reported the same way as a false result.
									RASPUNS=EROR_UPLOADED_FOTO;
									myhandler.post(loadPicture);		
								}
							}
						};
						
						t.start();
																			
				}
				
											
			}
		});		
		
	}
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

	private boolean checkEmail(String email) {
	    return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}
	
	/**
	 * Returns 0 when the input passes, 1 when the name contains a line break, and 2 when a
	 * non-empty email fails the pattern. The name is checked first, so with both wrong only 1 is
	 * returned and only the name field is cleared. An empty email, the phone and the message are
	 * never rejected.
	 */
	int verificareCampuri(String nume,String email,String telefon,String mesaj){
		int procedeare=0;
		if(nume.contains("\n")){
			procedeare=1;
			mesaj_eroare = "Nume incorect!";
			et_trimite_txt_nume.setText("");
		}else if(email.compareTo("")!=0 && ! checkEmail(email)){
			procedeare=2;
			mesaj_eroare = "Email incorect!";
			et_trimite_txt_email.setText("");
		}
		return procedeare;
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen without touching RASPUNS, so RASPUNS keeps its
        // last value, and the event is still passed to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the static flag MainPage.finish_all_app is set and a started activity returns, this
		// screen closes too.
		if(MainPage.finish_all_app == true){
			finish();
		}
	}	
}
