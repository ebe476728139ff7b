/*
 * Keeps decoded bitmaps in one shared map keyed by URL or built-in name, each wrapped in a
 * SoftBitmapRef tied to a single ReferenceQueue. Both lookups try the map first and decode only
 * when the entry is absent or its bitmap has been cleared. A newly decoded bitmap is stored
 * through putBitmap, which first drops the map entries whose references the queue has handed back.
 */
package app.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

import app.chat.R;

/**
 * 软引用对图片的引用
 */
public final class ImageCache {
    private String    basePath;
    private Hashtable cache;
    /**
     * Created by the first getInstance call; later calls return it unchanged, so a different path
     * passed afterwards has no effect.
     */
    private static ImageCache instance;
    private ReferenceQueue refQueue;

    private ImageCache(String path) {
        cache = new Hashtable();
        refQueue = new ReferenceQueue();
        basePath = path;
    }

    public static ImageCache getInstance(String path) {
        if (instance == null)
            instance = new ImageCache(path);

        return instance;
    }

    private void putBitmap(Bitmap bmp, String key) {
        SoftBitmapRef ref;

        // References come back on the queue once their bitmap is cleared; removing their keys
        // keeps the map from filling with dead entries.
        while ((ref = (SoftBitmapRef) refQueue.poll()) != null)
            cache.remove(ref.key);

        ref = new SoftBitmapRef(this, bmp, refQueue, key);
        cache.put(key, ref);
    }

    public final Bitmap getBitmap(String url, int size) {
        SoftBitmapRef ref = null;
        Bitmap bmp = null;

        if (cache.containsKey(url)) {
            ref = (SoftBitmapRef) cache.get(url);
            bmp = ref.get();
        }

        // A miss and a cleared reference both lead to a reload from basePath + url; a null load is
        // returned without being cached.
        if (bmp == null) {
            if ((bmp = Utils.loadBitmap(basePath + url, size)) != null)
                putBitmap(bmp, url);
        }

        return bmp;
    }

    /** Decodes a raw image resource and closes its stream. */
    private static Bitmap decodeRaw(Context context, int id) {
        InputStream in = context.getResources().openRawResource(id);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            Utils.close(in);
        }
    }

    public final Bitmap getBuiltinBitmap(String name, Context context) {
        SoftBitmapRef ref = null;
        Bitmap bmp = null;

        if (cache.containsKey(name)) {
            ref = (SoftBitmapRef) cache.get(name);
            bmp = ref.get();
        }

        // An unknown name matches no branch, so null is returned and nothing is cached.
        if (bmp == null) {
            if (name.equals("xbbd_def"))
                bmp = decodeRaw(context, R.drawable.mr_head);

            if (name.equals("xbbd_defnv"))
                bmp = decodeRaw(context, R.drawable.mr_headnv);

            if (name.equals("xbbd_load"))
                bmp = decodeRaw(context, R.drawable.load);

            if (name.equals("xbbd_pb"))
                bmp = decodeRaw(context, R.drawable.mr_pb);

            if (name.equals("xbbd_yd"))
                bmp = decodeRaw(context, R.drawable.mr_yd);

            if (name.equals("xbbd_pp"))
                bmp = decodeRaw(context, R.drawable.mr_pp);

            // The three names ending in yj reuse the same raw images as their plain forms, pass
            // them through Utils.toRoundedBitmap, and are cached under their own keys.
            if (name.equals("xbbd_ppyj"))
                bmp = Utils.toRoundedBitmap(decodeRaw(context, R.drawable.mr_pp));

            if (name.equals("xbbd_ydyj"))
                bmp = Utils.toRoundedBitmap(decodeRaw(context, R.drawable.mr_yd));

            if (name.equals("xbbd_pbyj"))
                bmp = Utils.toRoundedBitmap(decodeRaw(context, R.drawable.mr_pb));

            if (bmp != null)
                putBitmap(bmp, name);
        }

        return bmp;
    }
}
