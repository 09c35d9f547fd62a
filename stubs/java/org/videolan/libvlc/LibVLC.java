// Stand-in: libVLC (org.videolan.android:libvlc-all) needs its native engine, which cannot load here.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The engine instance: keeps its options and whether it was released. */
public class LibVLC {
    private final Context context;
    private final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    public LibVLC(Context context) {
        this(context, null);
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
