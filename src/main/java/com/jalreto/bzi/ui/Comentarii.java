/*
 * A form for name, email, comment and a one-to-five star rating on the article given by the "id"
 * extra. Touching the star image sets star from where the finger is, horizontally. Submit runs
 * verificareCampuri, which fills mesaj_eroare on failure; the shared dialog builder then shows
 * that message. On success, Parser.addCommentToArticle sends the comment with star as a string.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;

import java.util.regex.Pattern;

/**
 * Form for a comment with a star rating. On valid input it sends the comment and returns result
 * code 888 to the caller.
 */
public class Comentarii extends Activity {
	
    EditText et_comment_name;
    EditText et_comment_email;
    EditText et_comment_comment;
    ImageView iv_comment_star;
    
    String id;
    /**
     * Written by verificareCampuri or by the submit catch just before the dialog is shown.
     */
    String mesaj_eroare;
    ListView lv_comentarii;
    
    AlertDialog.Builder builderl;
    /**
     * The rating stays 5 if the star image is never touched.
     */
    int star=5;
    
    public final Pattern EMAIL_ADDRESS_PATTERN = 
    Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comentarii);
		
		id = getIntent().getStringExtra("id");
		//answers
    	builderl = new AlertDialog.Builder(this);
        // mesaj_eroare is still null here; every later show sets the message first. OK only closes
        // the dialog, so the form stays open for correction.
        builderl.setMessage(mesaj_eroare).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dialog.cancel();
            }
        });
		
        et_comment_name = (EditText) findViewById(R.id.et_comment_name);
        et_comment_email = (EditText) findViewById(R.id.et_comment_email);
        et_comment_comment = (EditText) findViewById(R.id.et_comment_comment);
    	iv_comment_star = (ImageView) findViewById(R.id.iv_comment_star);
        
        iv_comment_star.setOnTouchListener(new View.OnTouchListener() {
			int width,aux;
			public boolean onTouch(View v, MotionEvent event) {
				// The image is split into five equal bands. With a width of 250, each band is 50,
				// so a touch at x=120 gives aux 2 and star 3. When star falls outside 1 to 5, the
				// default case leaves the image as it is.
				width = iv_comment_star.getWidth()/5;
				aux=(int)event.getX()/width;
				star=aux+1;
				switch (star) {
				case 1:
					iv_comment_star.setBackgroundResource(R.drawable.star_big_1);
					break;
				case 2:
					iv_comment_star.setBackgroundResource(R.drawable.star_big_2);
					break;
				case 3:
					iv_comment_star.setBackgroundResource(R.drawable.star_big_3);
					break;
				case 4:
					iv_comment_star.setBackgroundResource(R.drawable.star_big_4);
					break;
				case 5:
					iv_comment_star.setBackgroundResource(R.drawable.star_big_5);
					break;
				default:
					break;
				}
				// Consuming the touch also means move events are delivered, so dragging keeps
				// updating the rating.
				return true;
			}
				
			});

        ImageButton btn_comment_submit = (ImageButton)findViewById(R.id.btn_comment_submit);
        btn_comment_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name=et_comment_name.getText().toString();
				String email=et_comment_email.getText().toString();
				String comment=et_comment_comment.getText().toString();
				int aux=verificareCampuri(name,email,comment);
				if(aux==0)//all fields are ok
				{
					try{
						// Only a true result sets the result and closes the form; false leaves the
						// form open with no message.
						if(Parser.addCommentToArticle(Comentarii.this, id, name, email, star+"", comment)){
							setResult(Actualitate.COMENTARI);
							finish();
						}
					}catch (Exception e) {
				    	mesaj_eroare="Am intampinat dificultati tehnice. Va rugam incercati mai tarziu";
				        builderl.setMessage(mesaj_eroare);
				        builderl.create().show();
						e.printStackTrace();
					}
				}else{//aux!=0
			        builderl.setMessage(mesaj_eroare);
			        builderl.create().show();						
				}
				
			}
		});  
        
        //back button on titlebar
        ImageButton ib_comentarii_back = (ImageButton)findViewById(R.id.ib_comentarii_back);
        ib_comentarii_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        // Focus starts on the submit button rather than on one of the text fields.
        btn_comment_submit.requestFocus();
	}
		
	private boolean checkEmail(String email) 
	{ 
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches(); 
	}
	
	/**
	 * Checks the fields in order and stops at the first failure. An empty name, or a name
	 * containing a newline, returns 1, and the newline case also clears the name field. An invalid
	 * email returns 2 and clears the email field. An empty comment returns 3, and 0 means every
	 * field is valid. Every failure sets the same message.
	 */
	int verificareCampuri(String name, String email, String comment) {
		if(name.compareTo("")==0){
			mesaj_eroare=getString(R.string.text_adauga_comentariu_err);
			return 1;
		}
		else{
			if(name.contains("\n"))
			{
				et_comment_name.setText("");
				mesaj_eroare=getString(R.string.text_adauga_comentariu_err);
				return 1;
			}
			else{
				if(!checkEmail(email))
				{
					mesaj_eroare=getString(R.string.text_adauga_comentariu_err);
					et_comment_email.setText("");
					return 2;
				}
				else{
					if(comment.compareTo("")==0)
					{
						mesaj_eroare=getString(R.string.text_adauga_comentariu_err);
						return 3;
					}
					else
						return 0;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    // Back finishes the form and still passes the key on to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    	finish();
	    return super.onKeyDown(keyCode, event);
	  }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the form when a returning child finds the app-wide finish flag set.
		if (MainPage.finish_all_app)
	      	finish();
	  }
}
