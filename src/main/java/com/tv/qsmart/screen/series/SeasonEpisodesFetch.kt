package com.tv.qsmart.screen.series

import android.content.Context
import com.tv.qsmart.model.PlayList
import h9.n_2
import h9.t_2

class SeasonEpisodesFetch(
    private val url: String,
    private val repository: PortalSeriesRepository,
    private val context: Context,
    private val playList: PlayList,
    private val sessionId: String,
) {
    /**
     * Returns the body unparsed. A missing body gives an empty string, which callers must handle.
     */
    suspend fun fetch(): String {
        val httpRequest = t_2.a_2().apply {
            f(url)
            c = n_2.b_2.c(repository.buildHeaders(context)).d()
            b()
        }.a()
        repository.portalClient.a(httpRequest).f().use { response ->
            return response.o?.g() ?: ""
        }
    }
}
