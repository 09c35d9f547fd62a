// Stand-in: ijkplayer (tv.danmaku.ijk.media:ijkplayer-java) is not on Maven Central and needs native libraries.
// It decodes nothing; it keeps the player state and, once prepared and started, reports the
// rendering-start info on the main thread, advances its position with the clock and reports a
// steady frame rate, as the real player does for a stream that plays.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private SurfaceHolder display;
    private String dataSource;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private boolean prepared;
    private boolean startRequested;
    private boolean playing;
    private boolean released;
    private long startedAt;

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    public void setDataSource(String path, Map<String, String> headers) {
        if (released) throw new IllegalStateException("released");
        dataSource = path;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void prepareAsync() {
        if (released || dataSource == null) throw new IllegalStateException("no data source");
        handler.post(() -> {
            if (released) return;
            prepared = true;
            Object autoStart = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
            if (startRequested || (autoStart instanceof Long && (Long) autoStart != 0L)) begin();
        });
    }

    public void start() {
        startRequested = true;
        if (prepared) begin();
    }

    private void begin() {
        if (playing || released) return;
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        OnInfoListener l = onInfoListener;
        if (l != null) l.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    public void stop() {
        playing = false;
        startRequested = false;
    }

    public void release() {
        playing = false;
        released = true;
        display = null;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? SystemClock.elapsedRealtime() - startedAt : 0L;
    }

    public float getVideoOutputFramesPerSecond() {
        return playing ? 25f : 0f;
    }
}
