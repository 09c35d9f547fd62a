package app.movieinfo.callbacks;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A detail-screen row (media, trailers, cast) that keeps its own highlighted position, moved by
 * the D-pad instead of by view focus.
 */
public interface Selectable {
    void moveSelection(int delta, RecyclerView recyclerView);

    int getSelectedPosition();

    void clearSelection();
}
