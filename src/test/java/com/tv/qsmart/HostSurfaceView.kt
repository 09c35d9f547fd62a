package com.tv.qsmart

import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.ImageReader
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The start command's SurfaceView (README, "Start"): as on a device, a SurfaceView attached to a
 * window has a Surface, and its holder's callbacks hear of it (created and changed after attach,
 * destroyed on detach). Robolectric's own holder has none.
 */
@Implements(SurfaceView::class)
class HostSurfaceView : ShadowSurfaceView() {
    private val holder = Holder()

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    override fun getFakeSurfaceHolder(): FakeSurfaceHolder = holder

    /** As SurfaceView does at the first frame after it is attached: the surface comes, then its callbacks. */
    @Implementation
    override fun onAttachedToWindow() {
        realView.post {
            if (!realView.isAttachedToWindow || holder.current.isValid) return@post
            // Under native graphics a Surface with a buffer queue behind it comes from an ImageReader.
            val screen = realView.resources.displayMetrics
            val reader = ImageReader.newInstance(screen.widthPixels, screen.heightPixels, PixelFormat.RGBA_8888, 2)
            holder.current = reader.surface
            realView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) {
                    v.removeOnAttachStateChangeListener(this)
                    holder.callbacks.toList().forEach { it.surfaceDestroyed(holder) }
                    reader.close()
                }
            })
            holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
            holder.frame.set(0, 0, realView.width.coerceAtLeast(1), realView.height.coerceAtLeast(1))
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, holder.frame.width(), holder.frame.height())
        }
    }

    class Holder : FakeSurfaceHolder() {
        var current: Surface = Surface().apply { release() }   // none until attached
        val frame = Rect()
        override fun getSurface(): Surface = current
        override fun getSurfaceFrame(): Rect = Rect(frame)
    }
}
