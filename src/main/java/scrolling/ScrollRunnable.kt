package scrolling

import com.tv.qsmart.screen.search.PortalSearch

/**
 * Scrolls a portal search grid to position (tab 1 live, 2 series, 3 movies). For the live grid
 * the short EPG is then asked for the channels from that position on.
 */
class ScrollRunnable(
    private val fragment: PortalSearch,
    private val position: Int,
    private val tab: Int
) : Runnable {
    override fun run() {
        val binding = fragment.binding
        when (tab) {
            1 -> {
                binding.gridStreams.scrollToPosition(position)
                val playList = fragment.playList ?: return
                val streams = fragment.liveAdapter.listOfStreams
                if (position < streams.size) {
                    fragment.searchViewModel.fetchPortalShortEpg(streams.drop(position), fragment.requireContext(), playList)
                }
            }
            2 -> binding.gridSeries.scrollToPosition(position)
            else -> binding.gridMovies.scrollToPosition(position)
        }
    }
}
