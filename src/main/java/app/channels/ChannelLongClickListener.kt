/*
 * Long-pressing calls the owner's optional onItemFocus callback with the bound stream and consumes
 * the event.
 */
package app.channels

import com.tv.qsmart.model.LiveStream

class ChannelLongClickListener(
    private val owner: LiveStreamAdapter2,
    private val stream: LiveStream,
) : android.view.View.OnLongClickListener {
    override fun onLongClick(v: android.view.View?): Boolean {
        owner.onItemFocus?.invoke(stream)
        return true
    }
}
