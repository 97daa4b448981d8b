/*
 * Loads images by URL into ImageViews through an in-memory map, a disk cache and one background
 * thread. DisplayImage shows a bitmap already in the map at once; otherwise it pushes a request
 * onto a stack that PhotosLoader pops. The loader reads the disk file or downloads it, decodes it
 * with a power-of-two sample size and stores it in the map. If the view's tag still equals the
 * URL, it then posts a BitmapDisplayer to the UI thread. The zoom buttons under the supplied view
 * are disabled while a load is pending and enabled when a result is shown, and stopThread
 * interrupts the loader and recycles every cached bitmap. Cache files from other days are deleted
 * when an ImageLoader is built and the stored day differs.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalreto.bzi.R;
import com.jalreto.bzi.ui.Actualitate;
import com.jalreto.bzi.ui.GalleryClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

public class ImageLoader {

    /**
     * Maps each URL to its decoded bitmap. A key whose value is null makes DisplayImage show the
     * stub image instead of queuing a new load.
     */
    private Map<String, Bitmap> cache;

    /**
     * Holds one file per URL, named by the URL's hashCode followed by Day, so files from earlier
     * days can be told apart by suffix.
     */
    private File cacheDir;

    ImageView.ScaleType tipscal = ImageView.ScaleType.CENTER_CROP;
    /**
     * Collects each URL the first time DisplayImage serves it from the map; contains is checked
     * first, so no URL is added twice.
     */
    Queue<String> firstbp = new LinkedList<String>();
    final int stub_id;
    /**
     * Available height over available width after the first pair of margins is taken off. For a
     * 480x800 screen: (800-300)/(480-100) = 500/380, about 1.32, so generateParam uses its rap >=
     * 1 branches.
     */
    double rap;
    /**
     * Pixel margins taken off the screen. The first pair applies when rap >= 1 and the second when
     * rap < 1; the constructor shrinks all four on small screens.
     */
    int wspace = 100;
    int hspace = 300;
    int wspace2 = 140;
    int hspace2 = 250;
    /**
     * A value of 1 gives each shown image wrap-content size and CENTER_INSIDE, unless fillParent
     * is set, which takes precedence.
     */
    int fromtitle = 0;
    /**
     * When false, decodeFile keeps the sample size at 1 and decodes at full resolution.
     */
    boolean rescale = true;
    boolean fillParent = false;

    int ScreenWidth;
    int ScreenHeight;
    String Day;

    /**
     * Assigned only inside getLastClean and read by the constructor and cleanDisk.
     */
    SharedPreferences preferences;
    PhotosQueue photosQueue = new PhotosQueue();
    PhotosLoader photoLoaderThread = new PhotosLoader();

    Bitmap auxbp;
    private Activity contextsaved;

    public ImageLoader(Activity context) {
        super();
        stub_id = R.drawable.bzi_no_photo;
        contextsaved = context;
        Display display = contextsaved.getWindowManager()
                .getDefaultDisplay();
        Date x = new Date();
        Day = "";
        // Day joins day of month, month and year with no separator, for example 3 + 5 + 124 gives
        // "35124". It is the suffix of every cache file and the value stored under "lastClean".
        Day += x.getDate() + "" + x.getMonth() + "" + x.getYear();
        ScreenWidth = display.getWidth();
        ScreenHeight = display.getHeight();

        // valmin is the shorter screen side, so the small-screen test works in either orientation.
        int valmin = ScreenWidth;
        if (valmin > ScreenHeight)
            valmin = ScreenHeight;

        // Small screens get roughly half the margins, leaving more room for the image.
        if (valmin <= 320) {
            this.wspace = 50;
            this.hspace = 150;
            this.wspace2 = 70;
            this.hspace2 = 125;
        }

        rap = (ScreenHeight - hspace) * 1.0 / (ScreenWidth - wspace);

        // The loader thread fills the map while the UI thread reads and clears it.
        cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        // Make background thread low priority
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);

        // Find the dir to save cached images
        String sdState = android.os.Environment.getExternalStorageState();
        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdDir = android.os.Environment.getExternalStorageDirectory();
            cacheDir = new File(sdDir, "LazyListt");
        } else {
            cacheDir = context.getCacheDir();
        }
        // A newly created directory holds nothing to clean, so only an existing one is checked
        // against the stored day.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        } else {
            String aux = getLastClean();
            if (aux != null) {
                // A stored day that differs from today starts cleanDisk, which deletes on its own
                // thread and then stores today.
                if (aux.compareTo(Day) != 0)
                    cleanDisk();
            } else {
                // On first use, today is stored so that a later day triggers cleaning.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("lastClean", Day);
                editor.commit();
            }
        }
        fromtitle = 0;

    }

    /**
     * Rule of three, x*y/z rounded: for example 3, 4 and 6 give 2.
     */
    int reg3simp(float x, float y, float z) {
        return Math.round(x * y / z);
    }

    /**
     * Picks a width and height that keep the bitmap's aspect ratio and fit inside the screen minus
     * the margins. For 480x800 with a 1000x500 bitmap (rapaux 2): 380/2 = 190 < 500, so the result
     * is 380x190.
     */
    LinearLayout.LayoutParams generateParam(Bitmap bit) {

        double rapaux = bit.getWidth() * 1.0 / bit.getHeight();

        if (rap >= 1 && rapaux >= 1) {
            if ((int) ((ScreenWidth - wspace) / rapaux) < ScreenHeight
                    - hspace) {
                return (new LinearLayout.LayoutParams(ScreenWidth
                        - wspace,
                        (int) ((ScreenWidth - wspace) / rapaux)));
            } else
                return (new LinearLayout.LayoutParams(
                        (int) ((ScreenHeight - hspace) * rapaux),
                        ScreenHeight - hspace));

        }
        // Same fit for a tall bitmap. With rapaux 0.5 on 480x800, 380/0.5 = 760 is not below 500,
        // so the height is capped: 500*0.5 = 250 wide by 500 high.
        if (rap >= 1 && rapaux < 1)
            if ((int) ((ScreenWidth - wspace) / rapaux) < ScreenHeight
                    - hspace)
                return (new LinearLayout.LayoutParams(ScreenWidth
                        - wspace,
                        (int) ((ScreenWidth - wspace) / rapaux)));
            else
                return (new LinearLayout.LayoutParams(
                        (int) ((ScreenHeight - hspace) * rapaux),
                        ScreenHeight - hspace));

        // A wide screen area uses the second margin pair and tries full height first. On 800x480
        // (rap = 180/700), a 2:1 bitmap gets height 480-250 = 230 and width 460, and 460 < 660
        // keeps that.
        if (rap < 1 && rapaux >= 1) {
            if ((int) ((ScreenHeight - hspace2) * rapaux) < ScreenWidth
                    - wspace2)
                return (new LinearLayout.LayoutParams(
                        (int) ((ScreenHeight - hspace2) * rapaux),
                        ScreenHeight - hspace2));
            else
                return (new LinearLayout.LayoutParams(ScreenWidth
                        - wspace2, (int) ((ScreenWidth - wspace2) / rapaux)));

        }
        if (rap < 1 && rapaux < 1)
            if ((int) ((ScreenHeight - hspace2) * rapaux) < ScreenWidth
                    - wspace2)
                return (new LinearLayout.LayoutParams(
                        (int) ((ScreenHeight - hspace2) * rapaux),
                        ScreenHeight - hspace2));
            else
                return (new LinearLayout.LayoutParams(ScreenWidth
                        - wspace2, (int) ((ScreenWidth - wspace2) / rapaux)));
        // Reached only when rap or rapaux is NaN, since every comparison with NaN is false, as
        // with a bitmap of zero width and zero height.
        return (new LinearLayout.LayoutParams(200, 200));

    }

    /**
     * Also stores the preferences object in the field, which the constructor's editor and
     * cleanDisk then use.
     */
    String getLastClean() {
        preferences = PreferenceManager
                .getDefaultSharedPreferences(contextsaved);
        if (preferences.contains("lastClean"))
            return preferences.getString("lastClean", null);
        else
            return null;
    }

    public ImageLoader(Activity context, int fromtitle) {
        // The flags below are set only after the delegated constructor has run, so its body always
        // works with the defaults.
        this(context);
        this.fromtitle = fromtitle;
    }

    public ImageLoader(Activity context, boolean rescale) {
        this(context);
        this.rescale = rescale;
    }

    public ImageLoader(Activity context, boolean rescale,
            boolean fillparent) {
        this(context);
        this.rescale = rescale;
        this.fillParent = fillparent;
    }

    /**
     * Both zoom buttons are expected inside the given view; a null view is skipped.
     */
    void activateButtons(View albv) {
        if (albv != null) {
            ImageButton butsc = (ImageButton) albv
                    .findViewById(R.id.gallery_zoom_out);
            butsc.setEnabled(true);
            butsc = (ImageButton) albv.findViewById(R.id.gallery_zoom_in);
            butsc.setEnabled(true);
        }
    }

    void deactivateButtons(View albv) {
        if (albv != null) {
            ImageButton butsc = (ImageButton) albv
                    .findViewById(R.id.gallery_zoom_out);
            butsc.setEnabled(false);
            butsc = (ImageButton) albv.findViewById(R.id.gallery_zoom_in);
            butsc.setEnabled(false);
        }
    }

    public void DisplayImage(String url, Activity activity, ImageView imageView,
            View v, Runnable rnb) {
        DisplayImage(url, activity, imageView, v, rnb, 0, null);
    }

    /**
     * Serves the image from the map if present, otherwise queues it. position is passed through to
     * decodeFile for out-of-memory handling.
     */
    public void DisplayImage(String url, Activity activity, ImageView imageView,
            View v, Runnable rnb, int position, String urlmic) {
        try {
            // Buttons stay disabled until a bitmap is shown here or by BitmapDisplayer.
            deactivateButtons(v);
            // An empty URL shows the stub without queuing anything.
            if (url.compareTo("") != 0) {

                if (cache.containsKey(url)) {
                    if (cache.get(url) != null) {
                        // A recycled entry, as left by stopThread, is skipped, so the view keeps
                        // its current image and the buttons stay disabled.
                        if (!cache.get(url).isRecycled()) {
                            imageView.setBackgroundResource(R.drawable.none);

                            if (this.fillParent == true) {
                                imageView
                                        .setLayoutParams(this
                                                .generateParam(cache.get(url)));
                                imageView.setScaleType(tipscal);
                            }

                            else if (this.fromtitle == 1) {
                                imageView
                                        .setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT));
                                imageView
                                        .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            }

                            if (cache.get(url) != null)
                                imageView.setImageBitmap(cache.get(url));

                            if (!firstbp.contains(url))
                                firstbp.add(url);
                            // Posting puts rnb in the view's message queue, so it runs after the
                            // current UI work rather than inside this call.
                            if (rnb != null)
                                imageView.post(rnb);

                            activateButtons(v);
                        }
                    } else {
                        imageView.setImageResource(R.drawable.bzi_no_photo);
                        imageView.postInvalidate();
                    }
                } else
                    queuePhoto(url, activity, imageView, v, rnb, position,
                            urlmic);
            } else {
                imageView.setImageResource(R.drawable.bzi_no_photo);
                imageView.postInvalidate();
            }
        } catch (Exception er) {
            // Any failure, such as a null url or imageView, is only logged.
            Log.e("imglod DisplayImage", er.toString());
        }
    }

    private void queuePhoto(String url, Activity activity, ImageView imageView,
            View v, Runnable rnb, int position, String urlmic) {

        PhotoToLoad p = new PhotoToLoad(url, imageView, v, rnb, position,
                urlmic);

        synchronized (photosQueue.photosToLoad) {
            // Drops older requests for the same view, so only the newest URL for a reused view is
            // loaded.
            photosQueue.Clean(imageView);
            // A stack means the most recent request is served first.
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }

        // The thread starts on the first queued request; calling start on a thread that has
        // already started throws, hence the state check.
        if (photoLoaderThread.getState() == Thread.State.NEW)
            photoLoaderThread.start();

    }

    public void stopThread() {
        try {
            // Either sets the interrupt flag, which the loop checks after each item, or wakes wait
            // with an exception that ends run.
            photoLoaderThread.interrupt();
        } finally {
            try {
                Bitmap big;
                // Iterating a synchronized map's values needs the map's own lock held by hand.
                synchronized (cache) {
                    for (Iterator<Bitmap> it = cache.values().iterator(); it
                            .hasNext();) {
                        big = it.next();
                        if (big != null) {
                            big.recycle();
                        }
                    }
                    // Cleared after recycling so that the map keeps no recycled bitmaps.
                    cache.clear();
                }
            } catch (Exception e) {

            }
        }
    }

    void ShowMessage(final String x) {
        // The Toast is shown on the UI thread, so the loader thread goes on with the next request.
        contextsaved.runOnUiThread(new Runnable() {
            public void run() {
                Toast mesaj = Toast.makeText(contextsaved, x, Toast.LENGTH_LONG);
                mesaj.show();
            }
        });
    }

    // decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f, boolean rescale, int position) {

        try {
            try {
                // decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                // This first pass reads only the dimensions and allocates no pixels. A missing
                // file throws here and ends in a null return, which getBitmap treats as a
                // disk-cache miss.
                try (FileInputStream in = new FileInputStream(f)) {
                    BitmapFactory.decodeStream(in, null, o);
                }

                // Find the scale value
                int scaley = 1;

                if (rescale) {
                    int REQUIRED_SIZE2 = 130;
                    // More pictures in the gallery lower the target size: above 30 it becomes 100,
                    // above 50 it becomes 80.
                    if (GalleryClass.nrofpict > 30)
                        REQUIRED_SIZE2 = 100;
                    if (GalleryClass.nrofpict > 50)
                        REQUIRED_SIZE2 = 80;

                    int width_tmp = o.outWidth, height_tmp = o.outHeight;
                    // scaley doubles per halving, since the decoder takes powers of two. For example,
                    // 1000x800 with 130 required: 500x400 gives 2, 250x200 gives 4, then 125 < 130
                    // stops.
                    while (true) {
                        if (width_tmp / 2 < REQUIRED_SIZE2
                                || height_tmp / 2 < REQUIRED_SIZE2)
                            break;
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scaley *= 2;
                    }
                }

                // decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // A sample size of 4 decodes every fourth pixel on each axis, so a 1000x800 file
                // becomes 250x200.
                o2.inSampleSize = scaley;
                try (FileInputStream in = new FileInputStream(f)) {
                    return BitmapFactory.decodeStream(in, null, o2);
                }
            } catch (Exception e) {
                e.printStackTrace();

            } catch (OutOfMemoryError memex) {
                // On out of memory, the position is recorded in Actualitate.errmem and the
                // activity is finished.
                Actualitate.errmem = position;
                contextsaved.finish();

                return null;
            }
        } catch (Exception er) {
            Log.e("err out of mem tratare", er.toString());
        }
        return null;
    }

    // Task for the queue
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;
        public View view;
        public Runnable rnb;
        public int position;
        public String urlmic;

        public PhotoToLoad(String u, ImageView i, View vv, Runnable rnb_i,
                int positonp, String urlmicc) {
            url = u;
            imageView = i;
            view = vv;
            rnb = rnb_i;
            position = positonp;
            urlmic = urlmicc;
        }
    }

    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        /**
         * The index advances only when nothing was removed, because a removal shifts later items
         * down into slot j.
         */
        public void Clean(ImageView image) {
            // Called with the stack's lock held, so the loader cannot pop in between.
            for (int j = 0; j < photosToLoad.size();) {
                if (photosToLoad.get(j).imageView == image)
                    photosToLoad.remove(j);
                else
                    ++j;
            }
        }
    }

    private void cleanDisk() {
        Thread t = new Thread() {
            @Override
            public void run() {

                // Keeps only files whose names end in today's Day string, then records today as
                // the last clean.
                for (String filename : cacheDir.list()) {

                    if (!filename.endsWith(Day)) {
                        File f = new File(cacheDir, filename);
                        f.delete();
                    }
                }

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("lastClean", Day);
                editor.commit();
            }
        };
        t.start();
    }

    private Bitmap getBitmap(String url, int position) {
        // For example, hashCode -123 and Day "35124" give the name "-12335124". The same URL on a
        // later day maps to a new file.
        String filename = String.valueOf(url.hashCode());
        filename += Day;
        File f = new File(cacheDir, filename);

        // from disk cache
        Bitmap b = decodeFile(f, rescale, position);
        if (b != null)
            return b;

        // from web
        try {
            Bitmap bitmap = null;
            // The download is written to the cache file and then decoded from it, so the next
            // request for this URL hits the disk.
            try (InputStream is = new URL(url).openStream();
                    OutputStream os = new FileOutputStream(f)) {
                Utils.CopyStream(is, os);
            }
            bitmap = decodeFile(f, rescale, position);
            return bitmap;
        } catch (Exception ex) {
            // Any network or write failure yields null, and the loader then substitutes the stub
            // image.
            ex.printStackTrace();
            return null;
        }
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        View view;
        Runnable rnb;
        String urlmic;

        public BitmapDisplayer(Bitmap b, ImageView i, View vv, Runnable rnb_i,
                String urlmicc) {
            bitmap = b;
            imageView = i;
            view = vv;
            rnb = rnb_i;
            urlmic = urlmicc;
        }

        public void run() {

            try {
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        imageView.setBackgroundResource(R.drawable.none);
                        if (fillParent == true) {
                            imageView
                                    .setLayoutParams(generateParam(bitmap));
                            imageView.setScaleType(tipscal);
                        } else if (fromtitle == 1) {
                            imageView
                                    .setLayoutParams(new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT,
                                            LinearLayout.LayoutParams.WRAP_CONTENT));
                            imageView
                                    .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }

                        imageView.setImageBitmap(bitmap);
                        if (rnb != null)
                            imageView.post(rnb);

                        imageView.postInvalidate();
                        activateButtons(view);

                    }
                } else {
                    // A null bitmap shows the stub but still enables the buttons, so the user is
                    // not left locked out.
                    imageView.setBackgroundResource(R.drawable.none);
                    imageView.setImageResource(R.drawable.bzi_no_photo);
                    imageView.postInvalidate();
                    activateButtons(view);
                }

            } catch (Exception e) {
                Log.e("run il", e.toString());
            }
        }
    }

    class PhotosLoader extends Thread {
        /**
         * One pass per request until the thread is interrupted.
         */
        public void run() {
            try {
                while (true) {
                    // Waits on the stack's monitor until queuePhoto pushes and notifies. The check
                    // and the pop hold the lock, so no push or Clean comes in between.
                    PhotoToLoad photoToLoad = null;
                    synchronized (photosQueue.photosToLoad) {
                        if (photosQueue.photosToLoad.size() == 0)
                            photosQueue.photosToLoad.wait();
                        if (photosQueue.photosToLoad.size() != 0)
                            photoToLoad = photosQueue.photosToLoad.pop();
                    }
                    if (photoToLoad != null) {
                        // A view with no tag gets a toast and is not loaded.
                        if (photoToLoad.imageView.getTag() == null) {

                            Object xtag = photoToLoad.imageView.getTag();
                            String X = "photoToLoad url is " + xtag
                                    + " - null detected!";
                            ShowMessage(X);
                        } else {

                            // Disk and network work run here, off the UI thread.
                            Bitmap bmp = getBitmap(photoToLoad.url,
                                    photoToLoad.position);
                            if (bmp == null) {
                                Resources rroot = contextsaved.getResources();
                                bmp = BitmapFactory.decodeResource(rroot,
                                        R.drawable.bzi_no_photo);
                            }
                            // Stored even if the view has moved on, so a later DisplayImage for
                            // this URL is served from the map.
                            cache.put(photoToLoad.url, bmp);

                            // The tag holds the URL the view currently wants; a reused view asking
                            // for another image is not overwritten.
                            if (((String) photoToLoad.imageView.getTag())
                                    .equals(photoToLoad.url)) {

                                BitmapDisplayer bd = new BitmapDisplayer(bmp,
                                        photoToLoad.imageView, photoToLoad.view,
                                        photoToLoad.rnb, photoToLoad.urlmic);
                                Activity a = (Activity) photoToLoad.imageView
                                        .getContext();
                                a.runOnUiThread(bd);

                            }
                        }
                    }
                    // Thread.interrupted also clears the flag; the loop ends after the current
                    // item.
                    if (Thread.interrupted())
                        break;
                }
            } catch (Exception e) {
                // An InterruptedException from wait lands here and ends the thread.
                e.printStackTrace();
            }
        }
    };

}
