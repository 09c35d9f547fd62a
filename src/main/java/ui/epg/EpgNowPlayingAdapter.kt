/*
 * Binds EpgData programme entries to rows showing a title, description, start time and a live or
 * archive icon. The row at selectedPosition is highlighted only while focused is false. After 600
 * ms the holder's blinkTask reveals its hidden description. Binding and recycling cancel any
 * pending reveal, so a row never carries a stale task. After changing selectedPosition or focused,
 * the affected rows must be rebound for the styling to follow.
 */
package ui.epg

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemBinding
import android.transition.AutoTransition
import android.transition.TransitionManager
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.util.ApiEndpoint
import androidx.core.content.ContextCompat
import util.ViewLookup

class EpgNowPlayingAdapter(
    val items: ArrayList<EpgData>,
    val shortStartTime: Boolean
) : RecyclerView.Adapter<EpgNowPlayingAdapter.NowPlayingViewHolder>() {

    /**
     * Index of the highlighted row. It is compared in onBindViewHolder and again when blinkTask
     * runs.
     */
    var selectedPosition: Int = 0
    /**
     * While true, no row gets the highlight styling.
     */
    var focused = true

    /**
     * Looks up each required child in turn, so the exception names the first one that is absent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NowPlayingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_now_playing, parent, false)
        // Tracks the id reported if a required child view is missing
        var missingId = R.id.descriptionTxt
        val descriptionTxt = ViewLookup.findChildViewById(R.id.descriptionTxt, view) as AppCompatTextView?
        if (descriptionTxt != null) {
            missingId = R.id.icon
            val icon = ViewLookup.findChildViewById(R.id.icon, view) as AppCompatImageView?
            if (icon != null) {
                missingId = R.id.icon_live
                val iconLive = ViewLookup.findChildViewById(R.id.icon_live, view) as AppCompatImageView?
                if (iconLive != null) {
                    val layout = view as ConstraintLayout
                    missingId = R.id.text_title
                    val textTitle = ViewLookup.findChildViewById(R.id.text_title, view) as AppCompatTextView?
                    if (textTitle != null) {
                        missingId = R.id.time
                        val time = ViewLookup.findChildViewById(R.id.time, view) as AppCompatTextView?
                        if (time != null) {
                            return NowPlayingViewHolder(ItemBinding(layout, descriptionTxt, icon, iconLive, textTitle, time))
                        }
                    }
                }
            }
        }
        // If the title is present but time is absent, missingId names time here.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: NowPlayingViewHolder, position: Int) {
        val item = items[position]
        val binding = holder.binding

        // Cancels a reveal posted for this holder's previous binding before deciding whether to
        // post a new one.
        holder.binding.root.removeCallbacks(holder.blinkTask)

        if (!focused && position == selectedPosition) {
            binding.root.background = ContextCompat.getDrawable(binding.root.context, R.drawable.round_corner_selector)
            binding.textTitle.setTextColor(ContextCompat.getColor(binding.textTitle.context, R.color.blue))
            binding.time.setTextColor(ContextCompat.getColor(binding.time.context, R.color.blue))
            binding.descriptionTxt.setTextColor(ContextCompat.getColor(binding.descriptionTxt.context, android.R.color.black))
            binding.icon.setImageResource(R.drawable.autoplayblack)
            binding.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.icon.context, R.color.black))
            // A description that is already visible is not posted again.
            if (binding.descriptionTxt.visibility != View.VISIBLE) {
                holder.binding.root.postDelayed(holder.blinkTask, 600)
            }
        } else {
            binding.root.setBackgroundColor(binding.root.context.resources.getColor(android.R.color.transparent))
            binding.textTitle.setTextColor(ContextCompat.getColor(binding.textTitle.context, android.R.color.white))
            binding.time.setTextColor(ContextCompat.getColor(binding.time.context, android.R.color.white))
            binding.descriptionTxt.setTextColor(ContextCompat.getColor(binding.descriptionTxt.context, android.R.color.white))
            // Unselected rows always hide the description, so a recycled row does not keep one
            // revealed by blinkTask.
            binding.descriptionTxt.visibility = View.GONE
            binding.icon.setImageResource(R.drawable.autoplay)
            binding.icon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(binding.icon.context, R.color.white))
        }

        // Titles and descriptions fall back to the raw text when decoding throws.
        binding.textTitle.text = try {
            ApiEndpoint.decodeBase64(item.title)
        } catch (e: Exception) {
            item.title
        }

        binding.descriptionTxt.text = try {
            ApiEndpoint.decodeBase64(item.description)
        } catch (e: Exception) {
            item.description
        }

        // Takes the part after the first T, or else after the first space, and keeps hours and
        // minutes. A start whose time part is 14:30:00 shows 14:30. A null start, or one without a
        // colon, shows 00:00.
        binding.time.text = if (shortStartTime) {
            val start = item.start ?: ""
            val timePart = start.trim().let {
                when {
                    it.contains("T") -> it.substringAfter("T")
                    it.contains(" ") -> it.substringAfter(" ")
                    else -> it
                }
            }
            val timeSplit = timePart.trim().split(":")
            if (timeSplit.size >= 2)
                timeSplit[0].trim() + ":" + timeSplit[1].trim()
            else
                "00:00"
        } else {
            // Takes the piece after the first space and drops its last colon segment, so 14:30:00
            // becomes 14:30. A piece with no colon is kept whole. A null start, or one with no
            // space, gives 00:00.
            item.start?.split(" ")?.getOrNull(1)?.let { it.substringBeforeLast(":", it) } ?: "00:00"
        }

        // now_playing takes precedence, so an entry that is live and has an archive shows only the
        // live icon.
        if (item.now_playing == 1) {
            binding.iconLive.visibility = View.VISIBLE
            binding.icon.visibility = View.GONE
        } else if (item.has_archive == 1) {
            binding.iconLive.visibility = View.GONE
            binding.icon.visibility = View.VISIBLE
        } else {
            binding.iconLive.visibility = View.GONE
            binding.icon.visibility = View.GONE
        }
    }

    /**
     * Stops a pending reveal from running on a view that is about to be reused.
     */
    override fun onViewRecycled(holder: NowPlayingViewHolder) {
        super.onViewRecycled(holder)
        holder.binding.root.removeCallbacks(holder.blinkTask)
    }


    override fun getItemCount(): Int = items.size

    inner class NowPlayingViewHolder(val binding: ItemBinding) : RecyclerView.ViewHolder(binding.root) {
        // Reveals the selected row's description (app.ui.tasks.DispatchTask kind 6, which stays
        // out of the build). The position is compared when the task runs, not when it was posted.
        val blinkTask = Runnable {
            if (bindingAdapterPosition == selectedPosition) {
                // Animates the layout change over 250 ms as the description appears.
                TransitionManager.beginDelayedTransition(binding.root, AutoTransition().setDuration(250))
                binding.descriptionTxt.visibility = View.VISIBLE
            }
        }
    }
}
