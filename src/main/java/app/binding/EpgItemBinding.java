package app.binding;

import android.view.View;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Binding of item_epg_data: the row root and its title text (built by app.channels.EpgAdapter). */
public final class EpgItemBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final AppCompatTextView titleText;

    public EpgItemBinding(ConstraintLayout rootView, AppCompatTextView titleText) {
        this.rootView = rootView;
        this.titleText = titleText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
