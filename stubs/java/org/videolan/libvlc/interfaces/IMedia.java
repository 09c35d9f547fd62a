// Stand-in: libVLC (org.videolan.android:libvlc-all) needs its native engine, which cannot load here.
package org.videolan.libvlc.interfaces;

/** Media interface; only the video track description the app reads. */
public interface IMedia {
    class VideoTrack {
        public final int width;
        public final int height;

        public VideoTrack(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
