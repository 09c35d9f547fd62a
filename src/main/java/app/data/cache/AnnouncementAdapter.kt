/*
 * Binds a list of Announcement items to a RecyclerView, each row showing a title, a message and a
 * reformatted update time. onCreateViewHolder inflates the row layout, the inner holder looks up
 * its three text views once, and onBindViewHolder fills them for each position.
 */
package app.data.cache

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tv.qsmart.R
import com.tv.qsmart.model.Announcement
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class AnnouncementAdapter(val announcements: List<Announcement>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_announcement, parent, false)
        return AnnouncementViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as AnnouncementViewHolder
        val announcement = announcements[position]
        holder.titleView.setText(announcement.title)
        holder.messageView.setText(announcement.message)


        // Format the updatedAt date
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
        // The input ends in a literal Z, so this parser is pinned to UTC. The output formatter
        // keeps the device's default zone, so the day shown can differ from the UTC day.
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")
        // A string that does not match the pattern gives null instead of failing the bind, and the
        // row then shows Invalid date.
        val date = try {
            inputFormat.parse(announcement.updatedAt)
        } catch (e: ParseException) {
            null
        }
        val outputFormat = SimpleDateFormat("EEEE MMMM dd", Locale.ENGLISH)
        val formattedDate = if (date != null) outputFormat.format(date) else "Invalid date"
        holder.updatedAtView.setText(formattedDate)
    }

    override fun getItemCount(): Int {
        return announcements.size
    }

    inner class AnnouncementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.textViewTitle)
        val messageView: TextView = itemView.findViewById(R.id.textViewMessage)
        val updatedAtView: TextView = itemView.findViewById(R.id.textViewUpdatedAt)
    }
}
