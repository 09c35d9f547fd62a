/*
 * Shows programme guide entries as rows of start time and title. onCreateViewHolder inflates the
 * row layout by hand and builds EpgItemBinding from its root and title view. onBindViewHolder
 * formats each entry's start and title into that single text view.
 */
package app.channels

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.EpgItemBinding
import com.tv.qsmart.R
import com.tv.qsmart.model.EpgData
import com.tv.qsmart.util.ApiEndpoint

class EpgAdapter(private val events: List<EpgData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class EpgViewHolder(val binding: EpgItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_data, parent, false)
        val layout = view as ConstraintLayout
        /**
         * A missing title view fails at creation time with its resource name, not later during
         * binding.
         */
        val titleText = view.findViewById<AppCompatTextView>(R.id.text_title)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.text_title)
            )
        val binding = EpgItemBinding(layout, titleText)
        return EpgViewHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder: EpgViewHolder = holder as EpgViewHolder
        val item = events[position]
        // Time part of "date time", without the trailing ":seconds"
        val startTime = item.start?.split(" ")?.getOrNull(1)?.substringBeforeLast(":") ?: "00:00"
        // The title is passed through ApiEndpoint.decodeBase64, and if that throws, the raw title
        // is shown instead.
        viewHolder.binding.titleText.text = "$startTime : ${try {
            ApiEndpoint.decodeBase64(item.title)
        } catch (e: Exception) {
            item.title
        }}"
    }

    override fun getItemCount(): Int = events.size
}
