/*
 * Loads images from URLs into the ImageViews of a GalleryClass screen, keeping decoded bitmaps in
 * a static in-memory map and the downloaded files in a disk cache folder. DisplayImage shows a
 * bitmap that is already in the map at once; otherwise queuePhoto pushes a request onto a stack
 * that the single PhotosLoader thread pops, so the newest request is served first. The loader
 * thread gets the bitmap through getBitmap, which reads the disk file or downloads it, stores it
 * in the map, and hands it to a BitmapDisplayer on the UI thread if the view still wants that URL.
 * Disk files carry a day suffix, and a constructor that finds a stored day other than today starts
 * a background cleanup of files from other days.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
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
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

public class ImageLoader1 {
    /**
     * Decoded bitmaps keyed by URL, shared by all instances; DisplayImage treats a key that maps
     * to null as a failed load and shows the error drawable.
     */
    private static Map<String, Bitmap> cache = null;
    /** The loader made last, whose thread is the one running. */
    private static ImageLoader1 lastLoader = null;

    /**
     * Scale type applied to views whenever fillParent is set.
     */
    ScaleType tipscal = ScaleType.CENTER_CROP;

    /**
     * URLs that DisplayImage served straight from the in-memory map, each recorded once.
     */
    Queue<String> firstbp = new LinkedList<String>();
    Bitmap auxbp;
    /**
     * Margins subtracted from the screen size by generateParam: wspace and hspace when rap is at
     * least 1, wspace2 and hspace2 otherwise; the constructor lowers all four on small screens.
     */
    int wspace = 100;
    int hspace = 300;
    int wspace2 = 140;
    int hspace2 = 250;
    /**
     * When this is 1 and fillParent is false, shown images get WRAP_CONTENT and CENTER_INSIDE.
     */
    int fromtitle = 0;
    /**
     * Whether decodeFile downsamples images, passed through getBitmap.
     */
    boolean rescale = true;
    boolean fillParent = false;
    final int stub_id = R.drawable.eroare;
    PhotosQueue photosQueue = new PhotosQueue();
    public PhotosLoader photoLoaderThread = new PhotosLoader();
    private File cacheDir;
    private GalleryClass contextsaved;
    String Day;
    int ScreenWidth;
    int ScreenHeight;
    /**
     * Available height over available width, which picks the branch in generateParam; a 480x800
     * screen gives (800-300)/(480-100) = 500/380, about 1.32.
     */
    double rap;
    SharedPreferences preferences;

    public ImageLoader1(GalleryClass context) {
        // The cache is static and shared by every instance, so a new loader first interrupts the
        // previous loader's thread and recycles every bitmap that loader cached.
        if (cache != null) {
            lastLoader.stopThread();
        }
        lastLoader = this;
        contextsaved = context;
        Display display = contextsaved.getWindowManager().getDefaultDisplay();
        Date x = new Date();
        // Date.getDate() is the day of the month (1-31), getMonth() is 0-11 and getYear() counts
        // from 1900, so day 3, month 4 and year 124 give "34124". The value is the suffix of cache
        // file names and the "lastClean" marker.
        Day = "" + x.getDate() + x.getMonth() + x.getYear();
        ScreenWidth = display.getWidth();
        ScreenHeight = display.getHeight();
        // The smaller screen side picks the margins; a 320x480 screen gets wspace 50 and hspace
        // 150, so rap = 330/270, about 1.22.
        int min = ScreenWidth;
        if (min > ScreenHeight) {
            min = ScreenHeight;
        }
        if (min <= 320) {
            wspace = 50;
            hspace = 150;
            wspace2 = 70;
            hspace2 = 125;
        }
        rap = (ScreenHeight - hspace) * 1.0 / (ScreenWidth - wspace);

        // The loader thread fills the map while the UI thread reads and clears it.
        cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

        // Make background thread low priority, to avoid affecting UI
        // performance
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        // Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyListt");
        else
            cacheDir = context.getCacheDir();
        // A new folder has nothing to clean. For an existing one, a stored day that differs from
        // today starts cleanDisk, and a missing marker is written as today. getLastClean also sets
        // the preferences field used here and by cleanDisk.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        else {
            String aux = getLastClean();
            if (aux != null) {
                if (aux.compareTo(Day) != 0)
                    cleanDisk();
            } else {
                Editor editor = preferences.edit();
                editor.putString("lastClean", Day);
                editor.commit();
            }
        }
        // Set last because the three-argument constructors call this one first and then overwrite
        // the field.
        fromtitle = 0;
    }

    /**
     * Rule of three, rounded: x*y/z, so (3, 4, 6) gives 2.
     */
    int reg3simp(float x, float y, float z) {
        return Math.round((x * y) / z);
    }

    /**
     * Fits the bitmap into the free area while keeping its aspect ratio. For rap at least 1, the
     * width is set to the full free width and the height derived from it; if that height does not
     * fit, the height is capped and the width derived instead. On a 480x800 screen the free area
     * is 380x500: a 1000x800 bitmap (ratio 1.25) gets 380x304, and a 600x1000 bitmap (ratio 0.6)
     * gives 633, which is too tall, so it gets 300x500.
     */
    LayoutParams generateParam(Bitmap bit) {
        double rapaux = bit.getWidth() * 1.0 / bit.getHeight();
        if (rap >= 1 && rapaux >= 1) {
            int aux = (int) ((ScreenWidth - wspace) / rapaux);

            if (aux < (ScreenHeight - hspace))
                return new LayoutParams(ScreenWidth - wspace, aux);
            else
                return new LayoutParams((int) ((ScreenHeight - hspace) * rapaux), ScreenHeight - hspace);
        } else if (rap >= 1 && rapaux < 1) {

            int aux = (int) ((ScreenWidth - wspace) / rapaux);

            if (aux < (ScreenHeight - hspace))
                return new LayoutParams(ScreenWidth - wspace, aux);
            else
                return new LayoutParams((int) ((ScreenHeight - hspace) * rapaux), ScreenHeight - hspace);
        } else if (rap < 1 && rapaux >= 1) {
            // For rap below 1 the height comes first. On an 800x480 screen the free area is
            // 660x230, and a 1000x800 bitmap gets 287x230 because 287 fits in 660.
            int aux = (int) ((ScreenHeight - hspace2) * rapaux);

            if (aux < (ScreenWidth - wspace2))
                return new LayoutParams((int) ((ScreenHeight - hspace2) * rapaux), ScreenHeight - hspace2);
            else
                return new LayoutParams(ScreenWidth - wspace2, (int) ((ScreenWidth - wspace2) / rapaux));
        } else if (rap < 1 && rapaux < 1) {
            int aux = (int) ((ScreenHeight - hspace2) * rapaux);

            if (aux < (ScreenWidth - wspace2))
                return new LayoutParams((int) ((ScreenHeight - hspace2) * rapaux), ScreenHeight - hspace2);
            else
                return new LayoutParams(ScreenWidth - wspace2, (int) ((ScreenWidth - wspace2) / rapaux));

        }
        // Reached only when a ratio is NaN, since the four branches cover every other pair of
        // values.
        return new LayoutParams(200, 200);
    }

    /**
     * Also stores the default preferences in the field, so it must run before the constructor or
     * cleanDisk writes the marker.
     */
    String getLastClean() {
        preferences = PreferenceManager.getDefaultSharedPreferences(contextsaved);
        if (preferences.contains("lastClean")) {
            return preferences.getString("lastClean", null);
        } else
            return null;
    }

    /**
     * this(context) resets fromtitle to 0 at its end, so the assignment has to come after it.
     */
    public ImageLoader1(GalleryClass context, int fromtitle) {
        this(context);
        this.fromtitle = fromtitle;
    }

    public ImageLoader1(GalleryClass context, boolean rescale) {
        this(context);
        this.rescale = rescale;
    }

    public ImageLoader1(GalleryClass context, boolean rescale, boolean fillParent) {
        this(context);
        this.rescale = rescale;
        this.fillParent = fillParent;
    }

    /**
     * Re-enables both zoom buttons once an image is shown; DisplayImage disables them first, so
     * zooming waits until the image is in place.
     */
    void activateButtons(View view) {
        if (view != null) {
            ImageButton btnNext = (ImageButton) view.findViewById(R.id.gallery_zoom_out);
            btnNext.setEnabled(true);
            btnNext = (ImageButton) view.findViewById(R.id.gallery_zoom_in);
            btnNext.setEnabled(true);
        }
    }

    void deactivateButtons(View view) {
        if (view != null) {
            ImageButton btnNext = (ImageButton) view.findViewById(R.id.gallery_zoom_out);
            btnNext.setEnabled(false);
            btnNext = (ImageButton) view.findViewById(R.id.gallery_zoom_in);
            btnNext.setEnabled(false);
        }
    }

    public void DisplayImage(String url, Activity activity, ImageView imageView, View view, Runnable rnb,
            int positon, String urlmic) {
        try {
            deactivateButtons(view);
            // An empty URL shows the error drawable without queuing anything.
            if (url.compareTo("") != 0) {
                // Three outcomes: a missing key queues a load, a null value shows the error
                // drawable, and a recycled bitmap leaves the view alone with the buttons still
                // disabled.
                if (cache.containsKey(url)) {

                    if (cache.get(url) != null) {

                        if (!cache.get(url).isRecycled()) {

                            imageView.setBackgroundResource(R.drawable.none);
                            if (fillParent) {
                                imageView.setLayoutParams(generateParam(cache.get(url)));
                                imageView.setScaleType(tipscal);
                            } else if (fromtitle == 1) {
                                imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                        LayoutParams.WRAP_CONTENT));
                                imageView.setScaleType(ScaleType.CENTER_INSIDE);
                            }
                            if (cache.get(url) != null)
                                imageView.setImageBitmap(cache.get(url));
                            if (!firstbp.contains(url)) {

                                firstbp.add(url);
                            }
                            if (rnb != null)
                                imageView.post(rnb);
                            // Posted after the optional callback, so both run later on the UI
                            // thread in that order.
                            imageView.post(GalleryClass.clickpeerf);
                            activateButtons(view);
                        }
                    } else {
                        imageView.setImageResource(R.drawable.eroare);
                        imageView.postInvalidate();
                    }
                } else
                    queuePhoto(url, activity, imageView, view, rnb, positon, urlmic);
            } else {
                imageView.setImageResource(R.drawable.eroare);
                imageView.postInvalidate();
            }
        } catch (Exception e) {
            // Any exception is only logged, and the view keeps whatever it showed before.
            Log.e("imglod DisplayImage", e.toString());
        }
    }

    private void queuePhoto(String url, Activity activity, ImageView imageView, View view, Runnable rnb, int positon,
            String urlmic) {
        // The caller is expected to have set the view's tag to the URL; the loader thread checks
        // this tag before showing the result.
        PhotoToLoad p = new PhotoToLoad(url, imageView, view, rnb, positon, urlmic);
        synchronized (photosQueue.photosToLoad) {
            // This ImageView might have been used for other images, so we
            // clear
            // the queue of old tasks before starting.
            photosQueue.Clean(imageView);
            // Pushed onto a stack, so the latest request is loaded first.
            photosQueue.photosToLoad.push(p);
            // Wakes the loader thread if it is waiting on the empty stack.
            photosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW)
            photoLoaderThread.start();
    }

    /**
     * Interrupting ends the loader's loop: either wait() throws, which run catches, or the
     * interrupted check after a request breaks out.
     */
    public void stopThread() {
        try {
            if (photoLoaderThread != null)
                photoLoaderThread.interrupt();
        } finally {
            try {
                if (cache != null) {
                    // Iterating the values of a synchronized map requires holding the map's lock,
                    // otherwise a put from the loader could break the loop.
                    synchronized (cache) {
                        for (Bitmap bp : cache.values()) {
                            if (bp != null)
                                bp.recycle();
                        }
                        cache.clear();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    void ShowMessage(final String text) {
        // The Toast is shown on the UI thread, so the loader thread goes on with the next request.
        contextsaved.runOnUiThread(new Runnable() {
            public void run() {
                Context mContext = contextsaved;
                int duration = Toast.LENGTH_LONG;
                Toast.makeText(mContext, text, duration).show();
            }
        });
    }

    // decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f, boolean rescale, int position) {
        // Decodes in two passes: the first reads only the dimensions, and the second decodes with
        // the power-of-two sample size derived from them. A missing file throws, is caught and
        // gives null, which getBitmap takes to mean the file must be downloaded.
        try {
            // decode image size
            Bitmap b = null;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(f)) {
                BitmapFactory.decodeStream(in, null, o);
            }
            // Find the correct scale value.
            int scale = 1;
            if (rescale) {
                // Galleries with more pictures get a smaller target: more than 30 gives 100, more
                // than 50 gives 80.
                int REQUIRED_SIZE = 130;
                if (GalleryClass.nrofpict > 30)
                    REQUIRED_SIZE = 100;
                if (GalleryClass.nrofpict > 50)
                    REQUIRED_SIZE = 80;
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                // inSampleSize doubles per halving, since the decoder takes powers of two. For a
                // 1000x800 image with REQUIRED_SIZE 130: 500x400 gives scale 2, 250x200 gives 4,
                // and 125 < 130 stops, so the scale is 4.
                while (true) {
                    if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                        break;
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }
            }
            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            try (FileInputStream in = new FileInputStream(f)) {
                b = BitmapFactory.decodeStream(in, null, o2);
            }
            return b;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            try {
                Actualitate.errmem = position;
                contextsaved.finish();
            } catch (Exception er) {
                Log.e("err out of mem tratare", er.toString());
            }
        }
        return null;
    }

    /**
     * Runs on its own thread and deletes every cache file whose name does not end with today's
     * suffix, then records today as the last cleanup day.
     */
    private void cleanDisk() {
        Thread t = new Thread() {
            public void run() {
                for (String filename : cacheDir.list()) {
                    if (!filename.endsWith(Day)) {
                        File f = new File(cacheDir, filename);
                        f.delete();
                    }
                }
                Editor editor = preferences.edit();
                editor.putString("lastClean", Day);
                editor.commit();
            }
        };
        t.start();
    }

    // Task for the queue
    private class PhotoToLoad {
        /**
         * One pending request; its fields are passed on to BitmapDisplayer once the bitmap is
         * ready.
         */
        public String url;
        public ImageView imageView;
        public View view;
        public String urlmic;
        public Runnable rnb;
        public int position;

        public PhotoToLoad(String u, ImageView i, View v, Runnable rnb_i, int positonp, String urlmicc) {
            url = u;
            imageView = i;
            view = v;
            rnb = rnb_i;
            position = positonp;
            urlmic = urlmicc;
        }
    }

    // stores list of images to download
    class PhotosQueue {
        /**
         * Guarded by its own monitor: queuePhoto pushes, PhotosLoader pops and Clean removes, each
         * while holding the lock.
         */
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        // removes all instances of this ImageView
        public void Clean(ImageView image) {
            // The index advances only when nothing is removed, because remove() shifts later items
            // down. Called with the stack's lock held, so the loader cannot pop in between.
            for (int j = 0; j < photosToLoad.size();) {
                if (photosToLoad.get(j).imageView == image)
                    photosToLoad.remove(j);
                else
                    ++j;
            }
        }
    }

    public class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // thread waits until there are images in the
                    // queue to be retrieved; the check and the pop hold the lock, so no push or
                    // Clean comes in between
                    PhotoToLoad photoToLoad = null;
                    synchronized (photosQueue.photosToLoad) {
                        // wait() releases the lock, so the size is checked again after waking,
                        // since Clean may have emptied the stack in between.
                        if (photosQueue.photosToLoad.size() == 0)
                            photosQueue.photosToLoad.wait();
                        if (photosQueue.photosToLoad.size() != 0)
                            photoToLoad = photosQueue.photosToLoad.pop();
                    }
                    if (photoToLoad != null) {
                        // A view without a tag cannot be matched to its URL, so the request is
                        // dropped with a Toast instead of being loaded.
                        if (photoToLoad.imageView.getTag() == null) {
                            String X = "photoToLoad url is " + photoToLoad.imageView.getTag() + " - null detected!";
                            ShowMessage(X);
                        } else {
                            Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.position);
                            if (bmp == null)
                                bmp = BitmapFactory.decodeResource(contextsaved.getResources(), R.drawable.eroare);

                            // Stored even if the view now wants another URL, so a later
                            // DisplayImage for this URL finds it without loading again.
                            cache.put(photoToLoad.url, bmp);

                            // Skips showing the image when the view has been reused for a
                            // different URL since the request was made.
                            if (((String) photoToLoad.imageView.getTag()).equals(photoToLoad.url)) {
                                BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView, photoToLoad.view,
                                        photoToLoad.rnb, photoToLoad.urlmic);
                                // The view's context is cast to an Activity to reach its UI
                                // thread.
                                Activity activity = (Activity) photoToLoad.imageView.getContext();
                                activity.runOnUiThread(bd);
                            }
                        }
                    }
                    // Thread.interrupted() also clears the flag; the loop ends after the current
                    // request.
                    if (Thread.interrupted())
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Retrieves bitmap from local device using the cache folder
    // Or downloads it and saves it to the cache if it isn't there
    private Bitmap getBitmap(String url, int position) {

        // The file name is the URL's hash code plus today's suffix, for example "-12345" plus
        // "34124", so files from an earlier day no longer match and are downloaded again.
        String filename = String.valueOf(url.hashCode());

        filename = filename + Day;

        File f = new File(cacheDir, filename);

        // Is the bitmap in our cache folder?
        Bitmap b = decodeFile(f, rescale, position);
        // A null result means the file is missing or could not be decoded, so the image is fetched
        // from the network.
        if (b != null)
            return b;
        try {
            Bitmap bitmap = null;
            // Both streams are closed by try-with-resources even when the copy fails; the image is
            // then decoded from the saved file.
            try (InputStream is = new URL(url).openStream();
                    OutputStream os = new FileOutputStream(f)) {
                Utils.CopyStream(is, os);
            }
            bitmap = decodeFile(f, rescale, position);

            return bitmap;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        /**
         * Runs on the UI thread through runOnUiThread and applies the same layout rules as
         * DisplayImage's in-memory path.
         */
        Bitmap bitmap;
        ImageView imageView;
        View view;
        String urlmic;
        Runnable rnb;

        public BitmapDisplayer(Bitmap b, ImageView i, View v, Runnable rnb_i, String urlmicc) {
            bitmap = b;
            imageView = i;
            view = v;
            rnb = rnb_i;
            urlmic = urlmicc;

        }

        public void run() {
            try {
                // A null bitmap shows the error drawable and re-enables the buttons, while a
                // recycled one leaves the view unchanged.
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {

                        imageView.setBackgroundResource(R.drawable.none);
                        if (fillParent) {
                            imageView.setLayoutParams(generateParam(bitmap));
                            imageView.setScaleType(tipscal);
                        } else if (fromtitle == 1) {
                            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT));
                            imageView.setScaleType(ScaleType.CENTER_INSIDE);
                        }

                        imageView.setImageBitmap(bitmap);

                        if (rnb != null) {
                            imageView.post(rnb);
                        }
                        imageView.post(GalleryClass.clickpeerf);

                        // Asks for a redraw after the image, its layout and the posted callbacks
                        // are set.
                        imageView.postInvalidate();

                        activateButtons(view);
                    }
                } else {
                    imageView.setBackgroundResource(R.drawable.none);
                    imageView.setImageResource(R.drawable.eroare);
                    imageView.postInvalidate();
                    activateButtons(view);
                }
            } catch (Exception e) {
                Log.e("run il", e.toString());
            }
        }
    }

}
