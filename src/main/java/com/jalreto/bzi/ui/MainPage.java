/*
 * Shows the day's featured and latest article titles, with entry points to categories, keyword
 * search and article detail. onCreate wires the buttons and the search field, then starts a
 * background thread when online. That thread fills the static categories and titles lists and
 * posts mUpdateStart to the main-thread handler. incarcareArticoleAfisare then builds the list
 * adapter. The static firstTime flag makes the first creation register AirMail and show a splash
 * image; later creations skip both and show a progress dialog instead.
 */
package com.jalreto.bzi.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.TitlesAdapter;
import com.jalreto.bzi.objects.CategoriesHolder;
import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.objects.TitlesHolder;
import com.jalreto.bzi.service.Request;
import com.urbanairship.push.APIDReceiver;
import com.urbanairship.push.AirMail;
import com.urbanairship.push.PushReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class MainPage extends Activity {

	/**
	 * Static, so it is shared across activities: TrimiteText finishes itself in onActivityResult
	 * when this is true, and this class only ever sets it to false.
	 */
	static boolean finish_all_app = false;
	/**
	 * Replaced by a fresh list on each background load and filled by Parser.getCategories; public
	 * static, so other classes can read the last loaded set.
	 */
	public static ArrayList<CategoriesHolder> categories;
	/**
	 * Nulled before a manual reload and replaced by a new list on each load; the adapter is built
	 * from whatever list is here when mUpdateStart runs.
	 */
	static ArrayList<TitlesHolder> titles = null;
	Intent intent;
	EditText word_text_cautare;
	TextView txt_view;
	ListView lv_titlurile_zilei_and_last_hour;
	AlertDialog.Builder builderl;
	String mesaj_eroare;
	ProgressDialog pd;
	/**
	 * Count returned by the parser. List positions up to and including it are labelled as featured
	 * titles, and later positions as last-hour news.
	 */
	int aux_categ = 0;
	int ScreenHeight;
	ImageView iv_loading_screen;
	LinearLayout main_layout_aux;
	/**
	 * Static, so it outlives this instance; stays true until the first successful display.
	 */
	static boolean firstTime = true;

	/**
	 * Registers with AirMail and installs listeners for incoming pushes and for the APID; called
	 * only while firstTime is still true.
	 */
	private void initAirMail() {
		final AirMail airMail = AirMail.getInstance();
		airMail.register(MainPage.this);

		airMail.acceptPush(MainPage.this, new PushReceiver() {
			@Override
			public void onReceive(String message, String payload) {
				Toast toast = Toast.makeText(MainPage.this, "bal bla bla" + message, Toast.LENGTH_LONG);
				toast.show();
			}

			@Override
			public void onClick(String message, String payload) {
				Log.d("push", "User clicked the notification, got message and payload: " + message + ", " + payload);
			}

		});

		// register to receive an APID from urbanairship
		airMail.setAPIDReceiver(this, new APIDReceiver() {
			@Override
			public void onReceive(String apid, boolean valid) {
				if (valid) {
					Log.d("push", "Got apid: " + apid);
				} else {
					Log.d("push", "Application registration invalid!");
				}
			}

			@Override
			public void onAirMailInstallRefusal() {
				Log.d("push", "AirMail Install Refused!");
			}
		});
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pd = new ProgressDialog(this);
		// Registration happens only while no load has yet been displayed in this process.
		if (firstTime) {
			initAirMail();
		}
		// The builder is reused for every validation message; the dialog cannot be cancelled with
		// back, so it closes only through its OK button.
		builderl = new AlertDialog.Builder(this);
		builderl.setCancelable(false).setPositiveButton("OK",
		        new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(final DialogInterface dialog, final int id) {
			        }
		        });

		setContentView(R.layout.main);
		final Display display = getWindowManager().getDefaultDisplay();
		// Height in pixels of the default display, used only to pick a splash background.
		ScreenHeight = display.getHeight();

		iv_loading_screen = (ImageView) findViewById(R.id.iv_loading_screen);
		// Only heights of exactly 800 or 854 swap the background; any other height keeps whatever
		// the layout defines.
		if (ScreenHeight == 800) {
			iv_loading_screen.setBackgroundResource(R.drawable.load_back_1);
		} else if (ScreenHeight == 854) {
			iv_loading_screen.setBackgroundResource(R.drawable.load_back_2);
		}
		main_layout_aux = (LinearLayout) findViewById(R.id.main_layout_aux);
		// On the first run the splash covers the screen, and the main layout stays hidden until
		// incarcareArticoleAfisare swaps them; later runs use the progress dialog instead.
		if (firstTime) {
			iv_loading_screen.setVisibility(View.VISIBLE);
			main_layout_aux.setVisibility(View.GONE);
		} else {
			pd.show();
		}

		// Created before any load starts because the background error path calls ed.showJsonError.
		ed = new ErrorDialog(this);
		ImageButton ib_main_categorii = (ImageButton) findViewById(R.id.ib_main_categorii);
		ib_main_categorii.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				intent = new Intent(MainPage.this, Categorii.class);
				startActivityForResult(intent, 0);
			}
		});
		ib_main_reload = (ImageButton) findViewById(R.id.ib_main_reload);
		ib_main_reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Stays disabled until the load ends, either in incarcareArticoleAfisare or in the
				// error task, so repeated taps cannot start overlapping threads.
				ib_main_reload.setEnabled(false);
				titles = null;
				startLongRunningOperationIncarcareArticole();
			}
		});

		word_text_cautare = (EditText) findViewById(R.id.word_text_cautare);
		word_text_cautare.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
				String auxString;
				// On Enter the text is taken, the field cleared, and newlines removed before
				// trimming. For example, "ab\n" becomes "ab", whose length of 2 triggers the
				// minimum-length dialog. Empty input does nothing, and every path returns false,
				// so the key still gets default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Perform action on Enter key press
					auxString = word_text_cautare.getText().toString();
					word_text_cautare.setText("");
					auxString = auxString.replace("\n", "").trim();

					if (auxString.compareTo("") != 0) {
						if (auxString.length() < 4) {
							mesaj_eroare = "Introduceti un cuvant de minim 4 litere!";
							builderl.setMessage(mesaj_eroare);
							builderl.create().show();

						} else {
							intent = new Intent(MainPage.this, Articole.class);
							intent.putExtra("termeni", auxString);
							intent.putExtra("tip", 1);
							// Search results always start at page 1; type 1 marks the request as a
							// keyword search.
							Articole.pageNumber = 1;
							startActivityForResult(intent, 0);
						}
						// The keyboard is hidden after any non-empty submission, whether or not it
						// passed the length check.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(word_text_cautare.getWindowToken(), 0);
					}
					return false;
				}
				return false;
			}
		});
		// With no input type the keyboard does not open by itself; the first touch switches to
		// text input and forwards the event, and returning true consumes it.
		word_text_cautare.setInputType(InputType.TYPE_NULL);
		word_text_cautare.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				word_text_cautare.setInputType(InputType.TYPE_CLASS_TEXT);
				word_text_cautare.onTouchEvent(event);
				return true;
			}

		});
		// When offline no load starts, so on the first run the splash image stays visible behind
		// the internet error.
		if (!Parser.isOnline(this)) {
			pd.dismiss();
			ed = new ErrorDialog(this);
			ed.showInternetError();
		} else {
			startLongRunningOperationIncarcareArticole();
		}
	}

	Thread t;
	ImageButton ib_main_reload;
	ErrorDialog ed;

	/**
	 * Runs the network and parsing work off the UI thread. Success posts mUpdateStart; any
	 * exception posts a task that re-enables reload, closes the progress dialog and shows the JSON
	 * error, so widgets are only touched on the UI thread.
	 */
	protected void startLongRunningOperationIncarcareArticole() {
		t = new Thread() {
			@Override
			public void run() {
				try {
					// Zero when no date is stored, so the first run always fetches categories from
					// the network.
					long milsLastDate = 0;
					final long oneHour = 3600000;

					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(MainPage.this);
					if (preferences.contains("lastDate"))
						milsLastDate = preferences.getLong("lastDate", 0);

					SharedPreferences.Editor editor = preferences.edit();

					long aux = Calendar.getInstance().getTimeInMillis();

					// Categories are cached for one hour (3 600 000 ms). For example, a stored
					// time of 10:00 and a current time of 10:30 reuse the cached JSON, while 11:01
					// fetches again.
					if (milsLastDate + oneHour < aux) {
						String auxJson = Request
								.getCategories(MainPage.this);
						categories = new ArrayList<CategoriesHolder>();
						Parser.getCategories(MainPage.this, categories,
								auxJson);
						// The raw JSON and fetch time are saved together, so the else branch can
						// parse the same text without the network.
						editor.putString("auxJson", auxJson);
						editor.putLong("lastDate", Calendar.getInstance()
								.getTimeInMillis());

						editor.commit();
					} else {
						categories = new ArrayList<CategoriesHolder>();
						String auxJson = preferences.getString("auxJson",
								null);
						Parser.getCategories(MainPage.this, categories,
								auxJson);
					}
					// Titles are always fetched, even when categories come from the cache.
					titles = new ArrayList<TitlesHolder>();
					aux_categ = Parser
							.getFeaturedArticlesAndGetLatestArticles(
									MainPage.this, titles);
					// The handler was created with the activity, so the display code runs on the
					// main thread.
					mHandlerIncarcare.post(mUpdateStart);

				} catch (Exception e) {
					mHandlerIncarcare.post(new Runnable() {
						@Override
						public void run() {
							MainPage.this.ib_main_reload.setEnabled(true);
							MainPage.this.pd.dismiss();
							MainPage.this.ed.showJsonError();
						}
					});
				}
			}
		};
		t.start();
	}

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper that
	 * constructs the activity.
	 */
	public final Handler mHandlerIncarcare = new Handler();
	public final Runnable mUpdateStart = new Runnable() {
		@Override
		public void run() {
			incarcareArticoleAfisare();
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// A child that returns no data intent causes no reload; any returned intent disables
		// reload and refetches the lists.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
			lv_titlurile_zilei_and_last_hour.requestFocus();
			// Disabled while this load runs, as for a reload, so the two cannot overlap.
			ib_main_reload.setEnabled(false);
			startLongRunningOperationIncarcareArticole();
		}
		finish_all_app = false;
		Log.e(String.valueOf(finish_all_app), String.valueOf(finish_all_app));
	}

	/**
	 * Kept so the previous adapter's loader thread can be stopped before it is replaced.
	 */
	TitlesAdapter ta = null;

	/**
	 * Runs on the main thread after a successful load. It ends the splash or dismisses the
	 * progress dialog, then rebuilds the adapter from titles and aux_categ and re-enables reload.
	 */
	void incarcareArticoleAfisare() {
		if (firstTime) {
			iv_loading_screen.setVisibility(View.GONE);
			main_layout_aux.setVisibility(View.VISIBLE);
			// Cleared here, so every later MainPage skips AirMail registration and uses the
			// progress dialog.
			firstTime = false;
		} else {
			pd.dismiss();
		}
		lv_titlurile_zilei_and_last_hour = (ListView) findViewById(R.id.lv_titlurile_zilei_and_last_hour);
		if (ta != null)
			ta.stopThreadLoader();
		ta = new TitlesAdapter(this, R.layout.cell_news, titles, aux_categ);
		lv_titlurile_zilei_and_last_hour.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int arg2, final long arg3) {
				Log.e("blalala", "blalala");
			}

			@Override
			public void onNothingSelected(final AdapterView<?> arg0) {
				Log.e("blalala2", "blalala2");
			}
		});
		lv_titlurile_zilei_and_last_hour.setAdapter(ta);
		lv_titlurile_zilei_and_last_hour.requestFocus();

		lv_titlurile_zilei_and_last_hour
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(final AdapterView<?> arg0,
							final View v, final int arg2, final long arg3) {
						try {
							intent = new Intent(MainPage.this,
									Actualitate.class);
							// The article id is read from a hidden TextView in the tapped row; any
							// failure is only logged.
							txt_view = (TextView) v
									.findViewById(R.id.title_hidden_id);
							intent.putExtra("id", txt_view.getText());

							// With aux_categ 5, positions 0 to 5 open with the "Titlurile zilei"
							// label and position 6 onward with the last-hour string.
							if (arg2 <= aux_categ) {
								intent.putExtra("name", "Titlurile zilei");
							} else {
								intent.putExtra("name",
										getString(R.string.ultima_ora));
							}
							startActivityForResult(intent, 0);
						} catch (Exception e) {
							Log.e("err1", e.toString());
						}
					}
				});
		ib_main_reload.setEnabled(true);
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back resets the shared flag and finishes this activity, returning true so the default
		// handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish_all_app = false;
			MainPage.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
