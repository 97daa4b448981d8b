/*
 * Collects a name, email, phone and message for the video file whose path arrives in the intent
 * extra "path", then passes the file and fields to Parser.createVideoShout. The send button hides
 * the keyboard, reads the four fields and runs verificareCampuri. A nonzero result shows the error
 * text it set in mesaj_eroare through the reused dialog builder. If the upload call throws,
 * HttpMultipartPost.RASPUNS is set to EROR_UPLOADED_FOTO and the screen closes through myhandler.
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
import com.jalreto.bzi.utils.HttpMultipartPost;

import java.io.File;
import java.util.regex.Pattern;

public class FormularFileActivityVideo extends Activity
{
	EditText et_trimite_txt_nume,et_trimite_txt_mesaj,et_trimite_txt_email,et_trimite_txt_telefon;
	ImageButton btn_trimite_txt_send_mes; 
	/**
	 * Built once in onCreate while mesaj_eroare is still null, so the send handler sets the
	 * message again before each show.
	 */
	AlertDialog.Builder builderl ;
	String full_name;
	String email;
	String phone;
	String message;
	/**
	 * Written by verificareCampuri just before it returns a nonzero code.
	 */
	String mesaj_eroare;
	static final int EROR_UPLOADED_FOTO = 102;
	final int UPLOADED_FOTO = 101;
	Handler myhandler;
	/**
	 * Posted to myhandler only from the upload failure path.
	 */
	Runnable loadPicture=new Runnable()
	{
		public void run()
		{
			finish();
		}
	};
	Thread t;
	String pathFileget;
	@Override 
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		myhandler=new Handler();
		// If the extra is missing this is null, and new File(null) throws NullPointerException,
		// which the catch in the send handler routes to the error path.
		pathFileget = getIntent().getStringExtra("path");
		setContentView( R.layout.trimite_text_info );
		// The on-screen back arrow resets the shared RASPUNS to 0 before closing; the hardware
		// back key in onKeyDown leaves it unchanged.
		final ImageButton ib_trim_back = (ImageButton) findViewById( R.id.ib_trim_back ); ib_trim_back.setOnClickListener( new View.OnClickListener( ) {public void onClick(View v) {HttpMultipartPost.RASPUNS=0; FormularFileActivityVideo.this.finish(); } } );
		
		builderl = new AlertDialog.Builder(FormularFileActivityVideo.this);
		builderl.setMessage(mesaj_eroare)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		             dialog.cancel();
		           }
		       });
		
		
		et_trimite_txt_nume = (EditText) findViewById(R.id.et_trimite_txt_nume);
		
		et_trimite_txt_email = (EditText) findViewById(R.id.et_trimite_txt_email);
		
		et_trimite_txt_telefon = (EditText) findViewById(R.id.et_trimite_txt_telefon);
		
		et_trimite_txt_mesaj = (EditText) findViewById(R.id.et_trimite_txt_mesaj);
		
		
		btn_trimite_txt_send_mes = (ImageButton) findViewById(R.id.btn_trimite_txt_send_mes);
		
		btn_trimite_txt_send_mes.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			
			{	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_trimite_txt_nume.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_trimite_txt_email.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_trimite_txt_telefon.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_trimite_txt_mesaj.getWindowToken(), 0);
				full_name = et_trimite_txt_nume.getText().toString();
				email   =   et_trimite_txt_email.getText().toString();
				phone   =   et_trimite_txt_telefon.getText().toString();
				message =   et_trimite_txt_mesaj.getText().toString();
				// A nonzero code means 1 for a bad name or 2 for a bad email, and mesaj_eroare
				// then holds the matching text.
				if(verificareCampuri(full_name, email, phone, message)!=0)
				{builderl.setMessage(mesaj_eroare);
				builderl.create().show();
				}
				else
				{
					try 
				{
					Parser.createVideoShout(
					FormularFileActivityVideo.this,
					new File(pathFileget), 
					full_name, 
					email, 
					phone,
					message);
					} catch (Exception e) {
						
						HttpMultipartPost.RASPUNS=EROR_UPLOADED_FOTO;
						// Posting defers finish() until after this click handler has returned.
						myhandler.post(loadPicture);
					}
				}
			}
		});

	}
	
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
			+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
			+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
private boolean checkEmail(String email)
{
	return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
}
	/**
	 * Returns 0 when the input passes. The name fails only if it contains a newline, so an empty
	 * name passes. The email is checked only when it is non-empty, and phone and comment are never
	 * checked. The name is tested first, so if both are bad the result is 1. The offending field
	 * is cleared.
	 */
	int verificareCampuri(String nume,String email,String telefon,String comentariu)
	{
		
		if (nume.contains("\n"))
		{	et_trimite_txt_nume.setText("");
			mesaj_eroare="Nume incorect!";
			return 1;
		}
		
		if(email.compareTo("")!=0)
		if(!checkEmail(email))
		{   mesaj_eroare="Email incorect!";
			et_trimite_txt_email.setText("");
			return 2;
		}
			
		return 0;
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity and then still falls through to super, which decides the
		// return value.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{   
			FormularFileActivityVideo.this.finish();
		}
		// Returning true consumes the search key.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A raised MainPage.finish_all_app flag closes this screen as well whenever a started
		// activity returns a result.
		if (MainPage.finish_all_app == true) FormularFileActivityVideo.this.finish();
	}
	

	
}
