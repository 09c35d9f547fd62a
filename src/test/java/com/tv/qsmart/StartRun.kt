package com.tv.qsmart

import android.app.Activity
import android.app.DownloadManager
import android.app.LocaleManager
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkInfo
import android.net.VpnService
import android.os.LocaleList
import android.os.Looper
import android.os.SystemClock
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.InputDevice
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowResources
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.shadows.ShadowWindowManagerGlobal
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import com.wireguard.android.backend.Tunnel
import tunnel.WireGuardManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import java.time.Duration

/**
 * The start command's host (README, "Start"): launches the manifest's launcher activity under
 * Robolectric, starts every activity the app asks for as the OS would, and runs the steps read from
 * the file named by -Dsteps (or standard input when it is "-" or unset), printing after each step the
 * top activity, the visible fragments and the visible texts. It creates nothing the app should hold.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = [HostSurfaceView::class, StartRun.TvResources::class])
class StartRun {
    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        StubServers.startForRun()
        // The system's VPN consent dialog, as VpnService.prepare names it until consent is given.
        ShadowVpnService.setPrepareResult(Intent().setClassName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog"))
        // A TV has no touch screen: its windows start out of touch mode (views not yet attached: TvResources).
        ShadowWindowManagerGlobal::class.java.getDeclaredMethod("setInTouchMode", Boolean::class.java).apply { isAccessible = true }.invoke(null, false)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("== start: ${launch.component!!.className}")
        // The OS creates the manifest's content providers before the first activity.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers.orEmpty().forEach {
            Robolectric.buildContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java)).create(it)
        }
        open(launch)
        settle(500)
        report()
        val source = System.getProperty("steps").orEmpty()
        val reader = if (source.isEmpty() || source == "-") System.`in`.bufferedReader() else File(source).bufferedReader()
        reader.lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("== step: $line")
            try {
                step(line)
            } catch (e: Throwable) {
                println("step failed: $e")
            }
            settle(300)
            report()
        }
    }

    private fun step(line: String) {
        val words = line.split(" ", limit = 3)
        when (words[0]) {
            "key" -> key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1].removePrefix("KEYCODE_")))
            "longkey" -> key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1].removePrefix("KEYCODE_")), long = true)
            "back" -> key(KeyEvent.KEYCODE_BACK)
            "click" -> find(words[1])!!.performClick()
            "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "wait" -> settle(words[1].toLong())
            "shot" -> shot(File(words[1]))
            "behind" -> Behind.run(top(), words.getOrNull(1))
            "network" -> network(words[1] == "on")
            "vpn" -> if (words[1] == "drop") vpnDrop() else println("unknown step: $line")
            else -> println("unknown step: ${words[0]}")
        }
    }

    /** Starts the activity for [intent] as the OS would, clearing the task when it asks for that. */
    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.forEach { end(it) }
            stack.clear()
        }
        println("-> starting ${cls.name}")
        stack += Robolectric.buildActivity(cls, intent).setup()
    }

    /** Ends an activity as the OS does: destroyed, then the windows it left open (its dialogs) closed. */
    private fun end(controller: ActivityController<out Activity>) {
        runCatching { controller.pause().stop().destroy() }
        WindowManagerGlobal.getInstance().closeAll(controller.get().activityToken, null, null)
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** Lets the clock run [ms] (in small slices, with real time for the app's background threads). */
    private fun settle(ms: Long) {
        var left = ms
        do {
            Thread.sleep(minOf(left, 20L).coerceAtLeast(5))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 50L)))
            left -= 50
            follow()
        } while (left > 0)
        shadowOf(Looper.getMainLooper()).idle()
        follow()
        applyLocales()
        focusTopWindow()
        // A frame, as the screen would draw one: views that animate in computeScroll (the drawer) move on.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        windows().forEach { it.draw(frame) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The system's VPN consent dialog, answered as a user who grants it: RESULT_OK to the activity that
     * asked, and from then on VpnService.prepare finds consent held (null).
     */
    private fun vpnConsent(intent: Intent): Boolean {
        val consent = VpnService.prepare(app) ?: return false
        if (!intent.filterEquals(consent)) return false
        ShadowVpnService.setPrepareResult(null)
        val asker = top() ?: return true
        println("-> VPN consent: granted to ${asker.javaClass.simpleName}")
        shadowOf(asker).receiveResult(intent, Activity.RESULT_OK, null)
        return true
    }

    /**
     * The system's install-unknown-apps screen for this app, answered as a user who allows the app and
     * comes back: from then on the app may request package installs, and the activity that opened the
     * screen is stopped under it and resumes.
     */
    private fun unknownSources(intent: Intent): Boolean {
        if (intent.action != Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES || intent.data?.schemeSpecificPart != app.packageName) return false
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val asker = stack.lastOrNull() ?: return true
        println("-> install unknown apps: allowed for ${app.packageName}, back to ${asker.get().javaClass.simpleName}")
        asker.pause().stop().restart().resume()
        return true
    }

    private var downloads = 0L

    /**
     * The system's download manager: each request the app enqueued is fetched from its URL into its
     * destination, its sizes and status set as the manager's query reports them, and
     * ACTION_DOWNLOAD_COMPLETE is broadcast with its id.
     */
    private fun download() {
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        while (true) {
            val request = shadowOf(manager.getRequest(downloads) ?: return)
            val bytes = URL(request.uri.toString()).readBytes()
            File(request.destination.path!!).apply { parentFile?.mkdirs() }.writeBytes(bytes)
            request.totalSize = bytes.size.toLong()
            request.bytesSoFar = bytes.size.toLong()
            request.status = DownloadManager.STATUS_SUCCESSFUL
            println("-> download ${request.uri}: ${bytes.size} bytes")
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloads++))
        }
    }

    /** The system's package installer, handed an APK to install: it finds the file the app granted it. */
    private fun install(intent: Intent): Boolean {
        if (intent.action != Intent.ACTION_VIEW || intent.type != "application/vnd.android.package-archive") return false
        val file = app.contentResolver.query(intent.data!!, null, null, null, null)!!.use {
            it.moveToFirst()
            "${it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))}, ${it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))} bytes"
        }
        println("-> package installer: installs ${intent.data} ($file)")
        return true
    }

    private var locales: String? = null

    /**
     * As the OS does when the app sets its own locales (LocaleManager): the configuration takes the
     * first one and the started activities are recreated.
     */
    private fun applyLocales() {
        val tags = app.getSystemService(LocaleManager::class.java)?.applicationLocales?.toLanguageTags() ?: return
        if (locales == null || tags == locales) { locales = tags; return }
        locales = tags
        RuntimeEnvironment.setQualifiers("+" + (LocaleList.forLanguageTags(tags).get(0)?.language ?: "en"))
        stack.forEach { runCatching { it.recreate() } }
        println("-> locale ${tags.ifEmpty { "(system)" }}")
    }

    /**
     * `vpn drop`: the system takes the VPN away (another VPN app takes over; GoBackend's VpnService is
     * destroyed and brings its tunnel down), through the app's own tunnel holder.
     */
    private fun vpnDrop() {
        val manager = WireGuardManager.getInstance()
        val tunnel = manager.tunnel ?: return println("vpn: no tunnel up")
        manager.backend?.setState(tunnel, Tunnel.State.DOWN, null)
        println("vpn: dropped")
    }

    private var lostNetwork: Pair<Network, NetworkInfo>? = null
    private val proxySelector = ProxySelector.getDefault()

    /**
     * `network off`: the device's network goes away - ConnectivityManager has no active network, its
     * callbacks hear onLost, and connections fail (every request goes to a port nobody listens on).
     * `network on`: it comes back (onAvailable, onCapabilitiesChanged) and connections work again.
     */
    private fun network(on: Boolean) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        if (!on) {
            val network = cm.activeNetwork ?: return println("network: already off")
            lostNetwork = network to cm.activeNetworkInfo!!
            val dead = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { InetSocketAddress(InetAddress.getLoopbackAddress(), it.localPort) }
            ProxySelector.setDefault(object : ProxySelector() {
                override fun select(uri: URI?) = listOf(Proxy(Proxy.Type.HTTP, dead))
                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            })
            shadowOf(cm).setActiveNetworkInfo(null)
            shadowOf(cm).networkCallbacks.forEach { it.onLost(network) }
        } else {
            val (network, info) = lostNetwork ?: return println("network: already on")
            lostNetwork = null
            ProxySelector.setDefault(proxySelector)
            shadowOf(cm).setActiveNetworkInfo(info)
            shadowOf(cm).networkCallbacks.forEach {
                it.onAvailable(network)
                cm.getNetworkCapabilities(network)?.let { caps -> it.onCapabilitiesChanged(network, caps) }
            }
        }
        println("network: ${if (on) "on" else "off"}")
    }

    /** Starts what the app asked for, runs its downloads and drops what it finished. */
    private fun follow() {
        download()
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (vpnConsent(next) || unknownSources(next) || install(next)) continue
            if (next.component == null || runCatching { Class.forName(next.component!!.className) }.isFailure) {
                println("-> outside the app: ${next.action} ${next.data ?: ""}")
                continue
            }
            open(next)
        }
        stack.filter { it.get().isFinishing }.forEach {
            println("-> finished ${it.get().javaClass.name}")
            end(it)
            stack.remove(it)
            stack.lastOrNull()?.let { c -> runCatching { c.resume() } }
        }
    }

    /**
     * The shown windows, bottom to top as the window manager stacks them: in the order added, save that
     * an activity's own window lies below the other windows of its token (a dialog its onCreate shows is
     * added before it).
     */
    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).filter { it.isShown }
        fun params(v: View) = v.layoutParams as WindowManager.LayoutParams
        return views.sortedBy { v ->
            if (params(v).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) 2 * views.indexOf(v)
            else 2 * views.indexOfFirst { params(it).token === params(v).token } - 1
        }
    }

    /**
     * A key as a remote sends it: to the focused window's ViewRootImpl, whose input stages leave touch
     * mode, hand it to the views and, when no view takes an arrow, run the focus search (or focus the
     * default view of a window with nothing focused). Held ([long]): ACTION_DOWN, the repeat that
     * carries FLAG_LONG_PRESS after the long-press timeout, then ACTION_UP.
     */
    private fun key(code: Int, long: Boolean = false) {
        focusTopWindow()
        val root = focusedWindow()?.viewRootImpl ?: return
        val downTime = SystemClock.uptimeMillis()
        fun send(to: ViewRootImpl, action: Int, repeat: Int, flags: Int) {
            // Activity.getCurrentFocus() as a device answers it (Robolectric's shadow keeps its own field).
            top()?.let { shadowOf(it).setCurrentFocus(it.window?.decorView?.findFocus()) }
            to.dispatchInputEvent(KeyEvent(downTime, SystemClock.uptimeMillis(), action, code, repeat, 0,
                KeyCharacterMap.VIRTUAL_KEYBOARD, 0, flags or KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send(root, KeyEvent.ACTION_DOWN, 0, 0)
        if (long) {
            settle(ViewConfiguration.getLongPressTimeout().toLong())
            if (focusedWindow()?.viewRootImpl === root) send(root, KeyEvent.ACTION_DOWN, 1, KeyEvent.FLAG_LONG_PRESS)
        }
        // When the press moved window focus (it opened or closed a window), the window that had the
        // key down gets a canceled up and the focused one the up, as the input dispatcher does.
        focusTopWindow()
        val now = focusedWindow()?.viewRootImpl
        if (now !== root) send(root, KeyEvent.ACTION_UP, 0, KeyEvent.FLAG_CANCELED)
        send(now ?: return, KeyEvent.ACTION_UP, 0, 0)
    }

    /** The window the window manager gives input focus: the top shown window that can take focus. */
    private fun focusedWindow(): View? = windows().lastOrNull {
        (it.layoutParams as? WindowManager.LayoutParams)?.flags?.and(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
    }

    /** Moves window focus to [focusedWindow], as the window manager does when windows come and go. */
    private fun focusTopWindow() {
        val top = focusedWindow()
        windows().filter { it !== top && it.hasWindowFocus() }.forEach { it.viewRootImpl?.windowFocusChanged(false) }
        if (top != null && !top.hasWindowFocus()) top.viewRootImpl?.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun find(name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return windows().reversed().firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf { v -> v.isShown } }
    }

    private fun shot(file: File) {
        val root = windows().lastOrNull() ?: return
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("shot: ${file.path} (${bitmap.width}x${bitmap.height})")
    }

    private fun report() {
        val activity = top()
        println("activity: ${activity?.javaClass?.name ?: "(none)"}")
        if (activity is FragmentActivity) {
            val names = mutableListOf<String>()
            fun walk(fragments: List<Fragment>) = fragments.filter { it.isVisible }.forEach {
                names += it.javaClass.simpleName
                walk2(it, names)
            }
            walk(activity.supportFragmentManager.fragments)
            println("fragment: ${names.joinToString(" > ").ifEmpty { "(none)" }}")
        }
        windows().forEachIndexed { i, root ->
            val texts = mutableListOf<String>()
            collect(root, texts)
            println("window ${i + 1}: ${texts.joinToString(" | ")}")
        }
        focusedWindow()?.findFocus()?.let { v ->
            val texts = mutableListOf<String>().also { collect(v, it) }
            val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            println("focus: ${id ?: v.javaClass.simpleName} ${texts.take(3).joinToString(" | ")}".trim() + if (v.isInTouchMode) " (touch mode)" else "")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
    }

    private fun walk2(parent: Fragment, names: MutableList<String>) {
        parent.childFragmentManager.fragments.filter { it.isVisible }.forEach {
            names += it.javaClass.simpleName
            walk2(it, names)
        }
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView) {
            val text = view.text?.toString()?.trim().orEmpty()
            if (text.isNotEmpty()) out += text.replace("\n", " / ")
            else if (view is EditText && !view.hint.isNullOrEmpty()) out += "[${view.hint}]"
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }

    /**
     * A TV's framework configuration: `config_defaultInTouchMode` is false, so a view that no window
     * holds yet (View.isInTouchMode reads it when it has no AttachInfo) is out of touch mode too, and a
     * requestFocus() in onCreate holds.
     */
    @Implements(Resources::class)
    class TvResources : ShadowResources() {
        @RealObject
        private lateinit var resources: Resources

        @Implementation
        fun getBoolean(id: Int): Boolean =
            if (id == com.android.internal.R.bool.config_defaultInTouchMode) false else reflector(Framework::class.java, resources).getBoolean(id)

        @ForType(Resources::class)
        interface Framework {
            @Direct
            fun getBoolean(id: Int): Boolean
        }
    }
}
