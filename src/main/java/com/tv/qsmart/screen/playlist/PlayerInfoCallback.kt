package com.tv.qsmart.screen.playlist

import com.tv.qsmart.model.PlayerInfo
import com.tv.qsmart.network.ResponseCallback
import com.tv.qsmart.network.ResponseState

/**
 * Posts a player_api.php account answer (or its failure) into the picker's playerInfoState.
 */
class PlayerInfoCallback(private val viewModel: PlayListViewModel) : ResponseCallback<PlayerInfo> {
    override fun onSuccess(response: PlayerInfo) {
        viewModel.playerInfoState.postValue(ResponseState.Success(response))
    }

    override fun onError(e: Throwable) {
        viewModel.playerInfoState.postValue(ResponseState.Error(e))
    }
}
