package com.tv.qsmart

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command's host (README, "Start"): launches the manifest's launcher activity under
 * Robolectric, starts every activity the app asks for as the OS would, and runs the steps read from
 * the file named by -Dsteps (or standard input when it is "-" or unset), printing after each step the
 * top activity, the visible fragments and the visible texts. It creates nothing the app should hold.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class StartRun {
    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<ActivityController<out Activity>>()

    @Test
    fun run() {
        StubServers.startForRun()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("== start: ${launch.component!!.className}")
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
            "back" -> key(KeyEvent.KEYCODE_BACK)
            "click" -> find(words[1])!!.performClick()
            "type" -> (find(words[1]) as EditText).setText(words.getOrElse(2) { "" })
            "wait" -> settle(words[1].toLong())
            "shot" -> shot(File(words[1]))
            "behind" -> Behind.run(top(), words.getOrNull(1))
            else -> println("unknown step: ${words[0]}")
        }
    }

    /** Starts the activity for [intent] as the OS would, clearing the task when it asks for that. */
    private fun open(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            stack.forEach { runCatching { it.pause().stop().destroy() } }
            stack.clear()
        }
        println("-> starting ${cls.name}")
        stack += Robolectric.buildActivity(cls, intent).setup()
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
        // A frame, as the screen would draw one: views that animate in computeScroll (the drawer) move on.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        windows().forEach { it.draw(frame) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts what the app asked for and drops what it finished. */
    private fun follow() {
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component == null || runCatching { Class.forName(next.component!!.className) }.isFailure) {
                println("-> outside the app: ${next.action} ${next.data ?: ""}")
                continue
            }
            open(next)
        }
        stack.filter { it.get().isFinishing }.forEach {
            println("-> finished ${it.get().javaClass.name}")
            runCatching { it.pause().stop().destroy() }
            stack.remove(it)
            stack.lastOrNull()?.let { c -> runCatching { c.resume() } }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.filter { it.isShown }
    }

    private fun key(code: Int) {
        val target = windows().lastOrNull() ?: return
        // A key press leaves touch mode on a device (the input stages that do it are bypassed here).
        runCatching {
            val root = View::class.java.getMethod("getViewRootImpl").invoke(target)
            root.javaClass.getDeclaredMethod("ensureTouchMode", Boolean::class.java).apply { isAccessible = true }.invoke(root, false)
        }
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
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
}
