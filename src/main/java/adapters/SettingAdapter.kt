package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.R
import com.tv.qsmart.databinding.ItemSettingBinding
import com.tv.qsmart.model.SettingDetail

/**
 * The settings tiles. SettingFragment moves selectIndex with the D-pad and calls
 * notifyDataSetChanged; the tile at selectIndex is drawn highlighted.
 */
class SettingAdapter(private val items: List<SettingDetail>) : RecyclerView.Adapter<SettingAdapter.SettingViewHolder>() {

    var selectIndex = 0

    class SettingViewHolder(val binding: ItemSettingBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder =
        SettingViewHolder(ItemSettingBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        val item = items[position]
        val selected = position == selectIndex
        holder.binding.ivSettingIcon.setImageResource(item.icon)
        holder.binding.tvSettingName.text = item.name
        holder.binding.tvSettingName.setTextColor(
            ContextCompat.getColor(holder.itemView.context, if (selected) R.color.yellow else R.color.light_gray)
        )
        holder.binding.root.isSelected = selected
    }
}
