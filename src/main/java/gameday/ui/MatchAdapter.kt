/*
 * Renders game-day matches as cards in a diffing list adapter. Each card is colored from its
 * sport's accent. It shows the kickoff time, a live badge, team names and crests, a middle label
 * that holds a score, a status code or a vs string, and a league and country line. Crest loading
 * goes through the companion's loadCrest, which falls back to the sport icon when a logo is
 * missing.
 */
package gameday.ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.MatchItemBinding
import app.ui.TouchFeedback
import app.ui.live.MatchEvent
import colors.ContextColors
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import helpers.UiHelpers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MatchAdapter : ListAdapter<MatchEvent, MatchAdapter.MatchViewHolder>(DIFF_CALLBACK) {

    /**
     * Formats in the default locale and the device time zone; one instance serves every bind of
     * this adapter.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_game_day_match, parent, false)
        // Every child of the item layout is required; a missing one is reported by its resource name.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // The card and clock icon are looked up only to confirm they exist; the hand-built binding
        // does not keep them.
        val accent = UiHelpers.findChildViewById(R.id.accent, view) ?: missing(R.id.accent)
        UiHelpers.findChildViewById(R.id.card, view) as LinearLayout? ?: missing(R.id.card)
        UiHelpers.findChildViewById(R.id.ic_clock, view) as ImageView? ?: missing(R.id.ic_clock)
        val ivAway = UiHelpers.findChildViewById(R.id.iv_away, view) as ImageView? ?: missing(R.id.iv_away)
        val ivHome = UiHelpers.findChildViewById(R.id.iv_home, view) as ImageView? ?: missing(R.id.iv_home)
        val root = view as FrameLayout
        val tvAway = UiHelpers.findChildViewById(R.id.tv_away, view) as TextView? ?: missing(R.id.tv_away)
        val tvHome = UiHelpers.findChildViewById(R.id.tv_home, view) as TextView? ?: missing(R.id.tv_home)
        val tvLeague = UiHelpers.findChildViewById(R.id.tv_league, view) as TextView? ?: missing(R.id.tv_league)
        val tvLive = UiHelpers.findChildViewById(R.id.tv_live, view) as TextView? ?: missing(R.id.tv_live)
        val tvSport = UiHelpers.findChildViewById(R.id.tv_sport, view) as TextView? ?: missing(R.id.tv_sport)
        val tvTime = UiHelpers.findChildViewById(R.id.tv_time, view) as TextView? ?: missing(R.id.tv_time)
        val tvVs = UiHelpers.findChildViewById(R.id.tv_vs, view) as TextView? ?: missing(R.id.tv_vs)
        val binding = MatchItemBinding(
            accent, ivAway, ivHome, root, tvAway, tvHome,
            tvLeague, tvLive, tvSport, tvTime, tvVs,
        )
        TouchFeedback.attach(binding.root, scale = 1.04f, liftDp = 8f)
        binding.root.isFocusableInTouchMode = false
        return MatchViewHolder(binding)
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        val f = getItem(position)
        val b = holder.binding
        val ctx = b.root.context
        val accent = f.sport.accent

        (b.accent.background.mutate() as? GradientDrawable)?.setColor(accent)

        val sportInfo = f.sport
        b.tvSport.text = ctx.getString(sportInfo.label)
        b.tvSport.setTextColor(accent)
        (b.tvSport.background.mutate() as? GradientDrawable)?.setColor((accent and 0x00FFFFFF) or 0x33000000)

        b.tvTime.text = when {
            // The start is stored in seconds and Date takes milliseconds; a zero or negative start
            // counts as unknown and shows a placeholder.
            f.startEpochSec > 0 -> timeFormat.format(Date(f.startEpochSec * 1000))
            else -> "--:--"
        }

        b.tvLive.visibility = if (f.isLive()) View.VISIBLE else View.GONE

        // Live matches show the time in the sport accent; all others use the muted text color.
        val timeColor = if (f.isLive()) accent else ContextColors.mutedTextColor(ctx)

        b.tvTime.setTextColor(timeColor)

        b.tvHome.text = f.homeName
        b.tvAway.text = f.awayName

        loadCrest(b.ivHome, f.homeLogo, sportInfo.icon)
        loadCrest(b.ivAway, f.awayLogo, sportInfo.icon)

        val homeScore = f.homeScore
        val awayScore = f.awayScore
        b.tvVs.apply {
            when {
                // A score shows only when both sides have one and the match is live or finished,
                // e.g. "2 – 1". A finished match without scores falls through to the status
                // branch.
                homeScore != null && awayScore != null &&
                    (f.isLive() || f.isFinished()) -> {
                    text = "$homeScore \u2013 $awayScore"
                    setTextColor(Color.WHITE)
                }

                // Postponed or cancelled matches, and finished ones without scores, show the raw
                // short status, or the vs string when that status is blank.
                f.isFinished() || f.statusShort.contains("PST") || f.statusShort.contains("CANC") -> {
                    text = f.statusShort.ifBlank { ctx.getString(R.string.gd_vs) }
                    setTextColor(ContextColors.mutedTextColor(ctx))
                }

                else -> {
                    text = ctx.getString(R.string.gd_vs)
                    setTextColor(ContextColors.mutedTextColor(ctx))
                }
            }
        }

        // A blank league or a null country is dropped before joining, e.g. "L" and "C" give "L ·
        // C", and with both absent the line is empty.
        b.tvLeague.text = listOfNotNull(
            f.league.takeIf { it.isNotBlank() },
            f.country,
        ).joinToString(" \u00b7 ")
    }

    class MatchViewHolder(val binding: MatchItemBinding) : RecyclerView.ViewHolder(binding.root)

    class MatchDiffCallback : DiffUtil.ItemCallback<MatchEvent>() {
        /**
         * Match ids are compared together with the sport, so equal ids from different sports stay
         * distinct rows.
         */
        override fun areItemsTheSame(oldItem: MatchEvent, newItem: MatchEvent) =
            oldItem.sport == newItem.sport && oldItem.matchId == newItem.matchId
        override fun areContentsTheSame(oldItem: MatchEvent, newItem: MatchEvent) = oldItem == newItem
    }

    companion object {
        private val DIFF_CALLBACK = MatchDiffCallback()

        @JvmStatic
        fun loadCrest(view: ImageView, url: String?, fallbackRes: Int) {
            if (url.isNullOrBlank()) {
                // Clearing cancels any pending load on a recycled view, which could otherwise
                // finish later and replace the fallback icon.
                Glide.with(view.context).clear(view)
                view.setImageResource(fallbackRes)
                // The fallback is dimmed to 35%; the other branch resets alpha to 1 because views
                // are reused across rows.
                view.alpha = 0.35f
            } else {
                view.alpha = 1f
                Glide.with(view.context)
                    .load(url)
                    .placeholder(fallbackRes)
                    .error(fallbackRes)
                    .into(view)
            }
        }
    }
}
