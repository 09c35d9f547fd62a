/*
 * Waits for the next global layout of a RecyclerView's view tree, then scrolls the list to a
 * stored position. It then hands follow-up work to a SeriesFocusRunnable, which gets the same
 * list, position and SeriesInfo.
 */
package app.di;

import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.tv.qsmart.screen.seriesinfo.SeriesInfo;

public final class SeriesInfoScrollOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int position;
    public final RecyclerView recyclerView;
    public final SeriesInfo seriesInfo;

    public SeriesInfoScrollOnLayout(int i, RecyclerView recyclerView, SeriesInfo seriesInfo) {
        this.recyclerView = recyclerView;
        this.position = i;
        this.seriesInfo = seriesInfo;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // runs only once: the listener removes itself before scrolling
        this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.recyclerView.scrollToPosition(this.position);
        RecyclerView recyclerView = this.recyclerView;
        // Posting defers the runnable until this layout callback has returned and the scroll has
        // been requested.
        recyclerView.post(new SeriesFocusRunnable(recyclerView, this.position, this.seriesInfo, 2));
    }
}
