/*
 * Displays one article, chosen by the "id" extra of the launching intent, with its text, photo and
 * video galleries and comments. onCreate starts a worker thread that fetches the article, and its
 * comment list when there is one, through Parser. Every UI change goes through mHandlerIncarcare
 * so it runs on the main thread: first the progress dialog, then either an error alert or
 * mUpdateStart, which fills the views and wires the share, comment and font-size buttons. Static
 * fields such as iatl, article and size are shared by every instance. onActivityResult reloads
 * comments after the Comentarii screen reports a post.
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
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jalreto.bzi.JSON.Parser;
import com.jalreto.bzi.R;
import com.jalreto.bzi.adapters.ComentariiAdapterLL;
import com.jalreto.bzi.adapters.ImageAdapterTL;
import com.jalreto.bzi.adapters.ImageAdapterTL_video;
import com.jalreto.bzi.adapters.ImageLoader;
import com.jalreto.bzi.objects.ArticleHolder;
import com.jalreto.bzi.objects.ComentariiHolder;
import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.objects.FacebookFeetHolder;
import com.jalreto.bzi.objects.FinishDialog;
import com.jalreto.bzi.utils.PrintError;

import java.util.ArrayList;

import org.json.JSONObject;

public class Actualitate extends Activity {

	/**
	 * Static so that onCreate, the back button and onKeyDown can stop the photo loader of
	 * whichever instance created it, including an earlier screen.
	 */
	public static ImageAdapterTL iatl;
	public ImageLoader imageLoader;
	public static ImageAdapterTL_video iatl_video;
	WebView tv_actualite_content;
	/**
	 * Current body font size in points, toggled between sizem and sizeM. getText overwrites it
	 * with every size it renders, so each run of mUpdateStart resets it to sizem.
	 */
	public static int size = 12;
	public static int sizem = 12;
	public static int sizeM = 15;

	public static String FacebookKey = "YOUR_FACEBOOK_APP_ID";

	static Facebook facebook = null;
	public static ArticleHolder article;
	ImageButton ib_actualitate_share;
	TextView tv_actualite_ctime, tvcom, tvgalf, tvgalf_video, tv_actualite_titlu_articol;
	ImageView ib_actualitate_photo;
	LinearLayout lv_actualitate_comentarii;
	/**
	 * Used both as the request code for Comentarii and as the result code that triggers a comment
	 * reload in onActivityResult.
	 */
	static final int COMENTARI = 888;
	AlertDialog.Builder builderl;
	/**
	 * A nonzero value makes the next onActivityResult reopen GalleryClass at that index and then
	 * reset it to 0.
	 */
	public static int errmem = 0;
	Thread t;
	Handler mHandlerIncarcare = new Handler();

	String id;
	TableLayout gridview, gridview_video;
	ArrayList<ComentariiHolder> list;
	ProgressDialog pg;
	Intent intent;

	/**
	 * Set when a fetch fails. The worker checks it before posting mUpdateStart, so the views are
	 * built only after both the article and any comment fetch have succeeded.
	 */
	boolean error = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A photo loader from an earlier instance may still be running because iatl is static, so
		// it is stopped before this screen creates its own.
		try {
			if (iatl != null)
				iatl.stopThreadLoader();
		} catch (Exception e) {
			Log.e("err reciclare bzi", e.toString());
		}

		super.onCreate(savedInstanceState);

		// Shared by all load-error alerts. It cannot be cancelled and its OK button finishes the
		// activity, so any load failure ends the screen.
		builderl = new AlertDialog.Builder(this);
		builderl.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		setContentView(R.layout.actualitate);

		ImageButton ib_actualitate_back = (ImageButton) findViewById(R.id.ib_actualitate_back);
		ib_actualitate_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				if (iatl != null)
					iatl.stopThreadLoader();
			}
		});

		startLongRunningOperationIncarcareActualitate();

	}

	/**
	 * Runs on the main thread after the worker has stored article and, when needed, list. It reads
	 * both without null checks.
	 */
	public final Runnable mUpdateStart = new Runnable() {

		@Override
		public void run() {
			ib_actualitate_share = (ImageButton) findViewById(R.id.ib_actualitate_share);
			ib_actualitate_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The client is static and created on the first share, so later shares and
					// onActivityResult reuse the same object.
					if (facebook == null) {
						facebook = new Facebook(FacebookKey);
					}
					facebook.authorize(Actualitate.this, new String[] { "publish_stream" },
							new Facebook.DialogListener() {

								@Override
								public void onComplete(Bundle values) {
									try {
										// Parser.shareOnNetwork supplies the description, picture,
										// link and name that are posted with the fixed caption.
										FacebookFeetHolder ffh = Parser.shareOnNetwork(Actualitate.this, id);
										Bundle parameters = new Bundle();
										parameters.putString("caption", "www.news-portal.example");
										parameters.putString("description", ffh.content);
										parameters.putString("picture", ffh.photo);
										parameters.putString("link", ffh.url);
										parameters.putString("name", ffh.title);

										Bundle bundle = new Bundle();
										bundle.putString("fields", "id");
										String response = null;
										// The account id is read from a "me" request that asks
										// only for the id field. Exceptions here are ignored, and
										// the feed post below still runs.
										try {
											response = facebook.request("me", bundle);
											JSONObject obj = new JSONObject(response);
											response = obj.getString("id");
										} catch (Exception e) {

										}
										// Any failure in this block, including the share lookup,
										// shows the error dialog instead of the finish message.
										String aux = facebook.request("/" + response + "/feed", parameters,
												"POST");
										Log.e("aux", aux);

										FinishDialog.finishWithMessage(Actualitate.this,
												"Articolul a fost postat pe Facebook.");
									} catch (Exception e) {
										try {
											e.printStackTrace();
											new ErrorDialog(Actualitate.this)
													.showCustomError("Articolul nu a putut fi postat pe facebook.");
										} catch (Exception e1) {
											PrintError.printErr(e1);
										}
									}

								}

								@Override
								public void onFacebookError(FacebookError error) {
									new ErrorDialog(Actualitate.this)
											.showCustomError("Articolul nu a putut fi postat pe facebook.");

								}

								@Override
								public void onError(DialogError e) {
									new ErrorDialog(Actualitate.this)
											.showCustomError("Articolul nu a putut fi postat pe facebook.");

								}

								@Override
								public void onCancel() {

								}
							});
				}
			});

			TextView tv_actualitate_titlu = (TextView) findViewById(R.id.tv_actualitate_titlu);
			tv_actualitate_titlu.setText(article.category_title);

			tv_actualite_titlu_articol = (TextView) findViewById(R.id.tv_actualite_titlu_articol);

			ImageButton ib_actualitate_comment = (ImageButton) findViewById(R.id.ib_actualitate_comment);
			ib_actualitate_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					intent = new Intent(Actualitate.this, Comentarii.class);
					intent.putExtra("id", id);
					startActivityForResult(intent, COMENTARI);

				}
			});

			ImageButton ib_actualitate_font_size = (ImageButton) findViewById(R.id.ib_actualitate_font_size);
			ib_actualitate_font_size.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With size 12 (sizem), a click switches to 15 (sizeM) and sets the section
					// labels to 17, the title to 20 and the time to 16. Any other size switches
					// back to 12, with 15, 17 and 13. The comment list is rebuilt by a new adapter
					// either way, unless the count is "0".
					if (size == sizem) {
						size = sizeM;
						if (tvgalf != null)
							tvgalf.setTextSize(17);
						if (tvcom != null)
							tvcom.setTextSize(17);

						// comments is a string, so only the exact text "0" counts as having no
						// comments.
						if (article.comments.compareTo("0") != 0) {

							ComentariiAdapterLL myAdapterLL = new ComentariiAdapterLL();
							myAdapterLL.adapt(Actualitate.this, lv_actualitate_comentarii, list);
						}
						tv_actualite_titlu_articol.setTextSize(20);
						tv_actualite_ctime.setTextSize(16);
					} else {
						size = sizem;
						if (tvgalf != null)
							tvgalf.setTextSize(15);
						if (tvcom != null)
							tvcom.setTextSize(15);
						tv_actualite_titlu_articol.setTextSize(17);
						tv_actualite_ctime.setTextSize(13);
						if (article.comments.compareTo("0") != 0) {

							ComentariiAdapterLL myAdapterLL = new ComentariiAdapterLL();
							myAdapterLL.adapt(Actualitate.this, lv_actualitate_comentarii, list);
						}
					}

					// Reloads the whole article HTML at the new size. getText also writes that
					// size back into size.
					tv_actualite_content.loadDataWithBaseURL(null, getText(article.content, size),
							"text/html", "utf-8", null);

				}
			});

			tv_actualite_ctime = (TextView) findViewById(R.id.tv_actualite_ctime);
			tv_actualite_content = (WebView) findViewById(R.id.tv_actualite_content);
			lv_actualitate_comentarii = (LinearLayout) findViewById(R.id.lv_actualitate_comentarii);

			// Any exception while filling the text or galleries shows the alert, whose OK finishes
			// the screen. The comment section below still runs.
			try {
				tv_actualite_titlu_articol.setText(article.title);
				tv_actualite_ctime.setText(article.cTime);

				tv_actualite_content.loadDataWithBaseURL(null, getText(article.content, sizem),
						"text/html", "utf-8", null);

				// A null gallery hides its whole section. Otherwise ImageAdapterTL fills the table
				// and is kept in iatl so it can be stopped later.
				if (article.photo_gallery != null) {

					tvgalf = (TextView) findViewById(R.id.tv_actualitate_galerie);
					tvgalf.setText("GALERIE FOTO");

					gridview = (TableLayout) findViewById(R.id.tl_actualitate_gridview);

					iatl = new ImageAdapterTL(Actualitate.this,
							article.photo_gallery);
					iatl.adapt(gridview);

				} else {
					((LinearLayout) findViewById(R.id.ll_actualitate_llgalerie))
							.setVisibility(View.GONE);
				}

				if (article.video_gallery != null) {

					tvgalf_video = (TextView) findViewById(R.id.tv_actualitate_galerie_video);
					tvgalf_video.setText("GALERIE VIDEO");

					gridview_video = (TableLayout) findViewById(R.id.tl_actualitate_gridview_video);
					iatl_video = new ImageAdapterTL_video(Actualitate.this,
							article.video_gallery);
					iatl_video.adapt(gridview_video);

				} else {
					((LinearLayout) findViewById(R.id.ll_actualitate_llgalerie_video))
							.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				builderl.setMessage("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
				AlertDialog alert = builderl.create();
				alert.show();

			}
			// The shown count is the article's own string. The worker fetched list under the same
			// "0" test, so list is set whenever this branch runs.
			if (article.comments.compareTo("0") != 0) {

				tvcom = (TextView) findViewById(R.id.tv_actualitate_nr_com);
				tvcom.setText("COMENTARII (" + article.comments + ")");
				ComentariiAdapterLL myAdapterLL = new ComentariiAdapterLL();
				myAdapterLL.adapt(Actualitate.this, lv_actualitate_comentarii, list);
			} else {
				((LinearLayout) findViewById(R.id.ll_actualitate_llcom)).setVisibility(View.GONE);
			}		
			// pg was created by a runnable posted earlier to the same handler, so it exists by the
			// time this runs.
			pg.dismiss();
		}

	};

	void startLongRunningOperationIncarcareActualitate() {

		// Network calls run on this thread. Dialogs and views are touched only inside runnables
		// posted to mHandlerIncarcare, whose queue runs them in posting order.
		t = new Thread() {

			public void run() {

				mHandlerIncarcare.post(new Runnable() {

					@Override
					public void run() {
						try {

							pg = new ProgressDialog(Actualitate.this);
							pg.setTitle(getString(R.string.incarcare_articole));

							pg.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling the progress dialog interrupts the worker and
									// closes the screen.
									t.interrupt();
									finish();
								}
							});
							pg.show();

						} catch (Exception e) {
							PrintError.printErr(e);
						}
					}
				});

				// The id is kept in the field for sharing, opening Comentarii and later comment
				// reloads.
				id = getIntent().getStringExtra("id");
				try {

					article = Parser.getArticleById(Actualitate.this, id);

				} catch (Exception e) {

					error = true;
					// Compares the full toString text, so only a plain java.lang.Exception with
					// the message "NOINT" gets the no-internet alert. Every other failure gets the
					// generic message.
					if (e.toString().compareTo("java.lang.Exception: NOINT") == 0) {
						mHandlerIncarcare.post(new Runnable() {

							@Override
							public void run() {
								try {
									pg.dismiss();

									builderl.setMessage("Dispozitivul nu este conectat la internet!");
									AlertDialog alert = builderl.create();
									alert.show();
									error = true;

								} catch (Exception ex) {
									PrintError.printErr(ex);
								}
							}
						});

					} else {
						mHandlerIncarcare.post(new Runnable() {

							@Override
							public void run() {
								try {
									pg.dismiss();
									builderl.setMessage("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
									AlertDialog alert = builderl.create();
									alert.show();
									error = true;

								} catch (Exception ex) {
									PrintError.printErr(ex);
								}
							}
						});

					}
				}

				// Comments are fetched only when the article loaded and its comment count text is
				// not "0". Otherwise list stays unset.
				if (!error) {
					if (article.comments.compareTo("0") != 0) {
						list = new ArrayList<ComentariiHolder>();

						try {
							Parser.getComments(Actualitate.this, list, id);
						} catch (Exception e) {
							error = true;
							mHandlerIncarcare.post(new Runnable() {

								@Override
								public void run() {
									try {
										pg.dismiss();
										builderl.setMessage("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
										AlertDialog alert = builderl.create();
										alert.show();
										error = true;

									} catch (Exception ex) {
										PrintError.printErr(ex);
									}
								}
							});

						}
					}
				}
				if (!error)
					mHandlerIncarcare.post(mUpdateStart);// ...seteaza UI cu
				// succes
			}
		};
		if (!error)
			t.start();

	}

	/**
	 * Wraps the HTML in a div that sets the font size in points, and stores size2 in size. For
	 * example, getText("<p>a</p>", 15) returns "<div style=\"font-size:15pt;\"><p>a</p></div>" and
	 * leaves size at 15.
	 */
	String getText(String aux, int size2) {
		size = size2;
		return "<div style=\"font-size:" + size2 + "pt;\">" + aux + "</div>";

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the Facebook client, so the authorize flow started by the
		// share button can complete.
		if (facebook != null)
			facebook.authorizeCallback(requestCode, resultCode, data);
		// Starts the gallery from here with request code 0, then clears errmem so the gallery is
		// not reopened on the next result.
		if (errmem != 0) {

			Intent intent = new Intent(this, GalleryClass.class);
			intent.putExtra("lista", "Articol");
			intent.putExtra("index", errmem);
			startActivityForResult(intent, 0);
			errmem = 0;

		}

		// Comentarii signals new comments by returning COMENTARI as its result code. The comments
		// are then refetched on the main thread, and the count now comes from list.size() instead
		// of article.comments. The section is made visible because it was hidden when the article
		// had no comments.
		if (requestCode == COMENTARI && resultCode == COMENTARI) {
			((LinearLayout) findViewById(R.id.ll_actualitate_llcom)).setVisibility(View.VISIBLE);
			list = new ArrayList<ComentariiHolder>();
			try {
				Parser.getComments(Actualitate.this, list, id);
			} catch (Exception e) {
				error = true;
				mHandlerIncarcare.post(new Runnable() {

					@Override
					public void run() {
						try {
							pg.dismiss();
							builderl.setMessage("Am intampinat dificultati tehnice. Va rugam incercati mai tarziu");
							AlertDialog alert = builderl.create();
							alert.show();
							error = true;

						} catch (Exception ex) {
							PrintError.printErr(ex);
						}
					}
				});

			}

			tvcom = (TextView) findViewById(R.id.tv_actualitate_nr_com);
			tvcom.setText("COMENTARII (" + list.size() + ")");
			tvcom.setVisibility(View.VISIBLE);

			ComentariiAdapterLL myAdapterLL = new ComentariiAdapterLL();
			myAdapterLL.adapt(Actualitate.this, lv_actualitate_comentarii, list);

		}
		// When MainPage.finish_all_app is set, this screen closes after handling any result.
		if (MainPage.finish_all_app) {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and stops the photo loader, then still passes the key on to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			try {

				finish();
				// As the back button does, so the photo loader does not outlive the screen.
				if (iatl != null)
					iatl.stopThreadLoader();

			} catch (Exception e) {
				Log.e("dafinish", e.toString());
				PrintError.printErr(e);
			}

		}
		return super.onKeyDown(keyCode, event);
	}

}
