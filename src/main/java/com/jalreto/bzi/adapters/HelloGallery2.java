/*
 * Supplies one inflated cell per photo in `list` to a gallery, loads each cell's image through
 * ImageLoader1, and wires that cell's previous, next, zoom-in, zoom-out and reset buttons.
 * Behaviour splits on `multi`, the device's multitouch feature. Without it, each zoom step grows
 * the image view's layout size by 1.5 inside scroll views. With it, pinch and drag edit a shared
 * Matrix with edge clamping, and a drag past an image edge is handed to GalleryClass.g as
 * scrolling. Background threads then animate to a neighbour or back to rest. fct_zoom_in must run
 * first, because it loads the large image and installs the matrix touch handler.
 */
package com.jalreto.bzi.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.FloatMath;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.Photo;
import com.jalreto.bzi.ui.Actualitate;
import com.jalreto.bzi.ui.CustomGallery;
import com.jalreto.bzi.ui.GalleryClass;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One adapter instance serves every cell, so the zoom, drag and view-swap fields below describe
 * only the cell most recently built or zoomed, and every button listener in every cell reads and
 * writes the same fields.
 */
public class HelloGallery2 extends BaseAdapter {

	/**
	 * blocat is true while a drag has run past an image edge and is being fed to
	 * GalleryClass.g.scrollBy instead of moving the matrix; it is cleared when that scroll comes
	 * back past rest or when the gesture ends.
	 */
	boolean blocat = false;
	/**
	 * leftright records which edge started the hand-off; ACTION_POINTER_UP uses it to choose
	 * scrollToNext or scrollToPrev, with the mapping reversed between the image-fits branch and
	 * the larger-image branch.
	 */
	boolean leftright = false;

	float deep_zoom = 1f;
	/**
	 * colt is set when a move snapped the image into a corner, and cleared when a hand-off starts;
	 * while false, releasing a hand-off re-clamps the vertical translation.
	 */
	boolean colt = false;

	/**
	 * firstOut is true until the first move of a hand-off; on that move savedMatrix is pinned to
	 * the edge and start is reset, so later moves are measured from the edge instead of from the
	 * gesture's start.
	 */
	boolean firstOut = true;
	float deep_zoom_aux2 = 1f;
	float deep_zoom_aux = 1f;
	/**
	 * lastfingerup is false from ACTION_DOWN to ACTION_UP; POINTER_UP uses it so that lifting a
	 * second finger during a hand-off does not end the hand-off.
	 */
	boolean lastfingerup = true;

	/**
	 * values holds the matrix entries read after the last accepted move or zoom; index 0 is
	 * Matrix.MSCALE_X, so values[0] and values[Matrix.MSCALE_X] are the same horizontal scale.
	 */
	float values[] = new float[9];
	/**
	 * values2 is a scratch copy that is read with getValues, edited and written back with
	 * setValues; indices 4 and 5 are MSCALE_Y and MTRANS_Y.
	 */
	float values2[] = new float[9];

	// We can be in one of these 3 states
	static final int NONE = 0;
	/**
	 * mode moves from NONE to DRAG on ACTION_DOWN, or on a move after a pinch ended, to ZOOM on a
	 * second finger more than 10px away, and back to NONE on pointer up.
	 */
	static final int DRAG = 1;
	static final int ZOOM = 2;

	float scale = 1;
	/**
	 * Set in the constructor from the multitouch system feature; it decides the layout inflated
	 * per cell and whether zoom uses layout resizing or the matrix.
	 */
	public static boolean multi;
	/**
	 * Static and set by every scroll animation until its final posted runnable; the matrix touch
	 * handler ignores events while it is true.
	 */
	public static boolean isAnimating = false;
	boolean fromzoom = false;
	float magnif = 1.1f;
	/**
	 * Number of zoom-in steps allowed. With the 1.5 factor per step, four steps give 1.5^4 ≈ 5.06
	 * times the starting size.
	 */
	public static int NR_MAX_ZOOM = 4;
	/**
	 * Current zoom step, from 0 to NR_MAX_ZOOM; navigation and reset put it back to 0.
	 */
	public int multip = 0;
	// These matrices will be used to scale points of the image
	public static boolean[] entlarge = new boolean[1];

	/**
	 * Static, so every instance shares one pose; it is applied with setImageMatrix to the view
	 * touched last.
	 */
	public static Matrix matrix = new Matrix();
	/**
	 * savedMatrix is the pose at the start of the current drag or pinch; each move rebuilds matrix
	 * from it plus the finger's offset from start, so offsets never accumulate.
	 */
	Matrix savedMatrix = new Matrix();
	/**
	 * savedMatrix2 is the last pinch pose that stayed inside the scale limits, and is restored
	 * when a new scale falls outside them.
	 */
	Matrix savedMatrix2 = new Matrix();
	/**
	 * Written only on the first pinch after getView; the multi-mode reset button copies it back
	 * into matrix.
	 */
	Matrix etalonMatrix = new Matrix();

	/**
	 * isClicked marks a possible tap in the matrix handler; ACTION_UP shows mContext.lay_aux only
	 * if no move of more than 10px or pinch cleared it.
	 */
	boolean isClicked = false;
	// The 3 states (events) which the user is trying to perform
	int mode = NONE;
	/**
	 * Reset to true by every getView call and set false when a pinch ends, so the reference pose
	 * is captured once per built cell.
	 */
	boolean firstTouch = true;
	boolean is_in_zoom_mode = false;
	// these PointF objects are used to record the point(s)
	// the user is touching
	PointF start = new PointF();
	PointF start2 = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger distance when the pinch began; each move scales by newDist / oldDist, so fingers
	 * going from 100px to 150px apart give 1.5.
	 */
	float oldDist;

	private static final String TAG = "Touch";

	/**
	 * The hosting screen; the adapter reads its views (lay_aux, the counter text, nt) and calls
	 * prev, next and hideTopBar on it.
	 */
	private GalleryClass mContext;

	int mGalleryItemBackground;

	public ImageLoader1 imageLoader;

	public ImageLoader2 imageLoaderLarge;

	int is;
	/**
	 * t is the most recent animation thread; ACTION_DOWN interrupts it if it is still alive.
	 */
	Thread t = null;

	public boolean strege = true;
	LayoutInflater inflater;
	public ImageButton pict_left, pict_right;

	ViewGroup.LayoutParams rlp;

	/**
	 * Static copy of i's height, refreshed on each zoom-in step.
	 */
	public static int height_static_r;

	LinearLayout lay_mar;

	public ImageButton pict_left_shape;
	public ImageButton pict_right_shape;
	public ImageButton gallery_zoom_out_shape;
	public ImageButton zoom_not_normal_shape;
	public ImageButton gallery_zoom_in_shape;
	/**
	 * needzoom is true while at least one zoom step is applied; myOnTouchListener does nothing
	 * until it is set.
	 */
	boolean needzoom = false;

	boolean isclicked = false;
	/**
	 * isclicked2 marks a tap inside myOnTouchListener, from ACTION_DOWN until a move strays more
	 * than 10px.
	 */
	boolean isclicked2 = false;

	/**
	 * firstview is true until the first zoom step swaps the visible container; reset, last
	 * zoom-out and navigation swap back and set it true again.
	 */
	boolean firstview = true;
	/**
	 * firsteverzoom becomes true once the large image has been requested. The reset and zoom-out
	 * buttons act only while it is true, and a successful prev or next clears it.
	 */
	public boolean firsteverzoom = false;
	public boolean hideTopBar = false;

	boolean once = true;
	/**
	 * ScreenWidth and ScreenHeight come from the default display; ScreenWidth sizes each square
	 * cell image and sets the half-width swipe threshold.
	 */
	int ScreenWidth;
	int ScreenHeight;
	/**
	 * Assigned only when the intent extra "lista" equals "Articol". getCount, incarcaImg and
	 * incarcaImgLarge all read it by index.
	 */
	ArrayList<Photo> list;

	/**
	 * Queues a one-pixel leftward scrollBy through GalleryClass.g.post, so the scroll itself runs
	 * from that queue instead of on the worker thread that calls this.
	 */
	void scrollBackOne(final Gallery g) {
		GalleryClass.g.post(new Runnable() {
			@Override
			public void run() {
				GalleryClass.g.scrollBy(-1, 0);

			}

		});
	}

	/**
	 * Mirror of scrollBackOne, queuing a one-pixel rightward scroll.
	 */
	void scrollNextOne(final Gallery g) {
		GalleryClass.g.post(new Runnable() {
			@Override
			public void run() {
				GalleryClass.g.scrollBy(1, 0);
			}
		});
	}

	/**
	 * Animates forward on a new thread, then posts a reset of the scroll to 0 and fct_right.
	 * Example: aux 480 wide gives til 450, and a start scrollX of 100 runs the loop for is =
	 * 100..450, which is 351 posted steps with a 1 ms sleep each. Touch is disabled until the
	 * final runnable clears both flags. An interrupt only cuts a sleep short; the exception is
	 * printed and the loop goes on.
	 */
	void scrollToNext(final Gallery g, final ImageButton gallery_zoom_in,
			final ImageButton zoom_not_normal, final FrameLayout framelay,
			final int position) {
		isAnimating = true;
		CustomGallery.disabletouch = true;
		t = new Thread() {
			public void run() {
				// The loop counts pixels itself in `is` instead of re-reading getScrollX, because
				// the posted steps may not have run yet.
				int til = aux.getWidth() - 30;
				is = GalleryClass.g.getScrollX();
				while (is <= til) {
					scrollNextOne(g);
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					is++;
				}
				// Reset and navigation are posted after all step runnables, so they run once the
				// queued steps ahead of them have run.
				GalleryClass.g.post(new Runnable() {
					@Override
					public void run() {
						g.scrollTo(0, 0);
						fct_right(gallery_zoom_in, zoom_not_normal, framelay,
								position);

						isAnimating = false;
						CustomGallery.disabletouch = false;
					}
				});
			}
		};
		t.start();
	}

	/**
	 * Backward counterpart of scrollToNext. It counts is down from the current scrollX to -450, so
	 * a start of -100 gives 351 steps, then resets the scroll and calls fct_left.
	 */
	void scrollToPrev(final Gallery g, final ImageButton gallery_zoom_in,
			final ImageButton zoom_not_normal, final FrameLayout framelay,
			final int position) {
		isAnimating = true;
		CustomGallery.disabletouch = true;
		t = new Thread() {
			public void run() {

				is = GalleryClass.g.getScrollX();
				while (is >= -450) {
					scrollBackOne(g);
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					is--;
				}
				GalleryClass.g.post(new Runnable() {
					@Override
					public void run() {
						g.scrollTo(0, 0);
						fct_left(gallery_zoom_in, zoom_not_normal, framelay,
								position);

						isAnimating = false;
						CustomGallery.disabletouch = false;
					}
				});
			}
		};
		t.start();
	}

	/**
	 * Returns GalleryClass.g to rest after a swipe that was too short, or one at the first or last
	 * photo. The thread steps toward zero from whichever side scrollX is on. At the same time the
	 * image's X translation is pinned to the edge it left from. Example: aux 480 wide and wImage ×
	 * scale 300 (narrower) with scrollX ≤ 0 sets MTRANS_X to 480 − 300 = 180, flush right.
	 */
	void scrollTo0A(final Gallery g) {
		isAnimating = true;
		CustomGallery.disabletouch = true;
		is = GalleryClass.g.getScrollX();
		// values2 starts as the current matrix, so only MTRANS_X changes when it is written back
		// at the end; values[0] is the horizontal scale from the last move.
		matrix.getValues(values2);
		if (wImage * values[0] < aux.getWidth()) {
			if (is > 0) {
				t = new Thread() {
					public void run() {

						is = GalleryClass.g.getScrollX();
						// From a positive scrollX, steps left until the counter drops below 0;
						// from 40 that is 41 steps.
						while (is >= 0) {
							scrollBackOne(g);
							try {
								sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							is--;
						}

						GalleryClass.g.post(new Runnable() {
							@Override
							public void run() {
								GalleryClass.g.scrollTo(0, 0);
								isAnimating = false;
								CustomGallery.disabletouch = false;
							}
						});
					}
				};

				t.start();
				values2[Matrix.MTRANS_X] = 0;
			} else {
				t = new Thread() {
					public void run() {

						is = GalleryClass.g.getScrollX();
						// From zero or below, steps right until the counter passes 0.
						while (is <= 0) {
							scrollNextOne(g);
							try {
								sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							is++;
						}

						GalleryClass.g.post(new Runnable() {
							@Override
							public void run() {
								GalleryClass.g.scrollTo(0, 0);
								isAnimating = false;
								CustomGallery.disabletouch = false;
							}
						});
					}
				};

				t.start();
				values2[Matrix.MTRANS_X] = aux.getWidth() - wImage * values[0];
			}
		} else {
			if (is > 0) {
				t = new Thread() {
					public void run() {

						is = GalleryClass.g.getScrollX();
						while (is >= 0) {
							scrollBackOne(g);
							try {
								sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							is--;
						}

						GalleryClass.g.post(new Runnable() {
							@Override
							public void run() {
								GalleryClass.g.scrollTo(0, 0);
								isAnimating = false;
								CustomGallery.disabletouch = false;
							}
						});
					}
				};

				t.start();
				values2[Matrix.MTRANS_X] = aux.getWidth() - wImage * values[0];
			} else {
				t = new Thread() {
					public void run() {

						is = GalleryClass.g.getScrollX();
						while (is <= 0) {
							scrollNextOne(g);
							try {
								sleep(1);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							is++;
						}

						GalleryClass.g.post(new Runnable() {
							@Override
							public void run() {
								GalleryClass.g.scrollTo(0, 0);
								isAnimating = false;
								CustomGallery.disabletouch = false;
							}
						});
					}
				};

				t.start();
				values2[Matrix.MTRANS_X] = 0;
			}
		}

		// The matrix change is applied at once on the calling thread while the scroll still runs
		// on t.
		matrix.setValues(values2);
	}

	/**
	 * Reads the multitouch feature and screen size from the activity, picks the photo list from
	 * the intent, creates the thumbnail loader, and looks up the *_shape buttons in the activity's
	 * own layout. Those shape buttons are what the cell listeners restyle, while the cell buttons
	 * with the same ids receive the events.
	 */
	public HelloGallery2(GalleryClass c) {

		// entlarge is static, so a new adapter clears the flag that an earlier ImageLoader2 may
		// have set.
		entlarge[0] = false;
		if (imageLoader != null) {
			stopThreadhg2();
		}

		start = new PointF();
		start2 = new PointF();
		mid = new PointF();

		multi = c.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);

		// These dimensions are read once; a later rotation does not update ScreenWidth or
		// ScreenHeight.
		Display display = c.getWindowManager().getDefaultDisplay();
		ScreenWidth = display.getWidth(); // deprecated
		ScreenHeight = display.getHeight(); // deprecated

		if (c.getIntent().getStringExtra("lista").compareTo("Articol") == 0) {
			list = Actualitate.article.photo_gallery;
		}

		mContext = c;
		imageLoader = new ImageLoader1(mContext, true, true);
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		pict_left_shape = (ImageButton) c.findViewById(R.id.pict_left);
		pict_right_shape = (ImageButton) c.findViewById(R.id.pict_right);
		gallery_zoom_out_shape = (ImageButton) c
				.findViewById(R.id.gallery_zoom_out);
		zoom_not_normal_shape = (ImageButton) c
				.findViewById(R.id.zoom_not_normal);
		gallery_zoom_in_shape = (ImageButton) c
				.findViewById(R.id.gallery_zoom_in);

	}

	/**
	 * Replaces the URL tag that incarcaImgLarge put on the large image view. largeImageView is set
	 * only there, so this has to follow a first zoom-in.
	 */
	public void recycleImage() {

		largeImageView.setTag("");

	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The adapter has no item objects; the position itself is returned, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Stops the thumbnail loader's thread; endThread stops the large-image loader.
	 */
	public void stopThreadhg2() {
		imageLoader.stopThread();

	}

	/**
	 * Tags the view with the photo's large URL, then asks ImageLoader1 to display it along with
	 * the thumb URL. getView passes an rnb that records the position in GalleryClass.lastloaded.
	 */
	void incarcaImg(ImageView imageView, int i, View view, Runnable rnb,
			int position) {
		imageView.setTag(list.get(i).large);
		imageLoader.DisplayImage(list.get(i).large, mContext, imageView, view,
				rnb, position, list.get(i).thumb);
	}

	ImageView largeImageView;
	String largeUrl;

	/**
	 * Remembers the view and URL for recycleImage and blanks the view. Any previous ImageLoader2
	 * has its thread stopped and is dropped before a new one is built, so the adapter holds at
	 * most one. The loader receives multi, hsv_2 and the shared entlarge flag.
	 */
	void incarcaImgLarge(ImageView imageView, int i, LinearLayout hsv_2) {
		largeImageView = imageView;
		largeUrl = list.get(i).large;
		imageView.setTag(list.get(i).large);
		imageView.setImageBitmap(null);
		if (imageLoaderLarge != null) {
			imageLoaderLarge.stopThread();
			imageLoaderLarge = null;

		}
		imageLoaderLarge = new ImageLoader2(mContext, false, true);
		imageLoaderLarge.DisplayImage(list.get(i).large, mContext, imageView,
				multi, null, hsv_2, entlarge);

	}

	/**
	 * Inflates a fresh cell on every call without reusing convertView, then wires that cell's
	 * scroll views, buttons and spinner. The buttons' listeners capture this position and this
	 * cell's views. Loading starts last, through incarcaImg.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// In multitouch mode the counter is refreshed only when this is the real position; with
		// realposition 2 and nt 10 it shows "3 of 10".
		if (multi && GalleryClass.realposition == position) {
			mContext.gallery_text_picture_number.setText((GalleryClass.realposition + 1) + " of " + mContext.nt);

		}

		// Reset so that the next pinch in any cell records a fresh reference pose.
		firstTouch = true;

		View view;

		if (!multi) {
			view = inflater.inflate(R.layout.gallery_cell, null);

		} else {
			view = inflater.inflate(R.layout.gallery_cell_multi, null);
		}

		final LinearLayout hsv_2 = (LinearLayout) view
				.findViewById(R.id.hsv_2);

		final HorizontalScrollView hsv = (HorizontalScrollView) view
				.findViewById(R.id.hsv);
		final FrameLayout framelay = (FrameLayout) view
				.findViewById(R.id.framelay);

		final ScrollView sv = (ScrollView) view.findViewById(R.id.sv);

		// Both scroll views share one listener class but get separate instances; the instances
		// share the outer currentX, currentY and down point fields.
		hsv.setOnTouchListener(new myOnTouchListener(hsv, sv, position));
		sv.setOnTouchListener(new myOnTouchListener(hsv, sv, position));

		// The field i is overwritten by every built cell, so fct_zoom_in reads the height of
		// whichever cell was built last unless the swap below has changed it.
		i = (ImageView) view.findViewById(R.id.gal_img_2);

		i.setImageResource(R.anim.spinner_animation);

		// The placeholder is square, ScreenWidth on each side, and centred without scaling.
		i.setLayoutParams(new LinearLayout.LayoutParams(ScreenWidth,
				ScreenWidth));

		i.setScaleType(ImageView.ScaleType.CENTER);
		// This cast requires spinner_animation to inflate to an AnimationDrawable.
		final AnimationDrawable frameAnimation = (AnimationDrawable) i
				.getDrawable();

		// Start is deferred through a Handler on this thread, so it runs after getView has
		// returned the cell.
		new Handler().post(new Runnable() {
			public void run() {
				frameAnimation.start();
			}
		});

		final ImageButton gallery_zoom_in = (ImageButton) view
				.findViewById(R.id.gallery_zoom_in);
		final ImageButton zoom_not_normal = (ImageButton) view
				.findViewById(R.id.zoom_not_normal);

		// Shows the pressed look only after a zoom has happened. It returns false so the click
		// listener still receives the tap.
		zoom_not_normal.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (firsteverzoom == true) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						zoom_not_normal_shape
								.setBackgroundResource(R.drawable.zoom_not_clicked);

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						zoom_not_normal_shape
								.setBackgroundResource(R.drawable.zoom_not_normal);
					}

				}
				return false;
			}
		});

		// Undoes zoom for this cell. In multitouch mode it hides the reset button and restores the
		// pose saved at the first pinch. Otherwise, when a zoom has happened, it re-enables
		// zoom-in, disables itself, shrinks aux2 back by every remaining step, and swaps the
		// visible container back.
		zoom_not_normal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (multi) {
					is_in_zoom_mode = false;

					zoom_not_normal.setVisibility(View.GONE);
					zoom_not_normal_shape.setVisibility(View.GONE);
					mContext.lay_aux.setVisibility(View.GONE);
					if (HelloGallery2.this.view != null) {
						// HelloGallery2.this.view is the image last touched under the matrix
						// handler, so the pose is restored on that view.
						matrix.set(etalonMatrix);
						HelloGallery2.this.view.setImageMatrix(matrix);
					}
				}

				if (!multi) {
					if (firsteverzoom == false) {

						return;
					}

					if (!gallery_zoom_in.isEnabled()) {
						gallery_zoom_in_shape
								.setBackgroundResource(R.drawable.zoom_out_normal);
						gallery_zoom_in.setEnabled(true);
					}

					if (!multi) {
						CustomGallery.enablescroll = true;
					}

					zoom_not_normal_shape
							.setBackgroundResource(R.drawable.zoom_not_disabled);
					zoom_not_normal2.setEnabled(false);

					recycleImage();

					if (!multi) {
						// Dividing once per recorded step undoes the growth. Example: 480 grown
						// twice is 1080, and two divisions give 720 and then 480.
						if (multipaux != 0) {

							rlp = aux2.getLayoutParams();
							while (multipaux != 0) {

								rlp.height = Math.round(rlp.height
										/ 1.5f);
								rlp.width = Math
										.round(rlp.width / 1.5f);
								multipaux--;
							}

							gallery_zoom_out_shape
									.setBackgroundResource(R.drawable.zoom_in_disabled);
							gallery_zoom2_out.setEnabled(false);

							// The new size is applied through aux2.post instead of directly inside
							// the click handler.
							aux2.post(new Runnable() {

								@Override
								public void run() {

									aux2.setLayoutParams(rlp);
								}
							});
						}

					}
				}

				// Undoes the swap made by the first zoom step. Without multitouch, hsv is hidden
				// and hsv_2 shown; with it, this cell's framelay is hidden instead. In both cases
				// i goes back to i_aux_2.
				if (firstview == false) {

					firstview = true;

					if (!multi) {

						if (aux_aux_aux != null) {
							aux_aux_aux.setVisibility(View.GONE);
							aux_aux_aux_2.setVisibility(View.VISIBLE);

							i = i_aux_2;
						}
					} else {
						if (framelay != null) {
							if (!multi) {
								CustomGallery.enablescroll = true;
							}
							framelay.setVisibility(View.GONE);
							aux_aux_aux_2.setVisibility(View.VISIBLE);
							i = i_aux_2;
						}
					}

				}

				// These are cleared on every path, so the next zoom-in reloads the large image and
				// counts from zero.
				firsteverzoom = false;
				multip = 0;
				needzoom = false;
			}
		});

		// The pressed look is shown only while another step is allowed; release always restores
		// the normal look.
		gallery_zoom_in.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& multip < NR_MAX_ZOOM) {

					gallery_zoom_in_shape
							.setBackgroundResource(R.drawable.zoom_out_clicked);

				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					gallery_zoom_in_shape
							.setBackgroundResource(R.drawable.zoom_out_normal);

				}

				return false;

			}
		});

		ImageButton gallery_zoom_out = (ImageButton) view
				.findViewById(R.id.gallery_zoom_out);

		// Pressed look for zoom-out, only after a zoom has happened.
		gallery_zoom_out.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (firsteverzoom == true) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						gallery_zoom_out_shape
								.setBackgroundResource(R.drawable.zoom_in_clicked);
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						gallery_zoom_out_shape
								.setBackgroundResource(R.drawable.zoom_in_normal);

					}
				}

				return false;

			}
		});

		// ln is taken from GalleryClass.g by index, 0 for the first position and 1 otherwise,
		// whatever hideTopBar holds; the same index rule is used wherever ln is looked up.
		if (hideTopBar == true) {

			if (position == 0) {
				ln = (RelativeLayout) GalleryClass.g.getChildAt(0);
			} else {

				ln = (RelativeLayout) GalleryClass.g.getChildAt(1);

			}

			if (ln != null) {

			}

		} else {

			if (position == 0) {
				ln = (RelativeLayout) GalleryClass.g.getChildAt(0);
			} else {

				ln = (RelativeLayout) GalleryClass.g.getChildAt(1);

			}
		}

		gallery_zoom_in.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				fct_zoom_in(gallery_zoom_in, gallery_zoom_out, hsv_2, hsv,
						zoom_not_normal, framelay, position);

			}
		});

		// Steps zoom back once. Example: multip 3 becomes 2, needzoom stays true, multipaux
		// becomes 2, and aux shrinks by 1.5. At 0 the buttons are reset, the loader tag is cleared
		// and the container swap is undone.
		gallery_zoom_out.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (firsteverzoom == true) {

					if (multip > 0) {
						multip--;

						if (!gallery_zoom_in.isEnabled()) {

							gallery_zoom_in_shape
									.setBackgroundResource(R.drawable.zoom_out_normal);
							gallery_zoom_in.setEnabled(true);
						}

						if (multip == 0) {

							if (!multi) {
								CustomGallery.enablescroll = true;
							}

							zoom_not_normal_shape
									.setBackgroundResource(R.drawable.zoom_not_disabled);
							zoom_not_normal2.setEnabled(false);
							gallery_zoom_out_shape
									.setBackgroundResource(R.drawable.zoom_in_disabled);
							gallery_zoom2_out.setEnabled(false);

							recycleImage();

							if (firstview == false) {

								firstview = true;

								if (!multi) {
									aux_aux_aux = null;
									aux_aux_aux_2 = null;
									hsv_2.setVisibility(View.VISIBLE);
									hsv.setVisibility(View.GONE);
								}

								// Both slots are pointed at the current i, so the assignment to i
								// below leaves it unchanged on this path.
								i_aux_aux = i;

								i_aux_2 = i_aux_aux;

							}

							i = i_aux_2;

						}

						if (position == 0) {

							ln = (RelativeLayout) GalleryClass.g
									.getChildAt(0);
						} else {

							ln = (RelativeLayout) GalleryClass.g
									.getChildAt(1);

						}
						// aux is looked up again because the child at that index may have changed
						// since zoom-in.
						aux = (ImageView) ln.findViewById(R.id.gal_img);

						if (multip <= 0) {
							needzoom = false;
							// The step below restores the size, so next and previous have
							// nothing left to undo.
							multipaux = 0;
						} else {
							// multipaux follows multip, so the undo loop in reset and navigation
							// shrinks only the steps still applied.
							needzoom = true;

							multipaux = multip;
							aux2 = aux;
						}

						fromzoom = true;

						// Shrinks by exactly one step, matching the single decrement above.
						aux.post(new Runnable() {

							@Override
							public void run() {

								rlp = aux.getLayoutParams();
								rlp.height = Math
										.round(rlp.height / 1.5f);
								rlp.width = Math
										.round(rlp.width / 1.5f);
								aux.setLayoutParams(rlp);
							}
						});

					}

				}
			}
		});

		ImageButton pict_left = (ImageButton) view.findViewById(R.id.pict_left);

		pict_left.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pict_left_shape
							.setBackgroundResource(R.drawable.prev_pict_clicked);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					pict_left_shape
							.setBackgroundResource(R.drawable.prev_pict_normal);
				}
				return false;
			}
		});
		// Previous-photo button; fct_left ignores it on the first photo.
		pict_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				fct_left(gallery_zoom_in, zoom_not_normal, framelay, position);

			}
		});

		ImageButton pict_right = (ImageButton) view
				.findViewById(R.id.pict_right);
		pict_right.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pict_right_shape
							.setBackgroundResource(R.drawable.next_pict_clicked);
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					pict_right_shape
							.setBackgroundResource(R.drawable.next_pict_normal);
				}

				return false;

			}
		});
		pict_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				fct_right(gallery_zoom_in, zoom_not_normal, framelay, position);
			}
		});

		// The previous button is disabled at the first position and the next button at the last,
		// matching the guards in fct_left and fct_right.
		if (position == 0) {
			pict_left.setEnabled(false);
		} else {
			pict_left.setEnabled(true);
		}

		if (position == this.getCount() - 1) {
			pict_right.setEnabled(false);

		} else {
			pict_right.setEnabled(true);
		}

		// Runs from the loader; getView's version records this position in
		// GalleryClass.lastloaded.
		Runnable rnb = new Runnable() {

			@Override
			public void run() {

				GalleryClass.lastloaded = position;

			}
		};
		incarcaImg(i, position, view, rnb, position);
		return view;

	}

	/**
	 * Leaves zoom and moves to the previous photo; it does nothing at position 0. Without
	 * multitouch, recorded steps are undone on aux2. In multitouch mode only recycleImage runs for
	 * them and multipaux is not counted down. firsteverzoom is cleared only if mContext.prev()
	 * returns true, while multip and needzoom are cleared either way.
	 */
	void fct_left(ImageButton gallery_zoom_in, final ImageButton zoom_not_normal,
			FrameLayout framelay, final int position) {
		if (position != 0) {

			if (multi) {

				is_in_zoom_mode = false;

				zoom_not_normal.setVisibility(View.GONE);
				zoom_not_normal_shape.setVisibility(View.GONE);
			}

			mContext.lay_aux.setVisibility(View.GONE);

			if (!multi) {
				CustomGallery.enablescroll = true;
			}

			// zoom_not_normal2 is assigned only by the first zoom step, so it is null until then.
			if (zoom_not_normal2 != null) {

				zoom_not_normal_shape
						.setBackgroundResource(R.drawable.zoom_not_disabled);
				zoom_not_normal2.setEnabled(false);
			}

			if (multipaux != 0) {
				recycleImage();
				if (!multi) {

					rlp = aux2.getLayoutParams();
					while (multipaux != 0) {

						rlp.height = Math.round(rlp.height / 1.5f);
						rlp.width = Math.round(rlp.width / 1.5f);
						multipaux--;
					}

					gallery_zoom_out_shape
							.setBackgroundResource(R.drawable.zoom_in_disabled);
					gallery_zoom2_out.setEnabled(false);
					if (gallery_zoom2_in != null) {
						gallery_zoom2_in.setEnabled(true);
					}
					aux2.post(new Runnable() {

						@Override
						public void run() {

							aux2.setLayoutParams(rlp);
						}
					});
				}

			}

			// In multitouch mode the framelay passed by the caller is hidden; without it, hsv is
			// hidden only if a first zoom stored it.
			if (firstview == false) {
				firstview = true;
				if (!multi) {
					if (aux_aux_aux != null) {
						aux_aux_aux_2.setVisibility(View.VISIBLE);
						aux_aux_aux.setVisibility(View.GONE);
					}
					i = i_aux_2;
				} else {
					aux_aux_aux_2.setVisibility(View.VISIBLE);
					framelay.setVisibility(View.GONE);
					i = i_aux_2;
				}
			}

			if (mContext.prev()) {
				firsteverzoom = false;

			}
			multip = 0;
			needzoom = false;
		}
	}

	/**
	 * Mirror of fct_left toward the last photo. On a successful mContext.next() it also resets the
	 * zoom-in button's look.
	 */
	void fct_right(final ImageButton gallery_zoom_in,
			final ImageButton zoom_not_normal, FrameLayout framelay,
			final int position) {
		if (position != this.getCount() - 1) { // not reach the limits

			if (!multi) {
				CustomGallery.enablescroll = true;
			}

			if (multi) {
				is_in_zoom_mode = false;

				zoom_not_normal.setVisibility(View.GONE);
				zoom_not_normal_shape.setVisibility(View.GONE);
			}
			mContext.lay_aux.setVisibility(View.GONE);

			if (zoom_not_normal2 != null) {

				zoom_not_normal_shape
						.setBackgroundResource(R.drawable.zoom_not_disabled);
				zoom_not_normal2.setEnabled(false);
			}

			if (multipaux != 0) {
				recycleImage();
				if (!multi) {

					rlp = aux2.getLayoutParams();
					while (multipaux != 0) {

						rlp.height = Math.round(rlp.height / 1.5f);
						rlp.width = Math.round(rlp.width / 1.5f);
						multipaux--;
					}

					gallery_zoom_out_shape
							.setBackgroundResource(R.drawable.zoom_in_disabled);
					gallery_zoom2_out.setEnabled(false);
					if (gallery_zoom2_in != null) {
						gallery_zoom2_in.setEnabled(true);
					}
					aux2.post(new Runnable() {

						@Override
						public void run() {

							aux2.setLayoutParams(rlp);
						}
					});
				}

			}

			if (firstview == false) {
				firstview = true;
				if (!multi) {
					if (aux_aux_aux != null) {
						aux_aux_aux_2.setVisibility(View.VISIBLE);
						aux_aux_aux.setVisibility(View.GONE);
					}
					i = i_aux_2;
				} else {
					aux_aux_aux_2.setVisibility(View.VISIBLE);
					framelay.setVisibility(View.GONE);
					i = i_aux_2;
				}
			}

			if (mContext.next()) {
				firsteverzoom = false;

				gallery_zoom_in_shape
						.setBackgroundResource(R.drawable.zoom_out_normal);
			}
			multip = 0;
			needzoom = false;
		}
	}

	/**
	 * Adds one zoom step up to NR_MAX_ZOOM. The first step swaps containers, hides the top bar and
	 * starts the large-image load. Each step records what reset and navigation must undo. Without
	 * multitouch it grows aux by 1.5; with multitouch it hides the zoom buttons and installs the
	 * pinch and drag handler on aux. Gallery scrolling is disabled while zoomed.
	 */
	private void fct_zoom_in(final ImageButton gallery_zoom_in,
			final ImageButton gallery_zoom_out, final LinearLayout hsv_2,
			final HorizontalScrollView hsv, final ImageButton zoom_not_normal,
			final FrameLayout framelay, final int position) {

		height_static_r = i.getHeight();

		if (!multi) {
			gallery_zoom_out_shape
					.setBackgroundResource(R.drawable.zoom_in_normal);
			gallery_zoom_out.setEnabled(true);
		}

		if (multip < NR_MAX_ZOOM) { // not reach the limits

			CustomGallery.enablescroll = false;

			multip++;

			// With NR_MAX_ZOOM 4, the fourth click disables zoom-in and shows its disabled look.
			if (multip == NR_MAX_ZOOM) {
				gallery_zoom_in_shape
						.setBackgroundResource(R.drawable.zoom_out_disabled);
				gallery_zoom_in.setEnabled(false);
			}

			// i_aux_aux holds the current i so that i can take the previously stored view and the
			// slot can then hold the old one, swapping the pair.
			if (firstview == true) {

				zoom_not_normal_shape
						.setBackgroundResource(R.drawable.zoom_not_normal);

				// Keeps this cell's reset button so fct_left, fct_right and zoom-out can disable
				// it later.
				zoom_not_normal2 = zoom_not_normal;
				zoom_not_normal2.setEnabled(true);

				mContext.hideTopBar();

				firstview = false;
				aux_aux_aux_2 = hsv_2;
				if (!multi) {
					aux_aux_aux = hsv;
					hsv.setVisibility(View.VISIBLE);
				} else {
					aux_aux_framelay = framelay;
					framelay.setVisibility(View.VISIBLE);
				}

				i_aux_aux = i;
				// Before the first swap there is no other view, so i stays as it is.
				if (i_aux_2 != null)
					i = i_aux_2;
				i_aux_2 = i_aux_aux;

			}

			if (position == 0) {

				ln = (RelativeLayout) GalleryClass.g.getChildAt(0);
			} else {

				ln = (RelativeLayout) GalleryClass.g.getChildAt(1);

			}

			// The two layouts use different ids for the image that zooms, gal_img without
			// multitouch and gal_img_3 with it.
			if (!multi) {
				aux = (ImageView) ln.findViewById(R.id.gal_img);
			} else {
				aux = (ImageView) ln.findViewById(R.id.gal_img_3);
			}

			// The large image is requested once per zoom session; firsteverzoom stays true until
			// reset, navigation or zoom-out clears it.
			if (firsteverzoom == false) {

				incarcaImgLarge(aux, position, hsv_2);

				firsteverzoom = true;
			}

			// After the increment multip is at least 1, so these undo records are refreshed on
			// each step.
			if (multip > 0) {

				gallery_zoom2_out = gallery_zoom_out;
				gallery_zoom2_in = gallery_zoom_in;

				multipaux = multip;

				aux2 = aux;

				needzoom = true;
			}

			if (multi) {
				is_in_zoom_mode = true;

				zoom_not_normal.setVisibility(View.GONE);

				gallery_zoom_in_shape.setVisibility(View.GONE);

				gallery_zoom2_in.setVisibility(View.GONE);
			}

			fromzoom = true;

			if (!multi) {

				// Growth is posted to aux's queue. Layout params of 0 or below, such as
				// MATCH_PARENT (-1) or WRAP_CONTENT (-2), are first replaced by the measured size.
				// Example: 480×480 grows to 720, 1080, 1620 and then 2430 over four steps.
				aux.post(new Runnable() {

					@Override
					public void run() {

						rlp = aux.getLayoutParams();

						if (rlp.height <= 0) {

							rlp.height = aux.getHeight();
							rlp.width = aux.getWidth();
						}

						rlp.height = Math
								.round(rlp.height * 1.5f);
						rlp.width = Math
								.round(rlp.width * 1.5f);

						aux.setLayoutParams(rlp);
					}
				});
			}

			if (multi) {
				// setOnTouchListener replaces any earlier handler on aux, so repeated zoom-ins
				// leave one active handler. It acts only while gallery scrolling is disabled and
				// no animation runs; otherwise it returns false and the event passes on.
				aux.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (!CustomGallery.enablescroll && !isAnimating) {

							// The touched view is kept so the reset button can apply the restored
							// pose to it.
							view = (ImageView) v;

							// handle touch events here
							switch (event.getAction() & MotionEvent.ACTION_MASK) {
							// The finger went down: any running scroll animation is interrupted,
							// the image size is read from the tag, and both anchors are set to the
							// touch point.
							case MotionEvent.ACTION_DOWN:

								lastfingerup = false;

								if (t != null && t.isAlive()) {

									t.interrupt();
								}

								// the tag holds the image size as "<width>x<height>"
								String[] auux = ((String) aux.getTag())
										.split("x");
								// If the tag does not parse, the exception is swallowed and the
								// previous wImage and hImage stay in use.
								try {
									wImage = Integer.parseInt(auux[0]);
									hImage = Integer.parseInt(auux[1]);

								} catch (Exception e) {
								}

								savedMatrix.set(matrix);

								poz = event.getX();

								// start2 is the anchor for hand-off scrolling and start is the
								// anchor for matrix offsets; they diverge once a hand-off pins
								// start to the edge.
								start2.set(event.getX(), event.getY());
								start.set(event.getX(), event.getY());
								android.util.Log.d(TAG, "mode=DRAG");
								mode = DRAG;

								isClicked = true;

								break;
							// After showing lay_aux for a tap, there is no break, so the ending
							// logic under ACTION_POINTER_UP runs for the last finger too.
							case MotionEvent.ACTION_UP:

								lastfingerup = true;

								if (isClicked) {

									isClicked = false;
									mContext.lay_aux
											.setVisibility(View.VISIBLE);

								}

							// When a hand-off is active and a finger is still down, lifting a
							// second finger changes nothing. Otherwise the gesture ends, and a
							// finished pinch sets firstTouch false so the reference pose is kept.
							case MotionEvent.ACTION_POINTER_UP:

								if (!blocat || lastfingerup) {
									if (mode == ZOOM) {
										firstTouch = false;
									}
								} else {
									break;
								}
								mode = NONE;
								if (blocat) {
									blocat = false;
									// auwx is how far GalleryClass.g was dragged during the
									// hand-off; it decides the outcome when the image is larger
									// than the view.
									auwx = GalleryClass.g.getScrollX();

									try {

										if (wImage * values[0] < aux.getWidth()
												&& hImage
														* values[Matrix.MSCALE_Y] < aux
														.getHeight()) { // INCAP

											// When the image fits, the finger's raw travel from
											// poz decides. With ScreenWidth 480 the threshold is
											// 240, so 300px moves to a neighbour and 100px falls
											// back to scrollTo0A.
											if (Math.abs((event.getRawX() - poz)) > ScreenWidth / 2) {
												if (!leftright) {

													if (position != getCount() - 1) {

														scrollToNext(
																GalleryClass.g,
																gallery_zoom_in,
																zoom_not_normal,
																framelay,
																position);
													} else {
														scrollTo0A(GalleryClass.g);
													}

												} else {
													if (position != 0) {

														scrollToPrev(
																GalleryClass.g,
																gallery_zoom_in,
																zoom_not_normal,
																framelay,
																position);
													} else {
														scrollTo0A(GalleryClass.g);
													}
												}
											} else {

												scrollTo0A(GalleryClass.g);
											}

										} else {
											// When the image is larger, the gallery's own scroll
											// offset decides, against the same half-width
											// threshold; at the first or last photo it always
											// falls back to scrollTo0A.
											if (Math.abs(auwx) > ScreenWidth / 2) {
												if (leftright) {
													if (position != getCount() - 1) {

														scrollToNext(
																GalleryClass.g,
																gallery_zoom_in,
																zoom_not_normal,
																framelay,
																position);
													} else {
														scrollTo0A(GalleryClass.g);
													}

												} else {
													if (position != 0) {

														scrollToPrev(
																GalleryClass.g,
																gallery_zoom_in,
																zoom_not_normal,
																framelay,
																position);
													} else {
														scrollTo0A(GalleryClass.g);
													}
												}
											} else {

												scrollTo0A(GalleryClass.g);
											}

										}

									} catch (Exception e) {

									}

								}

								mode = NONE;
								break;

							// A second finger starts a pinch only when no hand-off is active.
							// Below 10px spacing no pinch starts and mode is left as it was.
							case MotionEvent.ACTION_POINTER_DOWN:
								if (!blocat) {
									// On the first pinch after getView reset firstTouch, the
									// current matrix is stored as the reference pose. etalonMatrix
									// is what the zoom_not_normal button restores, and
									// initialscale is the floor and the base for the 6x ceiling.
									if (firstTouch == true) {
										etalonMatrix.set(matrix);
										savedMatrix2.set(matrix);
										matrix.getValues(values);
										initialscale = values[0];

									}

									oldDist = spacing(event);
									android.util.Log.d(TAG, "oldDist=" + oldDist);
									if (oldDist > 10f) {
										savedMatrix.set(matrix);
										midPoint(mid, event);
										mode = ZOOM;
										android.util.Log.d(TAG, "mode=ZOOM");
									}
								}
								break;

							// A move with mode NONE, after a pinch ended with one finger still
							// down, re-anchors as a fresh drag from the current pose.
							case MotionEvent.ACTION_MOVE:

								if (mode == NONE) {
									mode = DRAG;
									savedMatrix.set(matrix);
									start.set(event.getX(), event.getY());
								}
								if (mode == DRAG) {

									if (wImage * values[0] < aux.getWidth()
											&& hImage
													* values[Matrix.MSCALE_Y] < aux
													.getHeight()) { // INCAP
										if (!blocat) {
											// The image fits both ways here, so only horizontal
											// movement is applied, rebuilt from savedMatrix each
											// time.
											matrix.set(savedMatrix);
											matrix.postTranslate(event.getX()
													- start.x, 0);
											matrix.getValues(values);
										}

										// the gallery was pushed back past its rest position: release it
										if (!leftright
												&& GalleryClass.g
														.getScrollX() < 0
												|| leftright
												&& GalleryClass.g
														.getScrollX() > 0) {
											// The hand-off is undone: the gallery snaps to 0 and
											// the image returns to its saved pose, with Y kept
											// inside the view.
											if (blocat) {
												firstOut = true;

												GalleryClass.g.scrollTo(
														0, 0);

												blocat = false;
												matrix.set(savedMatrix);

												matrix.getValues(values2);
												matrix.setValues(values2);
												savedMatrix.set(matrix);
												matrix.getValues(values);
												if (!colt) {
													matrix.postTranslate(0,
															0);
													matrix.getValues(values2);
													// values2[5] is MTRANS_Y and values2[4] is MSCALE_Y;
													// Y is clamped so the image's top is not above 0 and
													// its bottom is not below aux's height.
													if (values2[5] < 0) {
														values2[5] = 0;
														matrix.setValues(values2);
													} else {
														if ((values2[5])
																+ hImage
																* values2[4] > aux
																.getHeight()) {
															values2[5] = aux
																	.getHeight()
																	- hImage
																	* values2[4];
															matrix.setValues(values2);

														}
													}
												}
											}

										}

										// The image's left side crossed the view's left edge, so
										// the hand-off begins. On its first move the saved X is
										// pinned to 0 and start is reset. Each move then scrolls
										// the gallery by start2.x minus the finger x; start2.x 200
										// and x 150 give scrollBy(50, 0).
										if (values[Matrix.MTRANS_X] < 0) {

											if (firstOut) {
												matrix.getValues(values2);
												values2[Matrix.MTRANS_X] = 0;
												savedMatrix.setValues(values2);
												firstOut = false;

												start.set(event.getX(),
														event.getY());

											}

											colt = false;
											blocat = true;
											leftright = false;

											GalleryClass.g
													.scrollBy(
															(int) ((-event
																	.getX()) + start2.x),
															0);
										}

										else {
											// The image's right side crossed the view's right
											// edge, so the hand-off begins with X pinned to aux
											// width − wImage × scale.
											if (((int) values[Matrix.MTRANS_X]
													+ wImage
													* values[Matrix.MSCALE_X] > aux
													.getWidth())) {

												if (firstOut) {
													matrix.getValues(values2);

													values2[Matrix.MTRANS_X] = aux
															.getWidth()
															- (wImage * values[Matrix.MSCALE_X]);
													savedMatrix
															.setValues(values2);
													firstOut = false;
													start.set(event.getX(),
															event.getY());
												}

												colt = false;
												blocat = true;
												leftright = true;

												GalleryClass.g.scrollBy(
														(int) ((-event.getX()) + start2.x),
														0);

											} else {

												// While the image stays inside both edges, start2
												// follows the finger, so a later hand-off counts
												// only the distance dragged after the edge was
												// reached.
												start2.set(event.getX(),
														event.getY());
											}

										}

										// Keeps the top of a fitting image from going above the
										// view, while the horizontal offset is kept.
										if (values[Matrix.MTRANS_Y] < 0) {
											matrix.set(savedMatrix);
											matrix.getValues(values2);

											values2[Matrix.MTRANS_Y] = 0;
											matrix.setValues(values2);
											matrix.postTranslate(
													event.getX() - start.x, 0);
										}

										if ((values[Matrix.MTRANS_Y]
												+ hImage
												* values[Matrix.MSCALE_Y] > aux
												.getHeight())) { // IN PARTEA DE JOS

											matrix.set(savedMatrix);
											matrix.getValues(values2);
											values2[Matrix.MTRANS_Y] = aux
													.getHeight()
													- hImage
													* values[Matrix.MSCALE_Y];
											matrix.setValues(values2);
											matrix.postTranslate(event.getX()
													- start.x, 0);
										}

										// Any of the four corner overshoots snaps both axes to
										// that corner and sets colt. Example: aux 480×480, a
										// 300×300 image at scale 1, and translation (−20, −10)
										// snap to (0, 0).
										if ((values[Matrix.MTRANS_X] <= 0 && values[Matrix.MTRANS_Y] <= 0)
												|| ((values[Matrix.MTRANS_X]
														+ wImage
														* values[Matrix.MSCALE_X] > aux
														.getWidth()) && values[Matrix.MTRANS_Y] <= 0)
												|| (values[Matrix.MTRANS_X] <= 0 && values[Matrix.MTRANS_Y]
														+ hImage
														* values[Matrix.MSCALE_Y] > aux
														.getHeight())
												|| ((values[Matrix.MTRANS_X]
														+ wImage
														* values[Matrix.MSCALE_X] > aux
														.getWidth()) && (values[Matrix.MTRANS_Y]
														+ hImage
														* values[Matrix.MSCALE_Y] > aux
														.getHeight()))) {

											colt = true;

											matrix.set(savedMatrix);

											if (values[Matrix.MTRANS_X] <= 0
													&& values[Matrix.MTRANS_Y] <= 0) {
												matrix.getValues(values2);
												values2[Matrix.MTRANS_X] = 0;
												values2[Matrix.MTRANS_Y] = 0;
												matrix.setValues(values2);

											} else {

												if ((values[Matrix.MTRANS_X]
														+ wImage
														* values[Matrix.MSCALE_X] > aux
														.getWidth())
														&& values[Matrix.MTRANS_Y] <= 0) {
													matrix.getValues(values2);

													values2[Matrix.MTRANS_Y] = 0;
													values2[Matrix.MTRANS_X] = aux
															.getWidth()
															- (wImage * values[Matrix.MSCALE_X]);
													matrix.setValues(values2);
												} else {

													if (values[Matrix.MTRANS_X] <= 0
															&& (values[Matrix.MTRANS_Y]
																	+ hImage
																	* values[Matrix.MSCALE_Y] > aux
																	.getHeight())) {
														matrix.getValues(values2);

														values2[Matrix.MTRANS_Y] = aux
																.getHeight()
																- hImage
																* values[Matrix.MSCALE_Y];
														values2[Matrix.MTRANS_X] = 0;
														matrix.setValues(values2);

													} else {

														if ((values[Matrix.MTRANS_X]
																+ wImage
																* values[Matrix.MSCALE_X] > aux
																.getWidth())
																&& (values[Matrix.MTRANS_Y]
																		+ hImage
																		* values[Matrix.MSCALE_Y] > aux
																		.getHeight())) {
															matrix.getValues(values2);
															values2[Matrix.MTRANS_Y] = aux
																	.getHeight()
																	- hImage
																	* values[Matrix.MSCALE_Y];
															values2[Matrix.MTRANS_X] = aux
																	.getWidth()
																	- (wImage * values[Matrix.MSCALE_X]);
															matrix.setValues(values2);
														}

													}

												}

											}
											// Saving the snapped pose makes the next move continue
											// from the corner instead of from the gesture's start.
											savedMatrix.set(matrix);

										}

									}

									else {
										// The image is larger than the view on at least one axis.
										// The pose is savedMatrix plus the finger's offset from
										// start, except that an image wider but shorter than the
										// view moves only horizontally.
										if (!blocat) {
											matrix.set(savedMatrix);// acolo
																	// unde am
																	// ramas

											if ((wImage * values[Matrix.MSCALE_X] > aux
													.getWidth())
													&& (hImage
															* values[Matrix.MSCALE_Y] < aux
															.getHeight())) { // only horizontal movement is possible

												matrix.postTranslate(
														event.getX() - start.x,
														0);

											} else {
												matrix.postTranslate(
														event.getX() - start.x,
														event.getY() - start.y);
											}
											matrix.getValues(values);

										}

										// the gallery was pushed back past its rest position: release it
										if ((!leftright
												&& GalleryClass.g
														.getScrollX() > 0 || leftright
												&& GalleryClass.g
														.getScrollX() < 0)
												&& blocat) {
											// Releasing here puts X back on the edge the hand-off
											// started from: 0 when leftright is false, else the
											// right-aligned offset. Y follows the finger within
											// bounds while colt is false.
											firstOut = true;

											GalleryClass.g.scrollTo(0, 0);

											blocat = false;
											matrix.set(savedMatrix);

											matrix.getValues(values2);
											if (!leftright) {
												values2[Matrix.MTRANS_X] = 0;
											} else {

												values2[Matrix.MTRANS_X] = aux
														.getWidth()
														- (wImage * values[Matrix.MSCALE_X]);

											}

											matrix.setValues(values2);
											savedMatrix.set(matrix);
											matrix.getValues(values);
											if (!colt) {
												matrix.postTranslate(0,
														event.getY()
																- start.y);
												matrix.getValues(values2);
												if (values2[5] < 0) {
													values2[5] = 0;
													matrix.setValues(values2);
												}

												if ((values2[5])
														+ hImage
														* values2[4] > aux
														.getHeight()) {

													values2[5] = aux
															.getHeight()
															- hImage
															* values2[4];
													matrix.setValues(values2);

												}
											}
										}

										// For an image wider than the view, a gap at the left
										// (MTRANS_X > 0) or at the right starts a hand-off; poz2
										// records the raw X where the right gap began.
										if ((wImage * values[Matrix.MSCALE_X] > aux
												.getWidth())) {

											if (values[Matrix.MTRANS_X] > 0) {

												if (firstOut) {
													matrix.getValues(values2);

													values2[Matrix.MTRANS_X] = 0;
													savedMatrix
															.setValues(values2);
													firstOut = false;

													start.set(event.getX(),
															event.getY());

												}

												colt = false;
												blocat = true;
												leftright = false;

												GalleryClass.g.scrollBy(
														(int) ((-event.getX()) + start2.x),
														0);
											} else {
												if (((int) values[Matrix.MTRANS_X]
														+ wImage
														* values[Matrix.MSCALE_X] < aux
														.getWidth())) {

													poz2 = event.getRawX();

													if (firstOut) {
														matrix.getValues(values2);

														values2[Matrix.MTRANS_X] = aux
																.getWidth()
																- (wImage * values[Matrix.MSCALE_X]);
														savedMatrix
																.setValues(values2);
														firstOut = false;
														start.set(event.getX(),
																event.getY());
													}
													colt = false;
													blocat = true;
													leftright = true;

													GalleryClass.g
															.scrollBy(
																	(int) ((-event
																			.getX()) + start2.x),
																	0);

												} else {

													start2.set(event.getX(),
															event.getY());
												}
											}

										} else {

											// For an image narrower than the view but taller,
											// crossing the right edge starts a hand-off with
											// leftright false.
											if ((hImage
													* values[Matrix.MSCALE_Y] > aux
													.getHeight())
													&& (int) values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] > aux
														.getWidth()) {

												if (firstOut) {
													matrix.getValues(values2);

													values2[Matrix.MTRANS_X] = aux
															.getWidth()
															- (wImage * values[Matrix.MSCALE_X]);
													savedMatrix
															.setValues(values2);
													firstOut = false;

													start.set(event.getX(),
															event.getY());

												}

												colt = false;
												blocat = true;
												leftright = false;

												GalleryClass.g.scrollBy(
														(int) ((-event.getX()) + start2.x),
														0);

											} else {

												// For the same shape, when the image is within the
												// right edge but crosses the left edge, a hand-off
												// starts with leftright true.
												if (((hImage
														* values[Matrix.MSCALE_Y] > aux
														.getHeight())
														&& ((int) values[Matrix.MTRANS_X]
																+ wImage
																* values[Matrix.MSCALE_X] <= aux
																.getWidth()))) {
													if (((values[Matrix.MTRANS_X]) < 0)) {

														if (firstOut) {
															matrix.getValues(values2);

															values2[Matrix.MTRANS_X] = 0;
															savedMatrix
																	.setValues(values2);
															firstOut = false;

															start.set(
																	event.getX(),
																	event.getY());

														}

														colt = false;
														blocat = true;
														leftright = true;

														GalleryClass.g
																.scrollBy(
																		(int) ((-event
																				.getX()) + start2.x),
																		0);

													} else {

														start2.set(
																event.getX(),
																event.getY());
													}
												}

											}

										}

										// A taller image must cover the view vertically, so a gap
										// above or below is closed by snapping MTRANS_Y to 0 or to
										// height − hImage × scale.
										if ((hImage * values[Matrix.MSCALE_Y] > aux
												.getHeight())) {

											if (values[Matrix.MTRANS_Y] > 0) {

												matrix.set(savedMatrix);
												matrix.getValues(values2);
												values2[Matrix.MTRANS_Y] = 0;
												matrix.setValues(values2);
												matrix.postTranslate(
														event.getX() - start.x,
														0);
											}

											if (((values[Matrix.MTRANS_Y]
													+ hImage
													* values[Matrix.MSCALE_Y] < aux
													.getHeight()))) { // sub partea ei de jos

												matrix.set(savedMatrix);
												matrix.getValues(values2);
												values2[Matrix.MTRANS_Y] = aux
														.getHeight()
														- hImage
														* values[Matrix.MSCALE_Y];
												matrix.setValues(values2);
												matrix.postTranslate(
														event.getX() - start.x,
														0);
											}
										} else {
											// A shorter image must stay inside the view, so it is
											// clamped to the top and bottom edges instead.
											if (values[Matrix.MTRANS_Y] < 0) {
												matrix.set(savedMatrix);
												matrix.getValues(values2);

												values2[Matrix.MTRANS_Y] = 0;
												matrix.setValues(values2);
												matrix.postTranslate(
														event.getX() - start.x,
														0);
											}

											if (((values[Matrix.MTRANS_Y]
													+ hImage
													* values[Matrix.MSCALE_Y] > aux
													.getHeight()))) { // sub partea ei de jos

												matrix.set(savedMatrix);
												matrix.getValues(values2);
												values2[Matrix.MTRANS_Y] = aux
														.getHeight()
														- hImage
														* values[Matrix.MSCALE_Y];
												matrix.setValues(values2);
												matrix.postTranslate(
														event.getX() - start.x,
														0);
											}
										}

										// Wider and taller than the view: any corner gap snaps to
										// that corner, using the same savedMatrix rebuild as the
										// edge clamps.
										if (((wImage * values[Matrix.MSCALE_X]) > aux
												.getWidth())
												&& hImage
														* values[Matrix.MSCALE_Y] > aux
														.getHeight()) {
											// SCRIU COLT

											if ((values[Matrix.MTRANS_X] >= 0 && values[Matrix.MTRANS_Y] >= 0)
													|| ((values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] < aux
															.getWidth()) && ((values[Matrix.MTRANS_Y]) >= 0))
													|| ((values[Matrix.MTRANS_X] >= 0) && (values[Matrix.MTRANS_Y]
															+ hImage
															* values[Matrix.MSCALE_Y] < aux
															.getHeight()))
													|| ((values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] < aux
															.getWidth()) && (values[Matrix.MTRANS_Y]
															+ hImage
															* values[Matrix.MSCALE_Y] < aux
															.getHeight()))) {

												matrix.set(savedMatrix);

												if (values[Matrix.MTRANS_X] >= 0
														&& values[Matrix.MTRANS_Y] >= 0) {
													matrix.getValues(values2);
													values2[Matrix.MTRANS_X] = 0;
													values2[Matrix.MTRANS_Y] = 0;
													matrix.setValues(values2);

												} else {

													if (values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] < aux
															.getWidth()
															&& values[Matrix.MTRANS_Y] >= 0) {

														matrix.getValues(values2);

														values2[Matrix.MTRANS_Y] = 0;
														values2[Matrix.MTRANS_X] = aux
																.getWidth()
																- (wImage * values[Matrix.MSCALE_X]);
														matrix.setValues(values2);
													} else {

														if (values[Matrix.MTRANS_X] >= 0
																&& values[Matrix.MTRANS_Y]
																		+ hImage
																		* values[Matrix.MSCALE_Y] < aux
																		.getHeight()) {

															matrix.getValues(values2);

															values2[Matrix.MTRANS_Y] = aux
																	.getHeight()
																	- hImage
																	* values[Matrix.MSCALE_Y];
															values2[Matrix.MTRANS_X] = 0;
															matrix.setValues(values2);
														} else {
															if (values[Matrix.MTRANS_X]
																	+ wImage
																	* values[Matrix.MSCALE_X] < aux
																	.getWidth()
																	&& values[Matrix.MTRANS_Y]
																			+ hImage
																			* values[Matrix.MSCALE_Y] < aux
																			.getHeight()) {
																matrix.getValues(values2);
																values2[Matrix.MTRANS_Y] = aux
																		.getHeight()
																		- hImage
																		* values[Matrix.MSCALE_Y];
																values2[Matrix.MTRANS_X] = aux
																		.getWidth()
																		- (wImage * values[Matrix.MSCALE_X]);

																matrix.setValues(values2);

															}

														}

													}
												}
											}
										}

										// Wider but shorter: snaps X to cover the view
										// horizontally and Y to stay inside vertically.
										if (((wImage * values[Matrix.MSCALE_X]) > aux
												.getWidth())
												&& hImage
														* values[Matrix.MSCALE_Y] < aux
														.getHeight()) {
											// SCRIU COLT

											if ((values[Matrix.MTRANS_X] >= 0 && values[Matrix.MTRANS_Y] <= 0)
													|| ((values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] < aux
															.getWidth()) && ((values[Matrix.MTRANS_Y]) <= 0))
													|| ((values[Matrix.MTRANS_X] >= 0) && (values[Matrix.MTRANS_Y]
															+ hImage
															* values[Matrix.MSCALE_Y] > aux
															.getHeight()))
													|| ((values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] < aux
															.getWidth()) && (values[Matrix.MTRANS_Y]
															+ hImage
															* values[Matrix.MSCALE_Y] > aux
															.getHeight()))) {

												matrix.set(savedMatrix);

												if (values[Matrix.MTRANS_X] >= 0
														&& values[Matrix.MTRANS_Y] <= 0) {
													matrix.getValues(values2);
													values2[Matrix.MTRANS_X] = 0;
													values2[Matrix.MTRANS_Y] = 0;
													matrix.setValues(values2);

												} else {

													if (values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] < aux
															.getWidth()
															&& values[Matrix.MTRANS_Y] <= 0) {

														matrix.getValues(values2);

														values2[Matrix.MTRANS_Y] = 0;
														values2[Matrix.MTRANS_X] = aux
																.getWidth()
																- (wImage * values[Matrix.MSCALE_X]);
														matrix.setValues(values2);
													} else {

														if (values[Matrix.MTRANS_X] >= 0
																&& values[Matrix.MTRANS_Y]
																		+ hImage
																		* values[Matrix.MSCALE_Y] > aux
																		.getHeight()) {

															matrix.getValues(values2);

															values2[Matrix.MTRANS_Y] = aux
																	.getHeight()
																	- hImage
																	* values[Matrix.MSCALE_Y];
															values2[Matrix.MTRANS_X] = 0;
															matrix.setValues(values2);
														} else {
															if (values[Matrix.MTRANS_X]
																	+ wImage
																	* values[Matrix.MSCALE_X] < aux
																	.getWidth()
																	&& values[Matrix.MTRANS_Y]
																			+ hImage
																			* values[Matrix.MSCALE_Y] > aux
																			.getHeight()) {
																matrix.getValues(values2);
																values2[Matrix.MTRANS_Y] = aux
																		.getHeight()
																		- hImage
																		* values[Matrix.MSCALE_Y];
																values2[Matrix.MTRANS_X] = aux
																		.getWidth()
																		- (wImage * values[Matrix.MSCALE_X]);

																matrix.setValues(values2);

															}

														}

													}
												}
											}
										}

										// Narrower but taller: snaps X to stay inside horizontally
										// and Y to cover the view vertically.
										if (wImage * values[Matrix.MSCALE_X] < aux
												.getWidth()
												&& hImage
														* values[Matrix.MSCALE_Y] > aux
														.getHeight()) {
											// SCRIU COLT

											if ((values[Matrix.MTRANS_X] <= 0 && values[Matrix.MTRANS_Y] >= 0)
													|| ((values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] > aux
															.getWidth()) && ((values[Matrix.MTRANS_Y]) >= 0))
													|| ((values[Matrix.MTRANS_X] <= 0) && (values[Matrix.MTRANS_Y]
															+ hImage
															* values[Matrix.MSCALE_Y] < aux
															.getHeight()))
													|| ((values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] > aux
															.getWidth()) && (values[Matrix.MTRANS_Y]
															+ hImage
															* values[Matrix.MSCALE_Y] < aux
															.getHeight()))) {
												matrix.set(savedMatrix);
												if (values[Matrix.MTRANS_X] <= 0
														&& values[Matrix.MTRANS_Y] >= 0) {
													matrix.getValues(values2);
													values2[Matrix.MTRANS_X] = 0;
													values2[Matrix.MTRANS_Y] = 0;
													matrix.setValues(values2);

												} else {

													if (values[Matrix.MTRANS_X]
															+ wImage
															* values[Matrix.MSCALE_X] > aux
															.getWidth()
															&& values[Matrix.MTRANS_Y] >= 0) {

														matrix.getValues(values2);

														values2[Matrix.MTRANS_Y] = 0;
														values2[Matrix.MTRANS_X] = aux
																.getWidth()
																- (wImage * values[Matrix.MSCALE_X]);
														matrix.setValues(values2);
													} else {

														if (values[Matrix.MTRANS_X] <= 0
																&& values[Matrix.MTRANS_Y]
																		+ hImage
																		* values[Matrix.MSCALE_Y] < aux
																		.getHeight()) {

															matrix.getValues(values2);

															values2[Matrix.MTRANS_Y] = aux
																	.getHeight()
																	- hImage
																	* values[Matrix.MSCALE_Y];
															values2[Matrix.MTRANS_X] = 0;
															matrix.setValues(values2);
														} else {
															if (values[Matrix.MTRANS_X]
																	+ wImage
																	* values[Matrix.MSCALE_X] > aux
																	.getWidth()
																	&& values[Matrix.MTRANS_Y]
																			+ hImage
																			* values[Matrix.MSCALE_Y] < aux
																			.getHeight()) {
																matrix.getValues(values2);
																values2[Matrix.MTRANS_Y] = aux
																		.getHeight()
																		- hImage
																		* values[Matrix.MSCALE_Y];
																values2[Matrix.MTRANS_X] = aux
																		.getWidth()
																		- (wImage * values[Matrix.MSCALE_X]);

																matrix.setValues(values2);
															}
														}

													}
												}

											}

										}

									}

									// a drag beyond 10px is not a click
									if (Math.abs(event.getX() - start.x) > 10f
											|| Math.abs(event.getY() - start.y) > 10f) {
										isClicked = false;
									}
								}

								else if (mode == ZOOM) {
									if (!blocat) {
										isClicked = false;
										float newDist = spacing(event);
										if (newDist > 10f) {

											scale = (newDist / oldDist);
											matrix.set(savedMatrix);
											matrix.postScale(scale, scale,
													mid.x, mid.y);
											matrix.getValues(values);

											if (values[0] < initialscale) {
												matrix.set(savedMatrix2);
												// This break leaves the switch, so the restored pose
												// is still applied by setImageMatrix below.
												break;
											}

											if (values[0] > (initialscale * 6f)) {
												matrix.set(savedMatrix2);
												break;
											}

											savedMatrix2.set(matrix);

										}
									}

								}
								break;

							}

							// Every handled event ends by applying matrix to the touched view,
							// whether it was moved, clamped or restored.
							view.setImageMatrix(matrix);

							return true; // indicate event was handled
						}
						return false;
					}
				});
			}
		}

	}

	/**
	 * Replaces the static ImageLoader2.forrecycle with an empty list, then stops the large-image
	 * loader's thread if one exists.
	 */
	public void endThread() {

		ImageLoader2.forrecycle = new LinkedList<>();
		if (imageLoaderLarge != null) {
			imageLoaderLarge.stopThread();

		}
	}

	/**
	 * Distance between the first two pointers, so it needs at least two pointers in the event;
	 * pointers 3px and 4px apart give 5.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Writes the midpoint of the first two pointers into point; (100, 200) and (300, 400) give
	 * (200, 300).
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Scale captured at the first pinch; it is the zoom floor and the base for the sixfold
	 * ceiling.
	 */
	float initialscale;

	int auwx;
	/**
	 * Zoom steps applied to aux2's layout size and not yet undone; reset and navigation divide by
	 * 1.5 that many times.
	 */
	int multipaux;
	/**
	 * aux_aux_aux and aux_aux_aux_2 hold the containers shown and hidden by the first zoom step
	 * (hsv and hsv_2); aux_aux_framelay holds framelay in multitouch mode.
	 */
	HorizontalScrollView aux_aux_aux;
	LinearLayout aux_aux_aux_2;
	FrameLayout aux_aux_framelay;
	/**
	 * i_aux_aux is a temporary used in swaps; i_aux_2 holds the image view that i goes back to
	 * when a zoom session ends.
	 */
	ImageView i_aux_aux;
	ImageView i_aux_2;
	/**
	 * Buttons of the cell that was zoomed, remembered so navigation and zoom-out can restyle or
	 * disable them from any cell.
	 */
	ImageButton zoom_not_normal2;
	ImageButton gallery_zoom2_out;
	ImageButton gallery_zoom2_in;

	/**
	 * aux is the image view being zoomed in the current child of GalleryClass.g; aux2 keeps it for
	 * the undo loops.
	 */
	ImageView aux;
	ImageView aux2;
	RelativeLayout ln;

	ImageView i;
	ImageView view;
	/**
	 * Image size in pixels parsed from aux's tag on ACTION_DOWN; every edge test multiplies it by
	 * the matrix scale.
	 */
	int wImage;
	int hImage;
	/**
	 * poz is the x on ACTION_DOWN, used as the swipe origin when the image fits; poz2 is the raw x
	 * where a right-side hand-off began.
	 */
	float poz;
	float poz2;

	/**
	 * Last raw pointer position in myOnTouchListener; each move scrolls by the change from it.
	 */
	int currentX, currentY;
	// Where the touch went down; a tap is a touch that ends within 10px of it.
	int downX, downY;

	/**
	 * While zoomed without the matrix handler, drives the vertical and horizontal scroll views
	 * together from raw pointer deltas and consumes every event; a touch that never strays more
	 * than 10px shows the counter and lay_aux.
	 */
	class myOnTouchListener implements View.OnTouchListener {
		HorizontalScrollView hsv;
		ScrollView sv;
		/**
		 * Set on each move: endRight when hsv's scroll plus its width equals sv's width, and
		 * endLeft when hsv is scrolled to 0.
		 */
		boolean endRight = false;
		boolean endLeft = false;
		int position;

		public myOnTouchListener(HorizontalScrollView hsv, ScrollView sv,
				int position) {
			this.hsv = hsv;
			this.sv = sv;
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With no zoom applied, the event is not consumed, so the scroll views and gallery
			// handle it normally.
			if (!needzoom) {
				return false;
			}

			// getAction is compared without masking, so only single-pointer down, move and up
			// reach a case; other actions skip the switch but are still consumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:

				int X = (int) event.getRawX();
				int Y = (int) event.getRawY();

				if (Math.abs(downX - X) > 10 || Math.abs(downY - Y) > 10) {
					isclicked2 = false;

				}

				// Scrolling by the old position minus the new makes the content follow the finger:
				// from X 300 to 320 scrolls by −20.
				sv.scrollBy(currentX - X, currentY - Y);
				hsv.scrollBy(currentX - X, currentY - Y);

				currentX = X;
				currentY = Y;

				if (sv.getWidth() == hsv.getScrollX() + hsv.getWidth()) {
					endRight = true;
				} else {
					endRight = false;
				}
				if (hsv.getScrollX() == 0) {
					endLeft = true;
				} else {
					endLeft = false;
				}
				break;

			case MotionEvent.ACTION_DOWN:
				isclicked2 = true;

				currentX = (int) event.getRawX();
				currentY = (int) event.getRawY();
				downX = currentX;
				downY = currentY;
				break;
			// A tap refreshes and shows the counter, for example "3 of 10", along with lay_aux.
			case MotionEvent.ACTION_UP:
				if (isclicked2) {

					mContext.gallery_text_picture_number.setText((GalleryClass.realposition + 1) + " of " + mContext.nt);
					mContext.gallery_text_picture_number
							.setVisibility(View.VISIBLE);
					mContext.lay_aux.setVisibility(View.VISIBLE);

					isclicked2 = false;

				}

			}

			// Returning true while zoomed keeps the gallery from receiving these events.
			return true;
		}

	}
}
