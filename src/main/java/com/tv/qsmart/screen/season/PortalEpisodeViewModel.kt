/*
 * Declares a Hilt-injected view model taking a NetworkService; its init block builds two
 * MutableLiveData objects without keeping references to them.
 */
package com.tv.qsmart.screen.season

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tv.qsmart.repository.NetworkService

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

@HiltViewModel
class PortalEpisodeViewModel @Inject constructor(service: NetworkService) : ViewModel() {
    init {
        MutableLiveData<Any>()
        MutableLiveData<Any>()
    }
}
