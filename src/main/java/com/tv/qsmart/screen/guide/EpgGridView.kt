package com.tv.qsmart.screen.guide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextUtils
import android.text.TextPaint
import android.util.AttributeSet
import android.util.LruCache
import android.view.View
import app.guide.ui.GridLogoTarget
import app.guide.ui.GuideEvent
import com.bumptech.glide.Glide
import com.tv.qsmart.model.LiveStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The TV guide grid: one row per channel (number, logo, name) and, to its right, the channel's
 * programmes laid out on a time axis that starts at originTs (epoch seconds) and spans spanDays
 * days. GuideTv sets the data fields and calls applyScrollTargets and invalidate.
 */
class EpgGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    var channels: List<LiveStream> = emptyList()
    var epgByChannel: Map<String, List<GuideEvent>> = emptyMap()
    var favoriteIds: Set<String> = emptySet()
    var playingChannelId: String? = null
    /** "channels" when the grid holds the focus; selection is drawn only then. */
    var section: String = "cat"
    var selectedRow = 0
    var selectedProgIndex = 0
    var nowTs = 0L
    var originTs = 0L
    var loadingIds: Set<String> = emptySet()
    var spanDays = 3

    /** Channel logos by URL, filled by GridLogoTarget. */
    val bitmapCache = LruCache<String, Bitmap>(64)
    val loadingUrls = HashSet<String>()
    val failedUrls = HashSet<String>()

    private val density = resources.displayMetrics.density
    private val rowHeight = 56 * density
    private val headerHeight = 32 * density
    private val channelColumnWidth = 220 * density
    /** Pixels per minute on the time axis. */
    private val pxPerMinute = 5 * density

    /** First visible row and first visible second of the time axis. */
    private var firstRow = 0
    private var viewStartTs = 0L

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val rect = RectF()
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 15 * density
    }
    private val mutedPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFAEB4BD.toInt()
        textSize = 13 * density
    }
    private val nowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFFF3B30.toInt()
        strokeWidth = 2 * density
    }

    fun isAiring(event: GuideEvent): Boolean = nowTs >= event.start && nowTs < event.stop

    /** Index of the programme airing now on [stream], or 0 when none is known. */
    fun findCurrentProgIndex(stream: LiveStream?): Int {
        val events = stream?.let { epgByChannel[it.stream_id] } ?: return 0
        val index = events.indexOfFirst { isAiring(it) }
        return if (index >= 0) index else 0
    }

    fun getSelectedProg(): GuideEvent? {
        val stream = channels.getOrNull(selectedRow) ?: return null
        return epgByChannel[stream.stream_id]?.getOrNull(selectedProgIndex)
    }

    /**
     * Moves the visible window so the selected row and the selected programme are on screen.
     * With scrollToChannel the selected row is centred; otherwise the window moves only as far as
     * needed.
     */
    fun applyScrollTargets(scrollToChannel: Boolean) {
        val visibleRows = visibleRowCount()
        if (channels.isEmpty()) {
            firstRow = 0
        } else if (scrollToChannel) {
            firstRow = (selectedRow - visibleRows / 2).coerceAtLeast(0)
        } else if (selectedRow < firstRow) {
            firstRow = selectedRow
        } else if (selectedRow >= firstRow + visibleRows) {
            firstRow = selectedRow - visibleRows + 1
        }
        firstRow = firstRow.coerceIn(0, (channels.size - 1).coerceAtLeast(0))

        val visibleSeconds = visibleSeconds()
        val prog = getSelectedProg()
        // Half an hour before now when nothing is selected; otherwise the selected programme's
        // start, clamped to the window, unless it already shows.
        val target = prog?.start?.coerceAtLeast(originTs) ?: (nowTs - 1800)
        if (viewStartTs == 0L || target < viewStartTs || target >= viewStartTs + visibleSeconds || prog == null) {
            viewStartTs = if (prog != null && prog.start <= nowTs && prog.stop > nowTs) nowTs - 1800 else target
        }
        val maxStart = originTs + spanDays * 86400L - visibleSeconds
        viewStartTs = viewStartTs.coerceIn(originTs, maxStart.coerceAtLeast(originTs))
        // Half-hour steps keep the header labels steady.
        viewStartTs -= (viewStartTs - originTs) % 1800
    }

    private fun visibleRowCount(): Int =
        ((height - headerHeight) / rowHeight).toInt().coerceAtLeast(1)

    private fun visibleSeconds(): Long =
        (((width - channelColumnWidth) / pxPerMinute) * 60).toLong().coerceAtLeast(1800)

    private fun xForTs(ts: Long): Float = channelColumnWidth + (ts - viewStartTs) / 60f * pxPerMinute

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (viewStartTs == 0L) applyScrollTargets(false)
        val gridFocused = section == "channels"

        // Time header, one label per half hour.
        var labelTs = viewStartTs
        val endTs = viewStartTs + visibleSeconds()
        while (labelTs <= endTs) {
            val x = xForTs(labelTs)
            canvas.drawText(timeFormat.format(Date(labelTs * 1000)), x + 4 * density, headerHeight - 10 * density, mutedPaint)
            labelTs += 1800
        }

        val lastRow = (firstRow + visibleRowCount()).coerceAtMost(channels.size)
        for (row in firstRow until lastRow) {
            val stream = channels[row]
            val top = headerHeight + (row - firstRow) * rowHeight
            val bottom = top + rowHeight - 2 * density
            val rowSelected = row == selectedRow

            // Channel column
            rect.set(0f, top, channelColumnWidth - 4 * density, bottom)
            fillPaint.color = when {
                rowSelected && gridFocused -> 0xFF2E3440.toInt()
                stream.stream_id == playingChannelId -> 0xFF232A33.toInt()
                else -> 0xFF171B21.toInt()
            }
            canvas.drawRoundRect(rect, 6 * density, 6 * density, fillPaint)
            canvas.drawText("${row + 1}", 8 * density, top + rowHeight / 2 + 5 * density, mutedPaint)
            drawLogo(canvas, stream.stream_icon, 40 * density, top + 8 * density, rowHeight - 18 * density)
            val nameX = 40 * density + rowHeight
            val star = if (favoriteIds.contains(stream.stream_id)) "\u2605 " else ""
            val name = TextUtils.ellipsize(star + (stream.name ?: ""), textPaint, channelColumnWidth - nameX - 8 * density, TextUtils.TruncateAt.END)
            canvas.drawText(name, 0, name.length, nameX, top + rowHeight / 2 + 5 * density, textPaint)

            // Programmes
            val events = epgByChannel[stream.stream_id]
            if (events == null) {
                val label = if (loadingIds.contains(stream.stream_id)) "\u2026" else ""
                canvas.drawText(label, channelColumnWidth + 8 * density, top + rowHeight / 2 + 5 * density, mutedPaint)
                continue
            }
            events.forEachIndexed { index, event ->
                if (event.stop <= viewStartTs || event.start >= endTs) return@forEachIndexed
                val left = xForTs(event.start).coerceAtLeast(channelColumnWidth)
                val right = xForTs(event.stop).coerceAtMost(width.toFloat())
                if (right - left < 2) return@forEachIndexed
                rect.set(left + 1 * density, top, right - 1 * density, bottom)
                fillPaint.color = when {
                    rowSelected && gridFocused && index == selectedProgIndex -> 0xFFE8EAED.toInt()
                    isAiring(event) -> 0xFF2B3A4F.toInt()
                    event.placeholder -> 0xFF14171C.toInt()
                    else -> 0xFF1E232B.toInt()
                }
                canvas.drawRoundRect(rect, 4 * density, 4 * density, fillPaint)
                val paint = if (rowSelected && gridFocused && index == selectedProgIndex) {
                    TextPaint(textPaint).apply { color = 0xFF10141A.toInt() }
                } else textPaint
                val title = TextUtils.ellipsize(event.title, paint, rect.width() - 12 * density, TextUtils.TruncateAt.END)
                canvas.drawText(title, 0, title.length, rect.left + 6 * density, top + rowHeight / 2 + 5 * density, paint)
            }
        }

        // Now line
        if (nowTs in viewStartTs until endTs) {
            val x = xForTs(nowTs)
            canvas.drawLine(x, 0f, x, height.toFloat(), nowPaint)
        }
    }

    private fun drawLogo(canvas: Canvas, url: String?, left: Float, top: Float, size: Float) {
        if (url.isNullOrEmpty() || failedUrls.contains(url)) return
        val bitmap = bitmapCache.get(url)
        if (bitmap != null) {
            rect.set(left, top, left + size, top + size)
            canvas.drawBitmap(bitmap, null, rect, null)
        } else if (loadingUrls.add(url)) {
            Glide.with(this).asBitmap().load(url).into(GridLogoTarget(this, url))
        }
    }
}
