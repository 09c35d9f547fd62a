package com.tv.qsmart.screen.epgplayer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.EpgPlayerBinding
import app.di.HiltEpgPlayerActivityBase
import app.epg.EpgAdapter
import app.epg.EpgPlayTimer
import app.player.PlayerHelper
import app.session.SessionPlayList
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.model.LiveStream
import com.tv.qsmart.model.PlayList
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Catch-up player for one channel's past programmes: plays the programme it was opened with
 * (extras "stream" and "epg"), lists the channel's EPG beside it, and when a programme ends offers
 * the next one with a 10 s countdown (EpgPlayTimer).
 */
@AndroidEntryPoint
class EpgPlayerActivity : HiltEpgPlayerActivityBase() {

    @Inject
    lateinit var sessionStore: SessionPlayList

    lateinit var binding: EpgPlayerBinding
    val viewModel: EpgPlayerViewModel by viewModels()
    lateinit var epgAdapter: EpgAdapter

    var currentStream: LiveStream? = null
    var currentEpg: EpgData? = null
    private var playList: PlayList? = null
    private var player: ExoPlayer? = null
    private var videoUrl: String? = null
    private var nextTimer: EpgPlayTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EpgPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        playList = sessionStore.currentPlayList
        currentStream = intent.getSerializableExtra(EXTRA_STREAM) as? LiveStream
        val startEpg = intent.getSerializableExtra(EXTRA_EPG) as? EpgData

        epgAdapter = EpgAdapter { epg -> currentStream?.let { playEpg(epg, it, true) } }
        binding.rvEpgList.layoutManager = LinearLayoutManager(this)
        binding.rvEpgList.adapter = epgAdapter

        viewModel.epgListings.observe(this) { list ->
            // Only programmes that are over can be replayed.
            val now = System.currentTimeMillis() / 1000
            epgAdapter.submitList(list.filter { (it.stop_timestamp?.toLongOrNull() ?: Long.MAX_VALUE) <= now })
        }
        viewModel.archiveUrl.observe(this) { url ->
            if (url.isNullOrEmpty()) {
                Toast.makeText(this, "This programme is not available", Toast.LENGTH_SHORT).show()
            } else {
                play(url)
            }
        }

        binding.btnPlay.setOnClickListener { togglePlay() }
        binding.btnRewind.setOnClickListener { player?.let { it.seekTo((it.currentPosition - SEEK_MS).coerceAtLeast(0)) } }
        binding.btnForward.setOnClickListener { player?.let { it.seekTo(it.currentPosition + SEEK_MS) } }
        binding.btnPlayExternal.setOnClickListener { openExternalPlayer() }
        binding.btnPlayNext.setOnClickListener { nextTimer?.let { it.cancel(); it.onFinish() } }
        binding.btnCancelNext.setOnClickListener {
            nextTimer?.cancel()
            binding.layNextEvent.visibility = View.GONE
        }

        val stream = currentStream
        val list = playList
        if (stream == null || list == null) {
            finish()
            return
        }
        Glide.with(binding.icon).load(stream.stream_icon).error(R.drawable.logo).into(binding.icon)
        viewModel.fetchEpgList(stream, list, isPortal(list))
        startEpg?.let { playEpg(it, stream, true) }
    }

    /** Plays a past programme of [stream]; [scroll] moves the list to it. */
    fun playEpg(epgData: EpgData, stream: LiveStream, scroll: Boolean) {
        val list = playList ?: return
        currentEpg = epgData
        epgAdapter.selectedId = epgData.id
        epgAdapter.notifyDataSetChanged()
        if (scroll) {
            val index = epgAdapter.currentList.indexOf(epgData)
            if (index != -1) binding.rvEpgList.scrollToPosition(index)
        }
        binding.tvTitle.text = decode(epgData.title)
        val start = epgData.start_timestamp?.toLongOrNull() ?: 0L
        val stop = epgData.stop_timestamp?.toLongOrNull() ?: 0L
        val timeFormat = SimpleDateFormat("EEE dd MMM HH:mm", Locale.getDefault())
        binding.tvEpgTime.text = if (start > 0) timeFormat.format(Date(start * 1000)) else ""
        binding.tvDuration.text = if (stop > start) "${(stop - start) / 60} min" else ""

        if (isPortal(list)) {
            // The archive link arrives through viewModel.archiveUrl.
            viewModel.getPortalArchiveUrl(list, stream.stream_id, epgData.id.orEmpty())
        } else {
            // Xtream catch-up: /timeshift/{user}/{pass}/{minutes}/{yyyy-MM-dd:HH-mm}/{stream}.ts
            val minutes = ((stop - start) / 60).coerceAtLeast(1)
            val startText = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(Date(start * 1000))
            play("${list.url}/timeshift/${list.userName}/${list.password}/$minutes/$startText/${stream.stream_id}.ts")
        }
    }

    private fun play(url: String) {
        videoUrl = url
        binding.layNextEvent.visibility = View.GONE
        val exo = player ?: PlayerHelper.createExoPlayer(this, null, { state ->
            if (state == "ENDED") runOnUiThread { offerNext() }
        }, { _ ->
            runOnUiThread { Toast.makeText(this, "Playback error", Toast.LENGTH_SHORT).show() }
        }).also {
            it.setVideoSurfaceView(binding.surfaceView)
            it.addListener(object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    binding.tbPlay.isChecked = isPlaying
                }
            })
            player = it
        }
        exo.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        exo.prepare()
        exo.playWhenReady = true
    }

    /**
     * Shows the next programme of the list with the countdown that starts it; nothing when the
     * playing one is not in the list (the portal's list holds today only).
     */
    private fun offerNext() {
        val current = currentEpg ?: return
        val index = epgAdapter.currentList.indexOf(current).takeIf { it != -1 } ?: return
        val next = epgAdapter.currentList.getOrNull(index + 1) ?: return
        binding.tvNextTitle.text = decode(next.title)
        binding.pbNextTimer.max = 100
        binding.layNextEvent.visibility = View.VISIBLE
        nextTimer?.cancel()
        nextTimer = EpgPlayTimer(this, next).also { it.start() }
        binding.btnPlayNext.requestFocus()
    }

    private fun togglePlay() {
        val exo = player ?: return
        exo.playWhenReady = !exo.playWhenReady
    }

    private fun openExternalPlayer() {
        val url = videoUrl ?: return
        try {
            val intent = Intent(Intent.ACTION_VIEW).setDataAndTypeAndNormalize(Uri.parse(url), "video/*")
            val playerPackage = viewModel.externalPlayerUri
            if (playerPackage.isNotEmpty()) intent.setPackage(playerPackage)
            player?.pause()
            startActivity(if (playerPackage.isEmpty()) Intent.createChooser(intent, "Play video...") else intent)
        } catch (e: Exception) {
            Toast.makeText(this, "No video players found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun isPortal(list: PlayList): Boolean {
        val type = list.type ?: ""
        return type.equals("portal", ignoreCase = true) || type.equals("mac", ignoreCase = true) ||
            list.url.contains("/c/", ignoreCase = true) || list.url.endsWith("/c", ignoreCase = true)
    }

    private fun decode(text: String): String = try {
        String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8)
    } catch (e: Exception) {
        text
    }

    override fun onPause() {
        super.onPause()
        player?.pause()
    }

    override fun onDestroy() {
        nextTimer?.cancel()
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_STREAM = "stream"
        const val EXTRA_EPG = "epg"
        private const val SEEK_MS = 30_000L
    }
}
