// Stand-in: libVLC (org.videolan.android:libvlc-all) needs its native engine, which cannot load here.
// It decodes nothing; it keeps the player state and reports Opening/Buffering/Playing/Paused/
// Stopped events on the main thread as the real player would for a stream that starts.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;

public class MediaPlayer {

    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;
        private final float buffering;

        public Event(int type) {
            this(type, 0f);
        }

        public Event(int type, float buffering) {
            this.type = type;
            this.buffering = buffering;
        }

        public float getBuffering() {
            return buffering;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private Media media;
    private EventListener listener;
    private boolean playing;
    private boolean released;
    private long startedAt;
    private long baseTime;

    public MediaPlayer(LibVLC libVLC) {
        if (libVLC == null || libVLC.isReleased()) throw new IllegalStateException("LibVLC is released");
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        if (media != null) media.retain();
        this.media = media;
        baseTime = 0;
        emit(new Event(Event.MediaChanged));
    }

    public void play() {
        if (released || media == null || playing) return;
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        emit(new Event(Event.Opening));
        emit(new Event(Event.Buffering, 100f));
        emit(new Event(Event.Playing));
    }

    public void pause() {
        if (!playing) return;
        baseTime = getTime();
        playing = false;
        emit(new Event(Event.Paused));
    }

    public void stop() {
        if (released) return;
        playing = false;
        baseTime = 0;
        emit(new Event(Event.Stopped));
    }

    public void release() {
        playing = false;
        released = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Position in ms: advances with the clock while playing. */
    public long getTime() {
        return playing ? baseTime + (SystemClock.elapsedRealtime() - startedAt) : baseTime;
    }

    public void setTime(long time) {
        baseTime = Math.max(0, time);
        startedAt = SystemClock.elapsedRealtime();
    }

    /** Length in ms; 0 while unknown (nothing is decoded here). */
    public long getLength() {
        return 0L;
    }

    public void setPosition(float position) {
        long length = getLength();
        if (length > 0) setTime((long) (position * length));
    }

    public IMedia.VideoTrack getCurrentVideoTrack() {
        return playing ? new IMedia.VideoTrack(1920, 1080) : null;
    }

    public int getSpuTracksCount() {
        return 0;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    private void emit(final Event event) {
        handler.post(() -> {
            EventListener l = listener;
            if (l != null) l.onEvent(event);
        });
    }

    private static final class Vout implements IVLCVout {
        private View view;
        private boolean attached;

        @Override public void setVideoView(SurfaceView videoSurfaceView) { view = videoSurfaceView; }
        @Override public void setVideoView(TextureView videoTextureView) { view = videoTextureView; }
        @Override public void setWindowSize(int width, int height) { }
        @Override public void attachViews() { attached = view != null; }
        @Override public void detachViews() { attached = false; }
        @Override public boolean areViewsAttached() { return attached; }
    }
}
