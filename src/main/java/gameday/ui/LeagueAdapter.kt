/*
 * Shows game-day leagues as selectable cards in a diffing list adapter. Each card's banner
 * gradient is derived from the league tint. Its crest comes from a bundled drawable that matches
 * the league, else from a remote logo, else from the sport icon. Selection is kept in the adapter,
 * not in the items: setSelectedSport records it and re-binds the affected rows, and
 * onBindViewHolder reads it to highlight the chosen card and dim the others.
 */
package gameday.ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.TouchFeedback
import app.ui.live.CuratedLeague
import ui.action.FontUtils
import com.bumptech.glide.Glide
import com.tv.qsmart.R
import com.tv.qsmart.screen.gameday.GameDayViewModel
import helpers.UiHelpers
import app.epg.ItemClickListener
import com.tv.qsmart.databinding.ItemGameDayLeagueBinding

class LeagueAdapter(
    val onLeagueClick: (CuratedLeague) -> Unit,
) : ListAdapter<GameDayViewModel.PopularLeague, LeagueAdapter.LeagueViewHolder>(DIFF_CALLBACK) {

    /**
     * Held apart from the submitted list, so changing it triggers no diff; only setSelectedSport
     * writes it.
     */
    var selectedSport: CuratedLeague? = null
        private set

    fun setSelectedSport(sport: CuratedLeague?) {
        val previousSelected = selectedSport
        selectedSport = sport
        // Only the rows for the old and new selection are re-bound; choosing the league already
        // selected re-binds that one row once.
        currentList.forEachIndexed { index, item ->
            if (item.league == previousSelected || item.league == sport) {
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeagueViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_game_day_league, parent, false)
        // Every child of the item layout is required; a missing one is reported by its resource name.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // These lookups only check that the layout has each child; the holder reads the views
        // through the generated binding.
        val banner = UiHelpers.findChildViewById(R.id.banner, view) as FrameLayout? ?: missing(R.id.banner)
        val count = UiHelpers.findChildViewById(R.id.count, view) as TextView? ?: missing(R.id.count)
        val crest = UiHelpers.findChildViewById(R.id.crest, view) as ImageView? ?: missing(R.id.crest)
        val name = UiHelpers.findChildViewById(R.id.name, view) as TextView? ?: missing(R.id.name)
        val plate = UiHelpers.findChildViewById(R.id.plate, view) as FrameLayout? ?: missing(R.id.plate)
        val ring = UiHelpers.findChildViewById(R.id.ring, view) ?: missing(R.id.ring)
        val root = view as LinearLayout
        val binding = ItemGameDayLeagueBinding.bind(root)
        TouchFeedback.attach(root, scale = 1.06f, liftDp = 6f)
        root.isFocusableInTouchMode = false
        return LeagueViewHolder(binding)
    }

    override fun onBindViewHolder(holder: LeagueViewHolder, position: Int) {
        val item = getItem(position)
        val league = item.league
        val tint = league.tint
        val b = holder.binding
        val banner = b.banner as FrameLayout
        // Mutating first gives this row its own drawable state, so recoloring it does not leak
        // into other views that share the same background.
        val bannerBg = banner.background.mutate()
        if (bannerBg is GradientDrawable) {
            // The gradient runs from the tint to the same hue at 35% brightness, e.g. tint (200,
            // 100, 50) gives (70, 35, 17), since each product is truncated.
            val darker = Color.rgb(
                (Color.red(tint) * 0.35f).toInt(),
                (Color.green(tint) * 0.35f).toInt(),
                (Color.blue(tint) * 0.35f).toInt(),
            )
            bannerBg.colors = intArrayOf(tint, darker)
        }
        val name = b.name as TextView
        name.text = league.name
        val count = b.count as TextView
        count.text = item.count.toString()

        val isSelected = league == selectedSport
        val root = b.root as LinearLayout
        root.isSelected = isSelected
        // With no selection every name is fully opaque; once one league is chosen, the others drop
        // to 0.6.
        name.alpha = if (isSelected || selectedSport == null) 1f else 0.6f
        name.typeface = FontUtils.getFont(root.context, if (isSelected) R.font.robotomedium else R.font.robotolight)

        // Prefer the bundled crest named gd_logo_<sport>_<leagueId>; otherwise use the
        // logo URL, or the tinted sport icon when there is no logo.
        val crest = b.crest as ImageView
        val ctx = crest.context
        val sport = league.sport
        // Hyphens in the sport path become underscores to form a valid resource name, e.g. path
        // "a-b" with league id 39 looks up gd_logo_a_b_39; getIdentifier returns 0 when no such
        // drawable exists.
        val catalogName = "gd_logo_${sport.path.replace('-', '_')}_${league.leagueId}"
        val crestRes = ctx.resources.getIdentifier(catalogName, "drawable", ctx.packageName)
        val plate = b.plate as FrameLayout

        if (crestRes != 0) {
            plate.setBackgroundResource(R.drawable.bg_gameday_badge_light)
            crest.imageTintList = null
            crest.setImageResource(crestRes)
        } else {
            val logo = item.logo
            if (logo.isNullOrBlank()) {
                // The icon fallback drops the badge plate and tints the icon white, while both
                // logo branches restore the plate and clear the tint, because recycled rows may
                // carry either state.
                plate.background = null
                crest.setImageResource(sport.icon)
                crest.imageTintList = ColorStateList.valueOf(Color.WHITE)
            } else {
                plate.setBackgroundResource(R.drawable.bg_gameday_badge_light)
                crest.imageTintList = null
                Glide.with(crest.context).load(logo)
                    .placeholder(sport.icon)
                    .error(sport.icon)
                    .into(crest)
            }
        }

        root.setOnClickListener(ItemClickListener(this, 1, item))
    }

    class LeagueViewHolder(val binding: ItemGameDayLeagueBinding) :
        RecyclerView.ViewHolder(binding.root as LinearLayout)

    class LeagueDiffCallback : DiffUtil.ItemCallback<GameDayViewModel.PopularLeague>() {
        override fun areItemsTheSame(oldItem: GameDayViewModel.PopularLeague, newItem: GameDayViewModel.PopularLeague): Boolean {
            // Rows match by league alone, so a count or logo change on the same league animates as
            // an update rather than a remove and insert.
            return oldItem.league == newItem.league
        }

        override fun areContentsTheSame(oldItem: GameDayViewModel.PopularLeague, newItem: GameDayViewModel.PopularLeague): Boolean {
            return oldItem == newItem
        }
    }

    companion object {
        private val DIFF_CALLBACK = LeagueDiffCallback()
    }
}
