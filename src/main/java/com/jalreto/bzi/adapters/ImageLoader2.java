/*
 * Loads bitmaps from date-stamped files in a cache folder on a background thread and shows them in
 * ImageViews, sized from the screen size minus fixed margins. DisplayImage checks a static
 * synchronized url-to-bitmap map and either shows a hit at once or pushes a request onto a stack
 * that one loader thread pops newest first. The thread decodes the file, falling back to smaller
 * sample sizes after an OutOfMemoryError, caches the result, and posts a BitmapDisplayer to the UI
 * thread if the view's tag still names the url. In multi mode a matrix that centres the image is
 * written to HelloGallery2.matrix. Bitmaps are recycled lazily: each request queues the previous
 * key, and after a display the UI thread recycles every queued key except the current one, while a
 * new loader stops the previous thread and recycles the whole cache.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalreto.bzi.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

public class ImageLoader2 {

    /**
     * Maps each url to its decoded bitmap. It is static, so every loader's UI calls and the
     * running loader thread share one map; recycleBitmap and stopThread recycle entries before
     * dropping them.
     */
    private static Map<String, Bitmap> cache = null;
    /** The loader made last, whose thread is the one running. */
    private static ImageLoader2 lastLoader = null;
    /**
     * Result of the latest forcedecodeFile call, which the loader thread reaches through
     * getBitmap.
     */
    Bitmap b;

    /**
     * Scratch holder for recycleBitmap.
     */
    Bitmap bmpaux;
    /**
     * Smallest side, in pixels, that decodeFile keeps when it rescales; see the loop there.
     */
    final int REQUIRED_SIZE = 130;
    /**
     * Margins taken off the screen width and height to get the space for an image: wspace and
     * hspace serve when rap is at least 1, wspace2 and hspace2 when it is below 1. The constructor
     * lowers all four on small screens.
     */
    int wspace = 100;
    int hspace = 300;
    int wspace2 = 140;
    int hspace2 = 250;
    /**
     * View from the latest DisplayImage call, so setNullImage works only after DisplayImage has
     * run once.
     */
    ImageView imageViewrefer;
    /**
     * When 1 and fillParent is false, a shown image gets wrap-content size and CENTER_INSIDE
     * scaling.
     */
    int fromtitle = 0;
    /**
     * Passed to decodeFile through getBitmap: true samples large files down, false decodes at full
     * size with the OutOfMemoryError fallback in forcedecodeFile.
     */
    boolean rescale = true;
    /**
     * When true, shown images get layout params from generateParam and, in multi mode, a fitting
     * matrix.
     */
    boolean fillParent = false;
    final int stub_id = R.drawable.eroare;
    /**
     * Key of the image last passed to DisplayImage; clerachace skips it so the image on screen is
     * not recycled.
     */
    String auximagkey = null;
    /**
     * Keys of earlier images waiting to be recycled. Being static, it outlives a loader;
     * DisplayImage adds and removes keys and clerachace drains it on the UI thread.
     */
    public static Queue<String> forrecycle = new LinkedList<String>();
    /**
     * Folder that getBitmap reads image files from, chosen in the constructor.
     */
    private File cacheDir;

    /**
     * Needs an Activity: its window manager gives the screen size and its cache folder is the
     * fallback. A RuntimeException anywhere stops the rest of the setup and is only logged, so
     * cache or cacheDir can stay unset.
     */
    public ImageLoader2(Activity context) {
        try {
            // The cache is static and shared by all loaders. A new loader stops the previous
            // loader's thread and recycles and clears its bitmaps before replacing the map, so
            // views still showing them must get new images.
            if (cache != null)
                lastLoader.stopThread();
            lastLoader = this;
            contextsaved = context;
            Display display = contextsaved.getWindowManager().getDefaultDisplay();
            try {
                // Multi mode uses MATRIX scaling, where placement comes from the matrix built on
                // display; otherwise CENTER_CROP. A VerifyError while reading the flag also gives
                // CENTER_CROP.
                if (HelloGallery2.multi) {
                    tipscal = ImageView.ScaleType.MATRIX;
                } else {
                    tipscal = ImageView.ScaleType.CENTER_CROP;
                }

            } catch (VerifyError e) {
                tipscal = ScaleType.CENTER_CROP;
            }
            ScreenWidth = display.getWidth();
            ScreenHeight = display.getHeight();
            // On a device whose shorter side is 320 or less each margin is halved, for example 100
            // and 300 become 50 and 150.
            int min = (ScreenWidth > ScreenHeight) ? ScreenHeight : ScreenWidth;
            if (min <= 320) {
                wspace = 50;
                hspace = 150;
                wspace2 = 70;
                hspace2 = 125;
            }
            // Available height over available width. For a 480x800 screen it is
            // (800-300)/(480-100) = 500/380, about 1.32, so the rap >= 1 branches apply.
            rap = (ScreenHeight - hspace) * 1.0 / (ScreenWidth - wspace);
            // The loader thread fills the map while the UI thread reads and removes entries.
            cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

            // photoLoaderThread already exists here, since field initializers run before the
            // constructor body even though they appear later in the class. The thread runs one
            // step below normal priority.
            photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

            // External storage is used only while mounted; otherwise the app's private cache
            // folder.
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
                cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyListt");
            else
                cacheDir = context.getCacheDir();
            if (!cacheDir.exists())
                cacheDir.mkdirs();
            // Reset here; the two-argument constructor sets it again after this one returns.
            fromtitle = 0;
        } catch (RuntimeException e) {
            Log.e("imageloader2", e.toString());
        }
    }

    // Este chemat intr-un runnable in bitmapdisplayer
    Runnable clerachace = new Runnable() {

        // Drains forrecycle, recycling every queued key except the one now shown. It runs on the
        // UI thread behind the BitmapDisplayer that set the new image.
        public void run() {
            while (forrecycle.size() > 0) {

                String aux = forrecycle.poll();
                // The current key leaves the queue without being recycled; DisplayImage queues it
                // again when the next image is requested.
                if (aux != null && aux.compareTo(auximagkey) != 0)
                    recycleBitmap(aux);

            }
        }
    };

    /**
     * Recycles the cached bitmap for key, if any, and removes the entry, so the next DisplayImage
     * for that url misses the cache and reloads from file. A view still showing that bitmap must
     * get another one first.
     */
    public void recycleBitmap(String key) {

        bmpaux = cache.get(key);
        if (bmpaux != null)
            bmpaux.recycle();
        cache.remove(key);
    }

    private Activity contextsaved;

    double rap;
    ScaleType tipscal;
    /**
     * Rule of three: x1 * x2 / x3 rounded to the nearest int, so reg3simp(380, 3, 4) gives 285.
     */
    int reg3simp(float x1, float x2, float x3) {
        return Math.round(x1 * x2 / x3);
    }

    /**
     * Screen size in pixels, read once in the constructor; all layout math uses these values, so a
     * rotation after construction is not seen here.
     */
    int ScreenWidth, ScreenHeight;

    /**
     * Fits bit into the screen minus margins keeping its aspect ratio, then multiplies both sides
     * by 1.5; in multi mode the view instead fills its FrameLayout parent. Returns null if
     * anything throws, such as a null bitmap.
     */
    ViewGroup.LayoutParams generateParam(Bitmap bit, boolean multi) {
        try {
        double rapaux = bit.getWidth() * 1.0 / bit.getHeight();
        ViewGroup.MarginLayoutParams param;
        if (!multi) {
            // Width is tried first. Example: 480x800 screen and a 400x300 bitmap: 380/1.333 = 285
            // is under 500, so the params are 570 by 427.
            if (rap >= 1) {

                if ((int) ((ScreenWidth - wspace) / rapaux) < ScreenHeight - hspace) {
                    param = new LinearLayout.LayoutParams((int) ((ScreenWidth - wspace) * 1.5),
                            (int) ((ScreenWidth - wspace) / rapaux * 1.5));
                } else {
                    param = new LinearLayout.LayoutParams((int) (((ScreenHeight - hspace)) * rapaux * 1.5),
                            (int) ((ScreenHeight - hspace) * 1.5));
                }

            } else if (rap < 1) {
                // With rap below 1 the height is tried first, using the second margin pair.
                if ((int) (((ScreenHeight - hspace2)) * rapaux * 1.5) < (ScreenWidth - wspace2) * 1.5) {
                    param = new LinearLayout.LayoutParams((int) (((ScreenHeight - hspace2)) * rapaux * 1.5),
                            (int) ((ScreenHeight - hspace2) * 1.5));
                } else {
                    param = new LinearLayout.LayoutParams((int) ((ScreenWidth - wspace2) * 1.5),
                            (int) ((ScreenWidth - wspace2) / rapaux * 1.5));
                }

            } else {
                // Reached only when rap is NaN, which fails both comparisons.
                param = new LinearLayout.LayoutParams(200, 200);
            }
        } else {

            // Full size in multi mode; the image matrix does the placement.
            param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
        }
        return param;
}catch (RuntimeException e) {
            Log.e("imageloader2", e.toString());

        }
        return null;
    }

    /**
     * Sets fromtitle after the delegated constructor has reset it to 0.
     */
    public ImageLoader2(Activity context, int fromtitle) {
        this(context);
        this.fromtitle = fromtitle;
    }

    /**
     * Same setup as the one-argument constructor; the new rescale applies to files decoded
     * afterwards.
     */
    public ImageLoader2(Activity context, boolean rescale) {
        this(context);
        this.rescale = rescale;
    }

    public ImageLoader2(Activity context, boolean rescale, boolean fillParent) {
        this(context);
        this.rescale = rescale;
        this.fillParent = fillParent;
    }

    /**
     * Shows the none drawable in the view from the last DisplayImage call.
     */
    public void setNullImage() {
        imageViewrefer.setImageResource(R.drawable.none);
    }

    /**
     * Shows the image for url at once from the cache, or later through the loader thread; the
     * button, panel and entlarge changes follow the same timing. Before a miss the caller must set
     * imageView's tag to url: the loader skips a view with a null tag and shows the image only
     * while the tag still equals url. entlarge is a one-element array used as an out flag.
     */
    public void DisplayImage(String url, Activity activity, ImageView imageView, boolean multi, ImageButton ib, LinearLayout hsv_2,
                             boolean[] entlarge) {
        try {
            imageViewrefer = imageView;
            // The previous key is queued for recycling and the new one taken off the queue, so
            // asking again for the same url never recycles the bitmap about to be shown.
            if (auximagkey != null)
                forrecycle.offer(auximagkey);
            if (forrecycle.contains(url))
                forrecycle.remove(url);
            auximagkey = url;
            // An empty url shows stub_id and queues no load.
            if (url.compareTo("") != 0) {
                if (cache.containsKey(url)) {

                    imageView.setBackgroundResource(R.drawable.none);
                    if (fillParent) {
                        imageView.setLayoutParams(generateParam(cache.get(url), multi));
                        imageView.setScaleType(tipscal);
                        if (multi) {
                            // p is the fitted size. Pre-operations compose so the bitmap is first
                            // scaled to p, then moved to the screen centre and 90 pixels up; for p
                            // = 380x285 on 480x800 the offset is (50, 257), then (50, 167).
                            Point p = generateParamPoint(cache.get(url));
                            HelloGallery2.matrix = new Matrix();
                            HelloGallery2.matrix.preTranslate((ScreenWidth - p.x) / 2, (ScreenHeight - p.y) / 2);
                            HelloGallery2.matrix.preTranslate(0, -90);
                            HelloGallery2.matrix.preScale(1.0f * p.x / cache.get(url).getWidth(), 1.0f * p.y
                                    / cache.get(url).getHeight());
                            imageView.setImageMatrix(HelloGallery2.matrix);
                            // The tag becomes the bitmap's size text, such as 400x300, replacing
                            // the url the loader compares against.
                            imageView.setTag(cache.get(url).getWidth() + "x" + cache.get(url).getHeight());

                        }

                    } else if (fromtitle == 1) {
                        // Title images keep their own size, shrunk to fit inside the view if
                        // larger.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        imageView.setScaleType(ScaleType.CENTER_INSIDE);
                    }
                    imageView.setImageBitmap(cache.get(url));
                    // The panel is hidden and the button enabled only when they are passed.
                    if (hsv_2 != null) {
                        hsv_2.setVisibility(View.GONE);
                    }
                    if (ib != null) {
                        ib.setEnabled(true);
                    }

                    entlarge[0] = true;
                } else {
                    queuePhoto(url, activity, imageView, multi, ib, hsv_2, entlarge);
                }
            } else {
                imageView.setImageResource(stub_id);
                imageView.postInvalidate();
            }
        } catch (RuntimeException e) {
            Log.e("imageloader2", e.toString());
        }
    }

    /**
     * Returns the size, in pixels, that fits bit into the screen minus margins with its aspect
     * ratio kept, without the 1.5 factor. The branches on rapaux use the same formulas, so only
     * rap picks width-first or height-first fitting. 200x200 comes back only when rap or rapaux is
     * NaN, and null when anything throws.
     */
    public Point generateParamPoint(Bitmap bit) {

        try {
        double rapaux = bit.getWidth() * 1.0 / bit.getHeight();

        if (rap >= 1) {
            if (rapaux >= 1) {

                if ((int) ((ScreenWidth - wspace) / rapaux) < ScreenHeight - hspace) {
                    return new Point(ScreenWidth - wspace, (int) ((ScreenWidth - wspace) / rapaux));
                } else {
                    return new Point((int) (((ScreenHeight - hspace)) * rapaux), (ScreenHeight - hspace));
                }
            } else if (rapaux < 1) {

                if ((int) ((ScreenWidth - wspace) / rapaux) < ScreenHeight - hspace) {
                    return new Point(ScreenWidth - wspace, (int) ((ScreenWidth - wspace) / rapaux));
                } else {
                    return new Point((int) (((ScreenHeight - hspace)) * rapaux), (ScreenHeight - hspace));
                }

            }
        } else if (rap < 1) {
            if (rapaux >= 1) {
                // Example for an 800x480 screen with default margins: rap is 180/700 and the space
                // is 660x230. A 400x300 bitmap gives 230 * 1.333 = 306, under 660, so the point is
                // 306x230.
                if ((int) (((ScreenHeight - hspace2)) * rapaux) < (ScreenWidth - wspace2)) {
                    return new Point((int) (((ScreenHeight - hspace2)) * rapaux), (ScreenHeight - hspace2));
                } else {
                    return new Point((ScreenWidth - wspace2), (int) ((ScreenWidth - wspace2)
                            / rapaux));
                }
            } else if (rapaux < 1) {

                if ((int) (((ScreenHeight - hspace2)) * rapaux) < (ScreenWidth - wspace2)) {
                    return new Point((int) (((ScreenHeight - hspace2)) * rapaux), (ScreenHeight - hspace2));
                } else {
                    return new Point((ScreenWidth - wspace2), (int) ((ScreenWidth - wspace2)
                            / rapaux));
                }

            }

        }
        return new Point(200, 200);
        } catch (RuntimeException e) {
            Log.e("imageloader2", e.toString());

        }
        return null;
    }

    /**
     * Under the stack's lock, earlier requests for the same view are dropped before the new one is
     * pushed, so each view has at most one pending request, and notifyAll wakes the thread if it
     * is waiting.
     */
    private void queuePhoto(String url, Activity activity, ImageView imageView, boolean multi, ImageButton ib,
                            LinearLayout hsv_2, boolean[] entlarge) {

        PhotoToLoad p = new PhotoToLoad(url, imageView, multi, ib, hsv_2, entlarge);
        synchronized (photosQueue.photosToLoad) {
            photosQueue.Clean(imageView);
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }

        //start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW)
            photoLoaderThread.start();
    }

    //Task for the queue
    private class PhotoToLoad {
        /**
         * Everything the loader thread and BitmapDisplayer need for one request, copied from
         * DisplayImage's arguments.
         */
        public String url;
        public ImageView imageView;
        public boolean multi;
        public ImageButton ib;
        LinearLayout hsv_2;
        boolean[] entlarge;

        public PhotoToLoad(String u, ImageView i, boolean m, ImageButton imgb, LinearLayout hsv_22,
                           boolean[] entlargee) {
            url = u;
            imageView = i;
            multi = m;
            ib = imgb;
            hsv_2 = hsv_22;
            entlarge = entlargee;
        }
    }

    /**
     * One thread and one queue per loader; the queue's stack is the lock and wait object shared by
     * the UI thread and the thread.
     */
    PhotosLoader photoLoaderThread = new PhotosLoader();
    PhotosQueue photosQueue = new PhotosQueue();

    /**
     * Interrupts the loader thread, which ends its loop, then recycles and clears every bitmap in
     * the shared cache. Iterating a synchronized map needs the map's own lock, which also keeps
     * the thread from putting meanwhile. Failures are logged, not thrown.
     */
    public void stopThread() {

        try {
            try {
                if (photoLoaderThread != null)
                    photoLoaderThread.interrupt();
            } catch (Exception e) {
                Log.e("imgl2 stop th", e.toString());

            }
            if (cache != null) {
                synchronized (cache) {
                    for (Bitmap bp : cache.values()) {
                        bp.recycle();
                    }
                    cache.clear();
                }
            }

        } catch (Exception e) {
            Log.e("imgl2 stop th recycle", e.toString());
        }
    }

    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        /**
         * Removes every pending request whose view is image, compared by identity.
         */
        public void Clean(ImageView image) {
            try {
                // The index advances only when nothing is removed, because remove shifts later
                // items down. Called with the stack's lock held, so the loader cannot pop in
                // between.
                for (int j = 0; j < photosToLoad.size();) {
                    if (photosToLoad.get(j).imageView == image) {
                        photosToLoad.remove(j);
                    } else
                        ++j;
                }
            } catch (RuntimeException e) {
                Log.e("imageloader2", e.toString());

            }
        }

    }

    class PhotosLoader extends Thread {
        /**
         * Takes one request at a time until the thread is interrupted.
         */
        public void run() {

            try {
                do {

                    // The check, the wait and the pop hold the lock, so no push or Clean comes in
                    // between; the second check is needed since a wait can end with nothing to pop.
                    PhotoToLoad photoToLoad = null;
                    synchronized (photosQueue.photosToLoad) {
                        if (photosQueue.photosToLoad.size() == 0)
                            photosQueue.photosToLoad.wait();
                        if (photosQueue.photosToLoad.size() != 0)
                            photoToLoad = photosQueue.photosToLoad.pop();
                    }
                    if (photoToLoad != null) {
                        // A view with no tag gets only a toast and no image.
                        if (photoToLoad.imageView.getTag() == null) {
                            String X = "photoToLoad url is " + photoToLoad.imageView.getTag() + " - null detected!";
                            ShowMessage(X);

                        } else {
                            // The decode runs outside the lock, so the UI thread can queue more
                            // requests meanwhile; a null result is replaced by the error drawable.
                            Bitmap bmp = getBitmap(photoToLoad.url);
                            if (bmp == null) {
                                bmp = BitmapFactory.decodeResource(contextsaved.getResources(),
                                        R.drawable.eroare);

                            }
                            // Cached even when the view has moved on, so a later DisplayImage for
                            // this url is a hit.
                            cache.put(photoToLoad.url, bmp);
                            // Skips views whose tag now names another image; the tag must be a
                            // String, or the cast throws.
                            if (((String) photoToLoad.imageView.getTag()).equals(photoToLoad.url)) {
                                BitmapDisplayer bd = new BitmapDisplayer(photoToLoad.url, bmp, photoToLoad.imageView,
                                        photoToLoad.multi, photoToLoad.ib, photoToLoad.hsv_2, photoToLoad.entlarge);
                                // The view's own activity posts the displayer to the UI thread.
                                Activity a = (Activity) photoToLoad.imageView.getContext();
                                a.runOnUiThread(bd);
                            }
                        }
                    }
                    // interrupted() also clears the flag. If the interrupt comes during wait
                    // instead, the InterruptedException ends the loop through the catch below.
                    if (Thread.interrupted()) {
                        break;
                    }
                } while (true);
            } catch (RuntimeException e) {
                // Any exception from any request ends the thread, as the catches sit outside the
                // loop.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Shows text as a long Toast in the constructor's activity.
     */
    void ShowMessage(final String text) {
        try {
            // The Toast is shown on the UI thread, so the loader thread goes on with the next
            // request.
            contextsaved.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(contextsaved, text, Toast.LENGTH_LONG).show();
                }
            });
        } catch (RuntimeException e) {
            Log.e("imageloader2", e.toString());

        }
    }

    /**
     * Applies a loaded bitmap to its view on the UI thread, the same way DisplayImage treats a
     * cache hit.
     */
    class BitmapDisplayer implements Runnable {
        String url;
        Bitmap bitmap;
        ImageView imageView;
        boolean multi;
        ImageButton imgb;
        LinearLayout hsv_2;
        boolean[] entlarge;

        public BitmapDisplayer(String urll, Bitmap b, ImageView i, boolean m, ImageButton ib, LinearLayout hsv_22,
                               boolean[] entlargee) {
            url = urll;
            bitmap = b;
            imageView = i;
            multi = m;
            imgb = ib;
            hsv_2 = hsv_22;
            entlarge = entlargee;
        }

        public void run() {
            try {
                // The bitmap can be recycled between the loader's put and this run, by clerachace
                // or stopThread, and a recycled bitmap is never set on a view.
                if (bitmap != null && bitmap.isRecycled() == false) {
                    imageView.setBackgroundResource(R.drawable.none);

                    if (fillParent) {
                        imageView.setLayoutParams(generateParam(bitmap, multi));
                        imageView.setScaleType(tipscal);

                        if (multi) {
                            Point p = generateParamPoint(bitmap);

                            HelloGallery2.matrix = new Matrix();
                            HelloGallery2.matrix.preTranslate((ScreenWidth - p.x) / 2, (ScreenHeight - p.y) / 2);
                            HelloGallery2.matrix.preTranslate(0, -90);
                            HelloGallery2.matrix.preScale(1.0f * p.x / bitmap.getWidth(), 1.0f * p.y
                                    / bitmap.getHeight());
                            imageView.setImageMatrix(HelloGallery2.matrix);
                            imageView.setTag(bitmap.getWidth() + "x" + bitmap.getHeight());

                        }
                    } else if (fromtitle == 1) {
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        imageView.setScaleType(ScaleType.CENTER_INSIDE);
                    }

                    imageView.setImageBitmap(bitmap);

                    if (hsv_2 != null) {
                        hsv_2.setVisibility(View.GONE);
                    }
                    if (imgb != null) {
                        imgb.setEnabled(true);
                    }
                    imageView.postInvalidate();
                } else if (multi) {

                    // For a null or recycled bitmap in multi mode, the error drawable replaces the
                    // cache entry and is shown with a matrix fitted to it; outside multi mode
                    // nothing is shown.
                    Bitmap bpt = BitmapFactory.decodeResource(contextsaved.getResources(), R.drawable.eroare);
                    cache.remove(url);
                    cache.put(url, bpt);
                    Point p = generateParamPoint(bpt);

                    HelloGallery2.matrix = new Matrix();
                    HelloGallery2.matrix.preTranslate((ScreenWidth - p.x) / 2, (ScreenHeight - p.y) / 2);
                    HelloGallery2.matrix.preTranslate(0, -90);
                    HelloGallery2.matrix.preScale(1.0f * p.x / cache.get(url).getWidth(), 1.0f * p.y
                            / cache.get(url).getHeight());
                    imageView.setImageMatrix(HelloGallery2.matrix);
                    imageView.setTag(cache.get(url).getWidth() + "x" + cache.get(url).getHeight());
                    imageView.setImageBitmap(bpt);

                    if (hsv_2 != null) {
                        hsv_2.setVisibility(View.GONE);
                    }
                    if (imgb != null) {
                        imgb.setEnabled(true);
                    }
                    imageView.postInvalidate();
                }
            } catch (RuntimeException e) {
                Log.e("imageloader2", e.toString());
            } catch (Exception ee) {
                Log.e("imageloader2 ee", ee.toString());
            }
            // Set even when nothing was shown or an exception was logged.
            if (entlarge != null)
                entlarge[0] = true;

            // Posting clerachace puts the recycling behind this run in the view's message queue,
            // so the old image is recycled only after the new one is set.
            imageView.post(clerachace);
        }
    }

    /**
     * Decodes f in two passes: inJustDecodeBounds makes the first fill outWidth and outHeight
     * without allocating pixels, and the second decodes with the sample size found, which stays 1
     * when rescale is false. A missing or unreadable file gives null; an OutOfMemoryError is an
     * Error, not an Exception, so it reaches the caller.
     */
    private Bitmap decodeFile(File f, boolean rescale) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            int scale = 1;
            if (rescale) {
                int width_tmp = o.outWidth;
                int height_tmp = o.outHeight;
                while (true) {
                    // Each loop pass halves both sides and doubles scale, stopping before either
                    // side would drop below REQUIRED_SIZE. For a 1000x800 file the passes go
                    // 500x400, then 250x200, and 125 < 130 stops it, so scale is 4.
                    if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;

                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like decodeFile, but the target is the original size divided by rescale, so a larger rescale
     * gives an equal or larger power-of-two sample size; rescale 1 gives 1.
     */
    private Bitmap decodeFileRescale(File f, int rescale) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            int scale = 1;
            {
                int width_tmp = o.outWidth;
                int height_tmp = o.outHeight;
                while (true) {
                    // The target is the original size divided by rescale. For a 1000-wide file,
                    // rescale 2 gives 500 and scale 2; rescale 4 gives 250 and scale 4.
                    if (width_tmp / 2 < o.outWidth / rescale || height_tmp / 2 < o.outHeight / rescale) {
                        break;
                    }
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;

                }
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, o2);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Returns the decoded bitmap for f and keeps it in b. With rescale the sampled decode is tried
     * once, and an OutOfMemoryError there is not caught in this method. Without it a full-size
     * decode is tried, and after an OutOfMemoryError decodeFileRescale is tried with divisors 2 to
     * 6 until one returns a bitmap; if all five fail, null comes back.
     */
    Bitmap forcedecodeFile(File f, boolean rescale) {
        {
            try {

                if (rescale) {
                    b = decodeFile(f, rescale);

                } else {
                    try {
                        b = decodeFile(f, rescale);

                    } catch (OutOfMemoryError e) {
                        Log.e("tratat out of mem", "Img loder2");
                        // recycle al doilea bitmap in caz ca se returneaza null
                        if (b != null) {
                            b.recycle();
                            b = null;
                        }
                        // For a 1000x800 file the divisors 2 to 6 give sample sizes 2, 2, 4, 4 and
                        // 4.
                        int i = 2;
                        while (b == null) {
                            try {
                                b = decodeFileRescale(f, i);
                            } catch (OutOfMemoryError e2) {

                                // recycle al doilea bitmap in caz ca se returneaza null
                                if (b != null) {
                                    b.recycle();
                                    b = null;
                                }
                            }
                            i++;
                            if (i == 7 && b == null) {
                                // ma opresc de tot!
                                b = null;
                                break;
                            }
                        }
                    }
                }
                return b;
            } catch (RuntimeException e) {
                Log.e("imageloader2", e.toString());

            }
        }
        return null;
    }

    /**
     * Finds url's file in cacheDir and decodes it with this loader's rescale setting. Date's month
     * field counts from 0 and its year field from 1900, and the three numbers are joined with no
     * separator.
     */
    private Bitmap getBitmap(String url) {

        // The file name is the url hash followed by the current day-of-month, month and year
        // fields of Date. The name therefore changes with the date, and a file stored on another
        // day is not found.
        String filename = String.valueOf(url.hashCode());
        Date x = new Date();
        String Day = "" + x.getDate() + x.getMonth() + x.getYear();
        filename += Day;
        File f = new File(cacheDir, filename);
        try {

            // Any Exception yields null, which the loader thread replaces with the error drawable.
            return forcedecodeFile(f, rescale);

        } catch (Exception e) {
            Log.e("il2 get bmp", e.toString());
            return null;
        }

    }

}
