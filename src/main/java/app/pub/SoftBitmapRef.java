/*
 * Soft bitmap reference that carries its cache key, so a cleared reference taken from the queue
 * still names its entry.
 */
package app.pub;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

final class SoftBitmapRef extends SoftReference<Bitmap> {
    String key = "0";
    final ImageCache owner;

    public SoftBitmapRef(ImageCache owner, Bitmap bmp, ReferenceQueue<? super Bitmap> q, String key) {
        super(bmp, q);
        this.owner = owner;
        this.key = key;
    }
}
