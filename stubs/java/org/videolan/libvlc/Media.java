// Stand-in: libVLC (org.videolan.android:libvlc-all) needs its native engine, which cannot load here.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.interfaces.IMedia;

/** A media item: its URI and the ":option" strings added to it. */
public class Media implements IMedia {
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private boolean hwDecoder = true;
    private int refs = 1;

    public Media(LibVLC libVLC, Uri uri) {
        if (libVLC == null || libVLC.isReleased()) throw new IllegalStateException("LibVLC is released");
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean addOption(String option) {
        options.add(option);
        return true;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoder = enabled;
    }

    synchronized void retain() {
        refs++;
    }

    public synchronized void release() {
        if (refs > 0) refs--;
    }
}
