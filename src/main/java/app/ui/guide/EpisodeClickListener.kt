/*
 * A click handler for one episode row: it reads the episode at its stored position and passes both
 * to the adapter's callback.
 */
package app.ui.guide

import android.view.View

class EpisodeClickListener(
    private val adapter: EpisodeAdapter,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listOfEpisodes[position].also { episode ->
            adapter.onEpisodeClick.invoke(episode, position)
        }
    }
}
