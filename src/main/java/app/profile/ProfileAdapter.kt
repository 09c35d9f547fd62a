/*
 * Shows PlayList profiles as RecyclerView rows, each with a name, an avatar, a check mark for the
 * entry whose url equals activeUrl, and two action buttons that appear only while the row or its
 * buttons hold focus. Rows are inflated and bound by hand in onCreateViewHolder, which throws if
 * the layout lacks an expected view. Each holder sends card focus to FocusDispatcher and button
 * focus to FocusChangeListener in mode 0, which calls back into setActionsVisible. Button clicks
 * pass the holder's current profile to onSecondaryAction and onTertiaryAction.
 */
package app.profile

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ProfileItemBinding
import app.ui.listeners.FocusDispatcher
import com.tv.qsmart.R
import com.tv.qsmart.model.PlayList

class ProfileAdapter(
    var listOfUser: List<PlayList>,
    val activeUrl: String?,
    val onPrimaryAction: (PlayList) -> Unit,
    val onSecondaryAction: (PlayList) -> Unit,
    val onTertiaryAction: (PlayList) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Avatars are picked by position modulo this list's size of five, so position 7 gets index 2
     * (icon_user2); the icon follows the row position, not the profile.
     */
    val avatarIcons = listOf(
        R.drawable.icon_user,
        R.drawable.icon_user1,
        R.drawable.icon_user2,
        R.drawable.icon_user3,
        R.drawable.icon_user4
    )

    var selected = 0

    /**
     * With stable ids, RecyclerView keys rows by getItemId, so each PlayList id must be distinct
     * within listOfUser, including after the list is replaced.
     */
    init { setHasStableIds(true); }

    inner class ProfileViewHolder(val binding: ProfileItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set on each bind and read only when a button is clicked, so a recycled holder acts on
         * the profile it last showed, and clicks before any bind do nothing.
         */
        var profile: PlayList? = null

        init {
            binding.containerProfile.onFocusChangeListener = FocusDispatcher(this,1,this@ProfileAdapter)

            binding.ivRefresh.onFocusChangeListener = FocusChangeListener(this, 0)
            binding.ivInfo.onFocusChangeListener = FocusChangeListener(this,0)

            binding.ivRefresh.setOnClickListener { profile?.let { it1 -> onSecondaryAction?.invoke(it1) } }
            binding.ivInfo.setOnClickListener { profile?.let { it1 -> onTertiaryAction?.invoke(it1) } }
        }

        /**
         * GONE rather than INVISIBLE, so hidden buttons take no layout space in the row.
         */
        fun setActionsVisible(visible: Boolean) {
            val v = if (visible) View.VISIBLE else View.GONE
            binding.ivRefresh.visibility = v
            binding.ivInfo.visibility = v
        }
    }

    override fun getItemCount(): Int = listOfUser.size
    override fun getItemId(position: Int): Long = listOfUser[position].id.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_profile, parent, false)
        // Bind the item's views; the id of the first missing one is reported
        var missingId = R.id.container_profile
        // Each id is stored before its lookup, so a null result leaves that view's id in
        // missingId; if iv_icon is absent, the lookups stop there and the message names iv_icon.
        val containerProfile = view.findViewById<LinearLayout>(R.id.container_profile)
        if (containerProfile != null) {
            missingId = R.id.iv_active_check
            val ivActiveCheck = view.findViewById<ImageView>(R.id.iv_active_check)
            if (ivActiveCheck != null) {
                missingId = R.id.iv_icon
                val ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
                if (ivIcon != null) {
                    missingId = R.id.iv_info
                    val ivInfo = view.findViewById<ImageView>(R.id.iv_info)
                    if (ivInfo != null) {
                        missingId = R.id.iv_refresh
                        val ivRefresh = view.findViewById<ImageView>(R.id.iv_refresh)
                        if (ivRefresh != null) {
                            missingId = R.id.layout_buttons
                            // layout_buttons is only checked for presence; the binding does not
                            // keep it.
                            if (view.findViewById<LinearLayout>(R.id.layout_buttons) != null) {
                                missingId = R.id.tv_profile_name
                                val tvProfileName = view.findViewById<TextView>(R.id.tv_profile_name)
                                if (tvProfileName != null) {
                                    // The root is cast unchecked, so the item layout's root must
                                    // be a LinearLayout.
                                    val binding = ProfileItemBinding(
                                        view as LinearLayout,
                                        containerProfile,
                                        ivActiveCheck,
                                        ivIcon,
                                        ivInfo,
                                        ivRefresh,
                                        tvProfileName
                                    )
                                    return ProfileViewHolder(binding)
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ProfileViewHolder
        val profile = listOfUser[position]
        holder.profile = profile
        holder.binding.apply {
            tvProfileName.text = profile.nick
            ivIcon.setImageResource(avatarIcons[position % avatarIcons.size])
            // Kotlin's == is null-safe, so a null activeUrl marks only profiles whose url is also
            // null.
            val isActive = profile.url == activeUrl
            if (isActive) {
                ivActiveCheck.visibility = View.VISIBLE
            } else {
                ivActiveCheck.visibility = View.GONE
            }

            // A recycled holder may still hold focus when rebound, so visibility and text color
            // come from live focus. Only a focused card turns the name yellow; if just a button
            // has focus, the color is left unchanged.
            if (containerProfile.hasFocus() || ivRefresh.hasFocus() || ivInfo.hasFocus()) {
                holder.setActionsVisible(true)
                // Highlight text if row is focused
                if (containerProfile.hasFocus()){
                    tvProfileName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.yellow))
                }
            } else {
                holder.setActionsVisible(false)
                tvProfileName.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.light_gray))
            }
        }
    }
}
