/*
 * Contact form that collects name, email, phone and message. The send button validates the fields
 * with verificareCampuri and shows whatever text it left in mesaj_eroare. When validation passes,
 * Parser.contact is called directly in the click handler, and a true result ends the screen with a
 * success message through FinishDialog.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.BackClickListener;
import com.jalreto.bzi.objects.FinishDialog;

import java.util.regex.Pattern;

public class TrimiteText extends Activity {

	EditText et_trimite_txt_nume, et_trimite_txt_email,
			et_trimite_txt_telefon, et_trimite_txt_mesaj;
	ImageButton btn_trimite_txt_send_mes;
	AlertDialog.Builder builderl;
	public final Pattern EMAIL_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	String full_name;
	String email;
	String phone;
	String message;
	String mesaj_eroare;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trimite_text);

		ImageButton ib_trim_back = (ImageButton) findViewById(R.id.ib_trim_back);
		ib_trim_back.setOnClickListener(new BackClickListener(this));

		builderl = new AlertDialog.Builder(this);
		// mesaj_eroare is still null here; the message is set again before each show.
		builderl.setMessage(mesaj_eroare).setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						dialog.cancel();
					}
				});

		et_trimite_txt_nume = (EditText) findViewById(R.id.et_trimite_txt_nume);
		et_trimite_txt_email = (EditText) findViewById(R.id.et_trimite_txt_email);
		et_trimite_txt_telefon = (EditText) findViewById(R.id.et_trimite_txt_telefon);
		et_trimite_txt_mesaj = (EditText) findViewById(R.id.et_trimite_txt_mesaj);
		btn_trimite_txt_send_mes = (ImageButton) findViewById(R.id.btn_trimite_txt_send_mes);
		btn_trimite_txt_send_mes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				full_name = et_trimite_txt_nume.getText().toString();
				email = et_trimite_txt_email.getText().toString();
				phone = et_trimite_txt_telefon.getText().toString();
				message = et_trimite_txt_mesaj.getText().toString();
				// Any non-zero code means a field failed, and mesaj_eroare already holds its text.
				if (verificareCampuri(full_name, email, phone, message) != 0) {
					builderl.setMessage(mesaj_eroare);
					builderl.create().show();
					return;
				} else {
					try {
						// A false result shows nothing and leaves the form as it is.
						if (Parser.contact(TrimiteText.this, full_name,
								email, phone, message)) {
							FinishDialog
									.finishWithMessage(
											TrimiteText.this,
											getString(R.string.succ_imesaj));

						}
					} catch (Exception e) {
						builderl.setMessage("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
						builderl.create().show();
					}

				}

			}
		});
	}

	private boolean checkEmail(final String email) {
		return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Returns the first failing check in order: 1 for a name with a newline, 2 for a non-empty
	 * email that fails the pattern, 3 for a blank message. An empty email and any phone pass. For
	 * example, name "Ion", email "" and message "  " give 3. Codes 1 and 2 also clear the
	 * offending field.
	 */
	int verificareCampuri(final String name, final String email,
			final String telefon, final String comment) {
		// verificare nume
		if (name.contains("\n")) {
			et_trimite_txt_nume.setText("");
			mesaj_eroare = "Nume incorect!";
			return 1;
		} else if ((email.compareTo("") != 0) && !checkEmail(email)) {
			mesaj_eroare = "Email incorect!";
			et_trimite_txt_email.setText("");
			// email
			return 2;
		} else if ((comment.compareTo("") == 0) || comment.trim().length() == 0) {
			mesaj_eroare = getString(R.string.text_send_message_insert_err);
			return 3;
		} else
			return 0;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets a flag set elsewhere close this form when a child activity returns.
		if (MainPage.finish_all_app) {
			finish();
		}
	}

}
