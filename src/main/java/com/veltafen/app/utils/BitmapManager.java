/*
 * Loads remote images into ImageViews off the UI thread. loadBitmap records which URL each view
 * wants, then either shows a cached bitmap at once or shows the placeholder and queues a download.
 * Downloads run on a fixed pool of five threads, store their result in a soft-reference cache
 * keyed by URL, and post the bitmap back through a Handler. The handler applies a result only if
 * the view still maps to the same URL, so a view that has been reused never shows an older image.
 * Being an enum singleton, the cache, pool and placeholder are shared across the whole app.
 */
package com.veltafen.app.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 开一个线程池，将需要下载图片的请求放置线程池中
 */

public enum BitmapManager {
INSTANCE;
/**
 * Soft references let the VM reclaim bitmaps under memory pressure; a reclaimed entry stays in the
 * map with a cleared reference, which getBitmapFromCache reports as null.
 */
private final Map<String, SoftReference<Bitmap>> cache;
private final ExecutorService pool;
/**
 * Weak keys let views be collected once nothing else holds them; each put overwrites the view's
 * earlier URL, and that latest URL is what handleMessage compares against.
 */
private Map<ImageView, String> _imgViews = Collections
.synchronizedMap(new WeakHashMap<ImageView, String>());
/**
 * Stays null until set_placeHolder is called; before that, views are cleared instead of showing an
 * image.
 */
private Bitmap _placeHolder;


    private BitmapManager() {
        cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        pool = Executors.newFixedThreadPool(5);
    }
    



    public void set_placeHolder(Bitmap bmp) {
        _placeHolder = bmp;
    }
    



    /**
     * 获取缓存图片
     * 
     * @param url
     * @return
     */
    public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap = null;
        if (cache.containsKey(url)) {
            bitmap = cache.get(url).get();
        }
        return bitmap;
    }
    



    @SuppressLint("HandlerLeak")
    public void queueJob(final String url, final ImageView imgView,
            final int width, final int height, final boolean isScale) {
        // The Handler binds to the calling thread's Looper, so queueJob must be called from a
        // thread that has one, normally the main thread, and handleMessage runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String tag = _imgViews.get(imgView);
                // Example: a view asks for A, then B; when A's download finishes, the tag is B, so
                // A's bitmap is dropped.
                if (tag != null && tag.equals(url)) {
                	// A failed download leaves msg.obj null, and the view falls back to the
                	// placeholder.
                	if(msg.obj != null)
                		imgView.setImageBitmap((Bitmap) msg.obj);
                	else 
                		imgView.setImageBitmap(_placeHolder);
                }

            }
        };

        pool.submit(new Runnable() {
            @Override
            public void run() {
                final Message message = Message.obtain();
                if (isScale) {
                    // 进行缩放
                	Bitmap bmp=null;
                	bmp = downloadBitmap(url, width, height);				
                	if(bmp != null){
                		message.obj = bmp;
                	}
                } else {
                	Bitmap bmp=null;
                	bmp = downloadBitmap(url);
                	if(bmp != null){
                		message.obj = bmp;
                	}
                }
                handler.sendMessage(message);
            }
        });
    }
    



    /**
     * @param url
     *            the url of image
     * @param imgView
     *            image view
     * @param width
     *            the width of image scale
     * @param height
     *            the height of image scale
     */
    public void loadBitmap(String url, ImageView imgView, int width, int height) {
        // Registering the URL before the cache check means any job still running for the view's
        // previous URL fails the tag check.
        _imgViews.put(imgView, url);
        Bitmap bmp = getBitmapFromCache(url);
        if (bmp != null) {
            imgView.setImageBitmap(bmp);
        } else {
            imgView.setImageBitmap(_placeHolder);
            queueJob(url, imgView, width, height, true);
        }
    }
    



    /**
     * @param url
     *            the url of image
     * @param imgView
     *            image view
     */
    public void loadBitmap(String url, ImageView imgView) {
        _imgViews.put(imgView, url);
        Bitmap bmp = getBitmapFromCache(url);
        if (bmp != null) {
            imgView.setImageBitmap(bmp);
        } else {
            imgView.setImageBitmap(_placeHolder);
            // The width and height of 0 are never used, because isScale is false.
            queueJob(url, imgView, 0, 0, false);
        }
    }
    /**
     * Unlike loadBitmap, a cache hit leaves the view's current image as it is; only a miss sets
     * the placeholder and queues a download.
     */
    public void loadBitmap1(String url, ImageView imgView) {
        _imgViews.put(imgView, url);
        Bitmap bmp = getBitmapFromCache(url);
        if (bmp == null) {
            imgView.setImageBitmap(_placeHolder);
            queueJob(url, imgView, 0, 0, false);
        }
    }
    



    // 缩放下载
    private Bitmap downloadBitmap(String url, int width, int height) {
    	try {
			URL imageUrl = new URL(url);
	        InputStream is =(InputStream)imageUrl.getContent();
	        Bitmap bmpTemp = BitmapFactory.decodeStream(is);
	        is.close();
	        // Scales to exactly width by height without keeping the aspect ratio, and the scaled
	        // bitmap is cached under the plain URL, so an unscaled load of the same URL gets this
	        // size too.
	        Bitmap bitmap = Bitmap.createScaledBitmap(bmpTemp, width, height, true);
	        cache.put(url, new SoftReference<Bitmap>(bitmap));
	        return bitmap;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}
    	return null;
    }
    



    //不进行缩放下载
    private Bitmap downloadBitmap(String url) {
    	Bitmap bmp = null;
    	try {
			URL imageUrl = new URL(url);
	        InputStream is = (InputStream) imageUrl.getContent();
	        bmp = BitmapFactory.decodeStream(is);
	        is.close();
	        // If decoding fails, bmp is null and the cached reference yields null, so the next
	        // load of this URL queues the download again.
	        cache.put(url, new SoftReference<Bitmap>(bmp));
		}catch (IOException e){
			e.printStackTrace();
		}
    	return bmp;
    }
}
