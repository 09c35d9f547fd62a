// Stand-in: libVLC (org.videolan.android:libvlc-all) needs its native engine, which cannot load here.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;
import android.view.TextureView;

/** Video output: the view the video is drawn into and its window size. */
public interface IVLCVout {
    void setVideoView(SurfaceView videoSurfaceView);

    void setVideoView(TextureView videoTextureView);

    void setWindowSize(int width, int height);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
