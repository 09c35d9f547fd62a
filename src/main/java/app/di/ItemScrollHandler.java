/*
 * Lets a caller count items, refresh them and scroll a RecyclerView.
 */
package app.di;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemScrollHandler {
    int getCount();

    void refresh();

    void scrollTo(int i, RecyclerView recyclerView);
}
