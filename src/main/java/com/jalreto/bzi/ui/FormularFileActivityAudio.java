/*
 * Shows a name, email, phone and message form, checks the name and email, and passes the file
 * named by the Intent extra "path" with those fields to Parser.createAudioShout. The call runs
 * directly in the click handler on the main thread, with no progress dialog. A true result stores
 * UPLOADED_FOTO and a false one stores EROR_UPLOADED_FOTO in the static RASPUNS; in both cases the
 * screen stays open. Only an exception posts loadPicture, which closes the screen.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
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

public class FormularFileActivityAudio extends Activity {
	/**
	 * Static, so the value can be read from other classes after this instance ends. It holds 0
	 * after the on-screen back button, and 101 or 102 after a send attempt.
	 */
	public static int RASPUNS = 0;

	Handler myhandler;
	/**
	 * An instance constant, unlike the static EROR_UPLOADED_FOTO below; both are package-private.
	 */
	final int UPLOADED_FOTO = 101;
	static final int EROR_UPLOADED_FOTO = 102;
	String pathFileget;
	EditText et_trimite_txt_nume,et_trimite_txt_email,et_trimite_txt_telefon,et_trimite_txt_mesaj;
	ImageButton btn_trimite_txt_send_mes;
	
	String full_name,email,phone,message,mesaj_eroare;
	
	AlertDialog.Builder builderl;
	Thread t;
	
	/**
	 * Only calls finish(); it is posted through myhandler from the catch branch alone.
	 */
	Runnable loadPicture = new Runnable(){
			public void run() {
				finish();			
			}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myhandler = new Handler();	
		// A missing extra gives null, and new File(null) then throws NullPointerException, which
		// lands in the catch in the click handler.
		pathFileget = getIntent().getStringExtra("path");	
		
		setContentView(R.layout.trimite_text_info);
		
		
		ImageButton ib_trim_back = (ImageButton)findViewById(R.id.ib_trim_back);
		ib_trim_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RASPUNS=0;
				finish();
			}
		});		
		
		// Created while mesaj_eroare is still null; the click handler replaces the message before
		// each show.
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
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_trimite_txt_nume.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_trimite_txt_email.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_trimite_txt_telefon.getWindowToken(),0);
				imm.hideSoftInputFromWindow(et_trimite_txt_mesaj.getWindowToken(),0);
				
				full_name = et_trimite_txt_nume.getText().toString();
				email =  et_trimite_txt_email.getText().toString();
				phone = et_trimite_txt_telefon.getText().toString();
				message = et_trimite_txt_mesaj.getText().toString();
										
				
				// A nonzero result means one field was rejected and cleared; the dialog shows why
				// and nothing is sent.
				int eroare_text = verificareCampuri(full_name,email,phone,message);				
				if(eroare_text != 0){
					builderl.setMessage(mesaj_eroare);
					builderl.create().show();					
				}else{										
					
					try{
						// The upload runs in its own task, which closes this screen when the
						// server has answered and leaves the outcome in HttpMultipartPost.RASPUNS.
						if(Parser.createAudioShout(
							FormularFileActivityAudio.this, 
							new File(pathFileget), 
							full_name, 
							email, 
							phone, 
							message
						)){							
							// UPLOADED_FOTO means the upload was sent; the caller reads the task's outcome.
							RASPUNS=UPLOADED_FOTO;
						} else
							// Offline nothing is sent, so no earlier success is left to report.
							RASPUNS=EROR_UPLOADED_FOTO;
					}catch (Exception ex) {
						// Any exception from the call or from building the File sets the error
						// code and closes the screen through the handler.
						RASPUNS=EROR_UPLOADED_FOTO;
						myhandler.post(loadPicture);								
					}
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
	 * Returns 0 for accepted input, 1 when the name holds a line break (clearing the name field),
	 * and 2 when a non-empty email fails the pattern (clearing the email field). The name check
	 * comes first, so at most one field is cleared per click. The phone and message are not
	 * checked.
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
        // The hardware back key finishes without resetting RASPUNS, unlike the on-screen button,
        // and still passes the event to super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen as well when the static flag MainPage.finish_all_app is true as a
		// started activity returns.
		if(MainPage.finish_all_app == true){
			finish();
		}
	}	
}
