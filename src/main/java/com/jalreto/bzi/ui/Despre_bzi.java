/*
 * Collects a contact message from four text fields, checks them with verificareCampuri and, when
 * they pass, sends them through Parser.contact. Any problem is reported in one reused alert
 * dialog. The check stores its error text in mesaj_eroare, and the send handler then copies that
 * text into the dialog, so the check must run before the dialog is shown. Leaving by the back
 * button or the Back key sets MainPage.finish_all_app, and onActivityResult finishes this screen
 * whenever that flag is set, so a close request passes along the chain of screens started for a
 * result.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.GoToClickListener;
import com.jalreto.bzi.objects.MessageDialog;

import java.util.regex.Pattern;

public class Despre_bzi extends Activity{
	
	/**
	 * One builder serves every error message; each use sets a fresh message and create() builds a
	 * new dialog from it.
	 */
	AlertDialog.Builder builderl;
	
	EditText et_contact_nume;
	EditText et_contact_email;
	EditText et_contact_telefon;
	EditText et_contact_descriere;
	
	String full_name;
	String mesaj_eroare;
	String email;
	String phone;
	String message;
	
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
	.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
			+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "("
			+ "\\."
			+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}"
			+ ")+");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        builderl = new AlertDialog.Builder(this);
        // mesaj_eroare is still null at this point, so this first message is replaced before any
        // dialog is shown.
        builderl.setMessage(mesaj_eroare)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		ImageButton ib_contact_back = (ImageButton)findViewById(R.id.ib_contact_back);
		ib_contact_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MainPage.finish_all_app = true;
				Despre_bzi.this.finish();
			}
		});
    	
		et_contact_nume = (EditText)findViewById(R.id.et_contact_nume);
		et_contact_email = (EditText)findViewById(R.id.et_contact_email);
		et_contact_telefon = (EditText)findViewById(R.id.et_contact_telefon);
		et_contact_descriere = (EditText)findViewById(R.id.et_contact_descriere);
		
		ImageButton ib_trimite_mesaj = (ImageButton)findViewById(R.id.ib_trimite_mesaj);
		
		ImageButton button_info = (ImageButton)findViewById(R.id.btn_contact_info);
		button_info.setOnClickListener(new GoToInfo(this));
		
		ib_trimite_mesaj.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				full_name = et_contact_nume.getText().toString();
				email = et_contact_email.getText().toString();
				phone = et_contact_telefon.getText().toString();
				message = et_contact_descriere.getText().toString();
				// A nonzero code means verificareCampuri has already put the matching text into
				// mesaj_eroare.
				if(verificareCampuri(full_name,email,phone,message) != 0){
					
					builderl.setMessage(mesaj_eroare);
					builderl.create().show();
				}
				else{
					try{
						// Only a true result shows the thank-you message; false leaves the screen
						// with no feedback, and any exception shows a generic failure text
						// instead.
						if(Parser.contact(Despre_bzi.this, full_name, email, phone, message) == true){
							MessageDialog.showMessage(Despre_bzi.this,getString(R.string.mesaj_coment));
						}
					}catch(Exception e){
						builderl.setMessage("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
						builderl.create().show();
					}
					
				}
			}
		});
		// No input type keeps the name field from raising the keyboard when the screen opens. The
		// first touch switches it to plain text and passes the event on so the cursor still
		// lands.
		et_contact_nume.setInputType(InputType.TYPE_NULL);
		et_contact_nume.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				 et_contact_nume.setInputType(InputType.TYPE_CLASS_TEXT);
                 et_contact_nume.onTouchEvent(event);
                 return true;
			}
		});
		ImageButton ib_fii_reporter = (ImageButton)findViewById(R.id.ib_fii_reporter);
   	    ImageButton ib_tab_editia_pdf = (ImageButton)findViewById(R.id.ib_tab_editia_pdf);
   	    ImageButton ib_tab_categorii = (ImageButton)findViewById(R.id.ib_tab_categorii);
   	    
   	    
   	    ib_fii_reporter.setOnClickListener(new GoToClickListener(this, Fii_reporter_bzi.class));
		ib_tab_editia_pdf.setOnClickListener(new GoToClickListener(this, EditiaPDF.class));
		ib_tab_categorii.setOnClickListener(new GoToClickListener(this, Categorii.class));

    }

    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    /**
     * 
     * @param name  nume-pers
     * @param email  email
     * @param telefon  phone
     * @param comment  comment
     * @return
     * 0-  ok
     * 1- eroare la fullname
     * 2- eroare la email
     * 3- eroare la descriere
     */

    int verificareCampuri(String name , String email, String telefon, String comment){
    	// Checks run in a fixed order and stop at the first failure, so only one error is reported
    	// per tap. The phone value is passed in but never checked, and an empty email is accepted;
    	// only a non-empty email must match the pattern. Example: name "Ana", email "", message
    	// "Salut" returns 0.
    	if(name.compareTo("") == 0){
    		mesaj_eroare = getString(R.string.text_contact_insert_err);
    		return 1;
    	}else if(name.contains("\n")){
    		// A multi-line name is cleared so the user has to retype it.
    		et_contact_nume.setText("");
    		mesaj_eroare = getString(R.string.text_contact_insert_err);
    		return 1;
    	}
		else if(email.compareTo("") != 0 && !checkEmail(email)) {
			mesaj_eroare = "Email incorect!";
			// The bad email is wiped from its field as well as returning 2.
			et_contact_email.setText("");
			return 2;
		}
		else if(comment.compareTo("") == 0) {
    		mesaj_eroare = getString(R.string.text_contact_insert_err);
    		return 3;
    	}
    	else return 0;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The flag is set before finishing so that activities waiting in
		// onActivityResult also close.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			MainPage.finish_all_app = true;
			this.finish();
		}	
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag may have been set by a screen started from here or by this screen's own exit;
		// either way this screen closes too.
		if(MainPage.finish_all_app)
			finish();
	}
}
