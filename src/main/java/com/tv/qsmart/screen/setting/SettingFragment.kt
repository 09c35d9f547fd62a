/*
 * Builds the TV settings screen. It shows the device MAC and an app key returned by a device-info
 * request, and loads the current playlist's live, movie and series categories and their hidden ids
 * into fragment fields. The host activity must pass key events to onKeyDown. onKeyDown moves the
 * adapter's selectIndex by one item sideways or by spanCount items up and down, and on Center or
 * Enter opens the dialog for the selected entry. Dialog results are written back to
 * SettingViewModel properties, or to AppCompatDelegate for the language. Grid navigation runs only
 * while baseViewModel.credits holds 1, which onViewCreated posts.
 */
package com.tv.qsmart.screen.setting

import adapters.SettingAdapter
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.tv.qsmart.R
import com.tv.qsmart.databinding.FragmentSettingBinding
import com.tv.qsmart.db.dao.TvDao
import com.tv.qsmart.model.DeviceInfo
import com.tv.qsmart.model.LiveCategory
import com.tv.qsmart.model.MovieCategory
import com.tv.qsmart.model.PlayList
import com.tv.qsmart.model.SeriesCategory
import com.tv.qsmart.model.SettingDetail
import com.tv.qsmart.network.ResponseState
import com.tv.qsmart.screen.vpn.VpnSwitchActivity
import com.tv.qsmart.util.ApiEndpoint
import com.tv.qsmart.util.DialogHelper
import com.tv.qsmart.viewmodel.BaseViewModel
import dagger.hilt.android.AndroidEntryPoint
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur
import extensions.showToast
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.di.HiltSettingFragmentBase
import app.ui.DialogShowListener
import app.ui.TabClickListener
import app.ui.TabFocusListener
import app.session.SessionPlayList
import settings.DeviceInfoCallback
import settings.LiveCategoriesCallback
import settings.MovieCategoriesCallback
import settings.SeriesCategoriesCallback

@AndroidEntryPoint
class SettingFragment : HiltSettingFragmentBase() {

    companion object {
        /**
         * Fallback index for the language dialog when the current locale code is not in its list;
         * 0 preselects the first entry, "en".
         */
        private const val defaultValue = 0
    }

    /**
     * Assigned in onCreateView; any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentSettingBinding
    /**
     * The key handling treats the list as rows of this many items; if the grid shows a different
     * column count, Up and Down land on the wrong entry.
     */
    private val spanCount = 6

    /**
     * Both view models are activity-scoped, so values cached in them outlive this fragment's view
     * and are shared with other fragments of the same activity.
     */
    internal val settingViewModel: SettingViewModel by activityViewModels()
    private val baseViewModel: BaseViewModel by activityViewModels()


    /**
     * These three lists are filled only by the LiveData observers at the end of onViewCreated and
     * stay null until the first value arrives.
     */
    var movieCategories: List<MovieCategory>? = null
    var seriesCategories: List<SeriesCategory>? = null
    var liveCategories: List<LiveCategory>? = null
    /**
     * Start empty so any reader sees no hidden categories until loadHiddenCategories delivers the
     * stored ids through the observers.
     */
    internal var hiddenLiveCategories: List<String> = emptyList()
    internal var hiddenMovieCategories: List<String> = emptyList()
    internal var hiddenSeriesCategories: List<String> = emptyList()


    @Inject
    lateinit var tvDao: TvDao
    /**
     * Read once in onViewCreated; its playlist is copied into playList below.
     */
    @Inject lateinit var sessionPlayList: SessionPlayList
    /**
     * Stays null when the session has no playlist; Edit Categories then does nothing on Enter.
     */
    var playList: PlayList? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSettingBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Make sure the shared view model is created
        settingViewModel

        val activity = requireActivity()

        activity.application?.let { application ->
            val mac = com.tv.qsmart.util.ApiEndpoint.getBestMacAddress(application)

            // Only the displayed text is uppercased; the raw value returned by getBestMacAddress
            // is what goes into the app key and the request.
            binding.mac.text = mac.uppercase()
            // baseViewModel.macAddress holds the app key cached by the observer below, so a
            // revisit shows the last key before the new reply arrives.
            binding.tvAppKey.text = baseViewModel.macAddress ?: "" // Initialize with a default empty value

            // The app key is computed locally from the MAC and sent with the platform string
            // "Android"; the callback gets the view model, and the reply is watched through
            // settingViewModel.deviceInfo below.
            val appKey = com.tv.qsmart.util.ApiEndpoint.generateAppKey(mac)
            val deviceInfo = DeviceInfo(mac, appKey, "Android")
            settingViewModel.networkService.getDeviceInfo(deviceInfo, DeviceInfoCallback(settingViewModel))
        }

        // Observe deviceInfo to update the appkey once the response is received
        settingViewModel.deviceInfo.observe(viewLifecycleOwner) { response ->
            when (response) {
                is ResponseState.Success -> {
                    // Only a Success state changes the label; loading or error states leave the
                    // earlier text in place.
                    val appKey = response.response.appkey
                    // A non-empty key replaces the label and is cached in
                    // baseViewModel.macAddress; a null or empty key shows "Unknown" and leaves the
                    // cache unchanged.
                    if (!appKey.isNullOrEmpty()) {
                        binding.tvAppKey.text = appKey
                        baseViewModel.macAddress = appKey
                    } else {
                        binding.tvAppKey.text = "Unknown"
                    }
                }
                else -> {}
            }
        }

        binding.tvVersion.text = "Version: 1.1.8"

        binding.lvSetting.apply {
            // The order of these 11 entries fixes the indexes 0..10 used by the when in onKeyDown;
            // inserting or moving one means renumbering those branches. With spanCount 6 they form
            // rows 0–5 and 6–10.
            adapter = SettingAdapter(listOf(
                SettingDetail(getString(R.string.edit_categories_title), R.drawable.icon_hide_live),
                SettingDetail(getString(R.string.setting_live_player), R.drawable.ic_external_player),
                SettingDetail(getString(R.string.setting_vod_player), R.drawable.icon_movie),
                SettingDetail(getString(R.string.setting_stream_format), R.drawable.icon_format),
                SettingDetail(getString(R.string.setting_vod_external), R.drawable.baseline_live_tv),
                SettingDetail(getString(R.string.setting_epg_offset), R.drawable.ic_time),
                SettingDetail(getString(R.string.setting_vpn), R.drawable.baseline_vpn_key_24),
                SettingDetail(getString(R.string.setting_parent_control), R.drawable.icon_parent),
                SettingDetail(getString(R.string.setting_language), R.drawable.icon_language),
                SettingDetail(getString(R.string.setting_epg_days), R.drawable.icon_guide),
                SettingDetail(getString(R.string.setting_app_reset), R.drawable.ic_set_reset),
            ))
            // Each key press calls notifyDataSetChanged; with no item animator the highlight moves
            // at once, with no change animation.
            itemAnimator = null
        }

        // onKeyDown moves through the grid only while credits.value is 1. postValue applies the
        // value later on the main thread, so a key handled before that still sees the old value.
        baseViewModel.credits.postValue(1)

        sessionPlayList.playList.let { playList ->
            this.playList = playList
            // Nothing below runs without a playlist, so the category fields and hidden lists keep
            // their initial values.
            playList?.let {
                // Hidden ids are looked up by playlist id and come back through hiddenLiveIds,
                // hiddenMovieIds and hiddenSeriesIds.
                settingViewModel.loadHiddenCategories(it.id)
                // A playlist counts as portal-style if its type is "portal" or "mac" (any case) or
                // its URL contains "/c/" or "stalker". For example, a type of "m3u" with a URL
                // path ending in /c/ still takes the portal branch.
                if (playList.type.equals("portal", ignoreCase = true) || playList.type.equals("mac", ignoreCase = true) || playList.url.contains("/c/", ignoreCase = true) || playList.url.contains("stalker", ignoreCase = true)) {
                    // The application context is taken on the main thread before launching, so the
                    // IO job never calls requireContext, which could throw after the fragment
                    // detaches.
                    val appContext = requireContext().applicationContext
                    // Launched in the view lifecycle scope, so the job is cancelled when this
                    // fragment's view is destroyed.
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        loadSettingCategories(this@SettingFragment, playList, appContext)
                    }
                } else {
                    // The three requests are independent, and each callback gets the view model.
                    // Their results reach the fields through the liveCategories, movieCategories
                    // and seriesCategories observers below.
                    settingViewModel.networkService.getLiveCategories(ApiEndpoint.liveCategoriesUrl(playList), LiveCategoriesCallback(settingViewModel))
                    settingViewModel.networkService.getMovieCategory(ApiEndpoint.vodCategoriesUrl(playList), MovieCategoriesCallback(settingViewModel))
                    settingViewModel.networkService.getSeriesCategories(ApiEndpoint.seriesCategoriesUrl(playList), SeriesCategoriesCallback(settingViewModel))
                }
            }
        }
        // These observers are registered after the requests are sent. LiveData hands its latest
        // value to a new active observer, so a reply that arrived first, or one cached from an
        // earlier visit, is not lost.
        settingViewModel.liveCategories.observe(viewLifecycleOwner) {
            liveCategories = it
        }
        settingViewModel.movieCategories.observe(viewLifecycleOwner) {
            movieCategories = it
        }
        settingViewModel.seriesCategories.observe(viewLifecycleOwner) {
            seriesCategories = it
        }
        settingViewModel.hiddenLiveIds.observe(viewLifecycleOwner) { hidden ->
            hiddenLiveCategories = hidden
        }
        settingViewModel.hiddenMovieIds.observe(viewLifecycleOwner) { hidden ->
            hiddenMovieCategories = hidden
        }
        settingViewModel.hiddenSeriesIds.observe(viewLifecycleOwner) { hidden ->
            hiddenSeriesCategories = hidden
        }
    }

    /** True when the key is taken here; Back that leaves the screen and other keys go on. */
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Branches that end normally fall through to the final return true, so the key counts as
        // handled even when the selection did not move.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Back: when credits is not 1, one credit is consumed and, if that reports
                // success, one is added back, and the key is reported handled.
                if (baseViewModel.credits.value != 1) {
                    baseViewModel.consumeCredits(1) { success ->
                        if (success) baseViewModel.addCredits(1)
                    }
                } else {
                    // When credits is 1, the activity finishes only from the consume callback on
                    // success. The method returns false at once, so the caller still sees Back as
                    // not taken.
                    baseViewModel.consumeCredits(1) { success ->
                        if (success) requireActivity().finish()
                    }
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Right with credits not 1 adds one credit and consumes the key without moving the
                // selection.
                if (baseViewModel.credits.value != 1) {
                    baseViewModel.addCredits(1)
                    return true
                }

                // A missing or differently typed adapter leaves the key unhandled.
                val adapter = binding.lvSetting.adapter as? SettingAdapter ?: return false
                val currentIndex = adapter.selectIndex

                // The selection stops at the last item; for example, at index 10 of 11 nothing
                // changes, but the key is still consumed.
                if (currentIndex < adapter.itemCount - 1) {
                    adapter.selectIndex = currentIndex + 1
                    // Rebinding every item redraws both the old and the new highlighted entries.
                    adapter.notifyDataSetChanged()
                    scrollToPosition(adapter.selectIndex)
                }
            }


            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (baseViewModel.credits.value != 1) {
                    baseViewModel.consumeCredits(1) { success ->
                        if (success) baseViewModel.addCredits(1)
                    }
                    return true
                }

                val adapter = binding.lvSetting.adapter as? SettingAdapter ?: return false
                // At index 0, Left does not wrap. It runs the same consume-then-add credit call as
                // when credits is not 1.
                if (adapter.selectIndex > 0) {
                    adapter.selectIndex -= 1
                    adapter.notifyDataSetChanged()
                    scrollToPosition(adapter.selectIndex)
                } else {
                    baseViewModel.consumeCredits(1) { success ->
                        if (success) baseViewModel.addCredits(1)
                    }
                }

            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Up, Down and Enter return false while credits is not 1, so the key goes on to
                // the caller instead.
                if (baseViewModel.credits.value != 1) return false
                val adapter = binding.lvSetting.adapter as? SettingAdapter ?: return false
                // Down with 11 items: from 3, next is 9 (≤10), so it moves to 9. From 5, next is
                // 11 (>10), but row 0 is above row 10/6 = 1, so it jumps to the last item, 10.
                // From 8, next is 14 and row 1 is the last row, so it stays.
                val nextIndex = adapter.selectIndex + spanCount
                val lastIndex = adapter.itemCount - 1

                if (nextIndex <= lastIndex) {
                    adapter.selectIndex = nextIndex
                    adapter.notifyDataSetChanged()
                    scrollToPosition(adapter.selectIndex)
                } else if (adapter.selectIndex / spanCount < lastIndex / spanCount) {
                    adapter.selectIndex = adapter.itemCount - 1
                    adapter.notifyDataSetChanged()
                    scrollToPosition(adapter.selectIndex)
                }

            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                if (baseViewModel.credits.value != 1) return false
                val adapter = binding.lvSetting.adapter as? SettingAdapter ?: return false
                // Up subtracts a whole row; from 9 it goes to 3, while indexes 0–5 stay put and
                // the key is still consumed.
                if (adapter.selectIndex >= spanCount) {
                    adapter.selectIndex -= spanCount
                    adapter.notifyDataSetChanged()
                    scrollToPosition(adapter.selectIndex)
                }
            }

            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (baseViewModel.credits.value != 1) return false

                val adapter = binding.lvSetting.adapter as? SettingAdapter ?: return false
                // These indexes follow the order of the SettingDetail list built in onViewCreated.
                when (adapter.selectIndex) {
                    // Edit Categories
                    0 -> {
                        playList?.let { list ->
                            val types = listOf("live", "movie", "series")
                            val currentActivity = requireActivity() // Use the outer Activity context
                            val tabLabels = listOf(
                                getString(R.string.live),
                                getString(R.string.movie),
                                getString(R.string.series)
                            )
                            // All three providers get the fragment itself, not copies of its
                            // lists.
                            val dataProvider = EditCategoriesNamesLambda(this)
                            val itemsProvider = EditCategoriesIdsLambda(this)
                            val updateToggleVisuals = EditCategoriesSaveLambda(this, list, types)

                            // Inflated with no parent because the Dialog supplies its own window;
                            // the window is sized to MATCH_PARENT below.
                            val dialogView = LayoutInflater.from(currentActivity).inflate(R.layout.dialog_edit_categories, null)
                            val blurView = dialogView.findViewById<BlurView>(R.id.blurView)

                            val decorView = currentActivity.window.decorView
                            val rootView = decorView.findViewById<ViewGroup>(android.R.id.content)

                            // The blur samples the activity's content root, so the dialog backdrop
                            // is the current screen blurred at radius 20. The decor background
                            // fills transparent areas, and auto update keeps redrawing the blur
                            // while that content changes.
                            blurView.setupWith(rootView, RenderScriptBlur(currentActivity))
                                .setFrameClearDrawable(decorView.background)
                                .setBlurRadius(20f)
                                .setBlurAutoUpdate(true)
                            val dialog = Dialog(currentActivity, R.style.AnnouncementDialogTheme)
                            dialog.setContentView(dialogView)
                            // Cancelable, so Back or a touch outside dismisses the dialog just as
                            // btnBack does.
                            dialog.setCancelable(true)
                            val btnBack = dialogView.findViewById<ImageView>(R.id.btnBack)
                            btnBack?.setOnClickListener {
                                dialog.dismiss()
                            }

                            dialog.window?.apply {
                                // A transparent window background and full-screen size leave the
                                // blurred layout as the only visible backdrop.
                                setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
                                setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
                            }

                            // The button order must match tabLabels and types, since listeners get
                            // the tab's position in this list as its index.
                            val tabViews = listOf(
                                dialogView.findViewById<Button>(R.id.tab_live),
                                dialogView.findViewById<Button>(R.id.tab_movies),
                                dialogView.findViewById<Button>(R.id.tab_series)
                            )

                            val listContainer = dialogView.findViewById<LinearLayout>(R.id.itemContainer)
                            // One shared mutable box for the active tab, starting at 0 (live).
                            // Every listener and DialogHelper call gets the same instance, so a
                            // tab change made through one is seen by all.
                            val currentTabIndex = Ref.IntRef()
                            // Items per tab are read from the fragment each time they are used, so
                            // toggles saved while the dialog is open hold across tabs.
                            val selectedItemsByTab = object : AbstractList<List<String>>() {
                                override val size get() = tabLabels.size
                                override fun get(index: Int) = itemsProvider(index)
                            }

                            // Click and focus listeners get identical arguments except the tab
                            // index, so either focusing or clicking a tab can drive the same
                            // shared state.
                            tabViews.forEachIndexed { i, tab ->
                                tab.setOnClickListener(TabClickListener(i, listContainer, currentActivity, tabViews, selectedItemsByTab, tabLabels, dataProvider, updateToggleVisuals, currentTabIndex))
                                tab.setOnFocusChangeListener(TabFocusListener(i, listContainer, currentActivity, tabViews, selectedItemsByTab, tabLabels, dataProvider, updateToggleVisuals, currentTabIndex))
                            }

                            // The tab buttons and the live item list are drawn once before show(),
                            // using the initial index 0.
                            DialogHelper.updateTabButtons(tabViews, selectedItemsByTab, tabLabels, currentTabIndex)

                            DialogHelper.populateSelectionItems(
                                listContainer, dataProvider, currentTabIndex, selectedItemsByTab,
                                currentActivity, updateToggleVisuals, // Use currentActivity
                                tabViews, tabLabels
                            )

                            // The show listener gets the tab buttons and runs once the dialog
                            // window is displayed.
                            dialog.setOnShowListener(DialogShowListener(tabViews))
                            dialog.show()
                        }
                    }

                    // Live Player
                    1 -> {
                        // values and labels are parallel: the dialog shows a label, and the chosen
                        // index picks the value string that is stored.
                        val values = arrayListOf("exoplayer", "vlc", "ijk")
                        val labels = arrayListOf("ExoPlayer", "VLC", "IjkPlayer")
                        // With nothing stored, "exoplayer" is assumed. A stored value not in
                        // values gives index -1 as the preselected position.
                        val currentVal = settingViewModel.livePlayer ?: "exoplayer"
                        val currentIndex = values.indexOf(currentVal)

                        DialogHelper.showSelectionDialog(requireActivity(), getString(R.string.dlg_select_live_player), labels, currentIndex) { selectedIndex ->
                            settingViewModel.livePlayer = values[selectedIndex]
                        }
                    }

                    // VOD Player
                    2 -> {
                        val values = arrayListOf("exoplayer", "vlc")
                        val labels = arrayListOf("ExoPlayer", "VLC")
                        // Same pattern as the live player, but with two choices; an unknown stored
                        // value again yields -1.
                        val currentVal = settingViewModel.vodPlayer ?: "exoplayer"
                        val currentIndex = values.indexOf(currentVal)

                        DialogHelper.showSelectionDialog(requireActivity(), getString(R.string.dlg_select_vod_player), labels, currentIndex) { selectedIndex ->
                            settingViewModel.vodPlayer = values[selectedIndex]
                        }
                    }

                    // Stream Format
                    3 -> {
                        val values = arrayListOf("ts", "m3u8")
                        val labels = arrayListOf("MPEG-TS", "HLS")
                        // A null format is taken as "ts", index 0; "m3u8" maps to the "HLS" label.
                        val currentVal = settingViewModel.streamFormat ?: "ts"
                        val currentIndex = values.indexOf(currentVal)

                        DialogHelper.showSelectionDialog(requireActivity(), getString(R.string.dlg_select_stream_format), labels, currentIndex) { selectedIndex ->
                            settingViewModel.streamFormat = values[selectedIndex]
                        }
                    }

                    // External VOD Player
                    4 -> {
                        // The stored values are application package names; labels give their
                        // display names in the same order.
                        val values = arrayListOf("org.videolan.vlc", "com.mxtech.videoplayer.ad")
                        val labels = arrayListOf("VLC", "MX Player")

                        // This setting has no default, so a null or unlisted value gives -1 as the
                        // preselected index.
                        val currentVal = settingViewModel.externalPlayerUri
                        val currentIndex = values.indexOf(currentVal)

                        if (labels.size > 0) {
                            DialogHelper.showSelectionDialog(
                                requireActivity(),
                                getString(R.string.dlg_select_vod_external),
                                labels,
                                currentIndex
                            ) { selectedIndex ->
                                settingViewModel.externalPlayerUri = values[selectedIndex]
                            }
                        } else {
                            showToast(requireContext(), "No external app found in your tv")
                        }
                    }

                    // EPG Offset
                    5 -> {
                        // Nine strings from "-4" to "4"; index 4 is "0".
                        val offsets = (-4..4).map { it.toString() }
                        val currentOffset = settingViewModel.epgTime
                        // A null offset is treated as "0" and lands on index 4; an unlisted value
                        // such as "7" gives -1, which takeIf turns into 4.
                        val offsetIndex = offsets.indexOf(currentOffset ?: "0").takeIf { it != -1 } ?: 4

                        DialogHelper.showSelectionDialog(requireActivity(), getString(R.string.dlg_set_epg_offset), offsets, offsetIndex) { selectedIndex ->
                            settingViewModel.epgTime = offsets[selectedIndex]
                        }
                    }

                    // VPN Setup
                    6 -> {
                        // VPN setup opens a separate activity and does not wait for a result.
                        val intent = Intent(requireContext(), VpnSwitchActivity::class.java)
                        startActivity(intent)
                    }

                    // Parent Control / PIN
                    7 -> {
                        val currentPin = settingViewModel.pin
                        // A null, empty or "0000" PIN takes the set-new path with no old-PIN
                        // check; any other PIN must be entered correctly first.
                        if (currentPin.isNullOrEmpty() || currentPin == "0000") {
                            DialogHelper.showPinDialog(
                                requireActivity(),
                                getString(R.string.dlg_set_new_pin),
                                "default pin 0000.\nLong-press OK to lock live categories.\n",
                                "OK",
                                onConfirm = { newPin ->
                                    if (newPin.length == 4) {
                                        // Only the length is checked, so any four characters pass.
                                        // A second dialog must match exactly before the PIN is
                                        // saved.
                                        DialogHelper.showPinDialog(
                                            requireActivity(),
                                            getString(R.string.dlg_confirm_new_pin),
                                            null,
                                            "SAVE",
                                            onConfirm = { confirmPin ->
                                                if (newPin == confirmPin) {
                                                    settingViewModel.pin = newPin
                                                    showToast(requireContext(), getString(R.string.toast_pin_changed))
                                                } else {
                                                    // On a mismatch nothing is saved and the flow ends;
                                                    // the user must select the entry again.
                                                    showToast(requireContext(), getString(R.string.toast_pin_mismatch))
                                                }
                                            }
                                        )
                                    } else {
                                        showToast(requireContext(), "PIN must be 4 digits")
                                    }
                                }
                            )
                        } else {
                            DialogHelper.showPinDialog(
                                requireActivity(),
                                getString(R.string.dlg_change_pin),
                                getString(R.string.dlg_pin_need_old),
                                "OK",
                                onConfirm = { oldPin ->
                                    if (oldPin == currentPin) {
                                        // A wrong old PIN ends the flow with a toast; the new-PIN
                                        // dialogs open only after a match.
                                        DialogHelper.showPinDialog(
                                            requireActivity(),
                                            getString(R.string.dlg_set_new_pin),
                                            null,
                                            "OK",
                                            onConfirm = { newPin ->
                                                if (newPin.length == 4) {
                                                    DialogHelper.showPinDialog(
                                                        requireActivity(),
                                                        getString(R.string.dlg_confirm_new_pin),
                                                        null,
                                                        "SAVE",
                                                        onConfirm = { confirmPin ->
                                                            if (confirmPin == newPin) {
                                                                settingViewModel.pin = newPin
                                                                showToast(requireContext(), getString(R.string.toast_pin_changed))
                                                            } else {
                                                                showToast(requireContext(), getString(R.string.toast_pin_mismatch))
                                                            }
                                                        }
                                                    )
                                                } else {
                                                    showToast(requireContext(), getString(R.string.toast_pin_invalid))
                                                }
                                            }
                                        )
                                    } else {
                                        showToast(requireContext(), getString(R.string.toast_pin_incorrect))
                                    }
                                }
                            )
                        }
                    }

                    // Language Switch
                    8 -> {
                        // 1. Define supported languages
                        val codes = arrayListOf("en", "fr", "de", "es", "pt", "ar")
                        // labels runs parallel to codes; the chosen label's index picks the code
                        // to apply.
                        val labels = arrayListOf("English", "Fran\u00e7ais", "Deutsch", "Espa\u00f1ol", "Portugu\u00eas (Brasil)", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629")

                        // 2. Identify the current active locale
                        val currentLocaleCode = AppCompatDelegate.getApplicationLocales()
                            .toLanguageTags()
                            .split(",")
                            .firstOrNull()
                            ?.take(2)
                            ?.lowercase() ?: ""

                        // 3. Find index of current language
                        val currentIndex = codes.indexOf(currentLocaleCode).takeIf { it >= 0 } ?: defaultValue

                        // 4. Show Dialog
                        DialogHelper.showSelectionDialog(
                            requireActivity(),
                            getString(R.string.dlg_select_language),
                            labels,
                            currentIndex
                        ) { selectedIndex ->
                            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(codes[selectedIndex]))
                        }
                    }

                    // EPG Days
                    9 -> {
                        // The values double as labels, so the dialog shows the day counts
                        // themselves.
                        val values = listOf("1", "2", "3", "4", "5", "6", "7")
                        val currentVal = settingViewModel.epgDays ?: "1"
                        // A missing setting is taken as "1"; an unlisted value also falls back to
                        // index 0.
                        val currentIndex = values.indexOf(currentVal).takeIf { it >= 0 } ?: 0

                        DialogHelper.showSelectionDialog(requireActivity(), getString(R.string.dlg_select_epg_days), values, currentIndex) { selectedIndex ->
                            settingViewModel.epgDays = values[selectedIndex]
                        }
                    }

                    // Reset App Settings
                    10 -> {
                        // Unlike the PIN entry above, only a null or empty PIN skips the check
                        // here; a stored "0000" must be typed to reach the reset dialog.
                        val savedPin = settingViewModel.pin
                        if (savedPin.isNullOrEmpty()) {
                            showResetConfirmDialog()
                        } else {
                            DialogHelper.showPinDialog(
                                requireActivity(),
                                getString(R.string.reset_pin_title),
                                getString(R.string.reset_pin_subtitle),
                                "OK",
                                { entered ->
                                    if (entered == savedPin) {
                                        showResetConfirmDialog()
                                    } else {
                                        showToast(requireContext(), getString(R.string.toast_pin_incorrect))
                                    }
                                }
                            )
                        }
                    }
                }
            }
            else -> return false
        }
        // Reached by every handled branch that did not return early, including moves that changed
        // nothing.
        return true
    }
    /**
     * Builds a new smooth scroller on each call; negative positions are ignored, and nothing
     * happens if the list has no layout manager.
     */
    private fun scrollToPosition(pos: Int) {
        if (pos < 0) return
        val scroller = SettingFragmentSmoothScroller(requireContext()).apply {
            targetPosition = pos
        }
        binding.lvSetting.layoutManager?.startSmoothScroll(scroller)
    }

    /* -----------------------------
     * Reset App Settings
     * ----------------------------- */
    internal fun showResetConfirmDialog() {
        // Called from the reset entry once any PIN check has passed. Confirming shows a progress
        // toast and then runs performAppReset on the IO dispatcher; cancel does nothing.
        DialogHelper.showConfirmDialog(
            requireActivity(),
            getString(R.string.reset_title),
            getString(R.string.reset_message),
            R.drawable.ic_set_reset,
            getString(R.string.reset_confirm),
            getString(R.string.cancel),
            onConfirm = {
                showToast(requireContext(), getString(R.string.reset_in_progress))

                val appContext = requireContext().applicationContext

                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    // The application context was captured before the launch, and the job runs in
                    // the view lifecycle scope, so it is cancelled if the view is destroyed before
                    // it finishes.
                    performAppReset(appContext, this@SettingFragment)
                }
            },
            onCancel = null
        )
    }


}
