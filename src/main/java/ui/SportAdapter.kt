package ui

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.TouchFeedback
import com.tv.qsmart.databinding.ItemGameDaySportBinding
import com.tv.qsmart.screen.gameday.Sport
import gameday.ui.ItemClickListener

/**
 * The Game Day sport chips, one per Sport. select(null) shows no chip as selected (all sports).
 */
class SportAdapter(val onSportSelected: (Sport) -> Unit) : RecyclerView.Adapter<SportAdapter.SportViewHolder>() {

    val items: List<Sport> = Sport.values().toList()

    var selected: Sport? = null
        private set

    fun select(sport: Sport?) {
        val previous = selected
        selected = sport
        previous?.let { notifyItemChanged(items.indexOf(it)) }
        sport?.let { notifyItemChanged(items.indexOf(it)) }
    }

    class SportViewHolder(val binding: ItemGameDaySportBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SportViewHolder {
        val binding = ItemGameDaySportBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        TouchFeedback.attach(binding.root, scale = 1.06f, liftDp = 4f)
        return SportViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SportViewHolder, position: Int) {
        val sport = items[position]
        val isSelected = sport == selected
        holder.binding.root.isSelected = isSelected
        holder.binding.ivSportIcon.setImageResource(sport.icon)
        holder.binding.ivSportIcon.imageTintList = ColorStateList.valueOf(if (isSelected) sport.accent else Color.WHITE)
        holder.binding.tvSportName.setText(sport.label)
        holder.binding.tvSportName.setTextColor(if (isSelected) sport.accent else Color.WHITE)
        holder.binding.root.setOnClickListener(ItemClickListener(this, 0, sport))
    }
}
