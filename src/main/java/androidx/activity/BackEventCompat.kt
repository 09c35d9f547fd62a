package androidx.activity

import android.window.BackEvent

/** Provides information about a `BackEvent` which occurred during back navigation. */
class BackEventCompat(backEvent: BackEvent) {
  /** X location of the touch point of this event. */
  @JvmField
  val touchX: Float = a_2.a.d(backEvent)

  /** Y location of the touch point of this event. */
  @JvmField
  val touchY: Float = a_2.a.e(backEvent)

  /** How far along the back gesture is. */
  @JvmField
  val progress: Float = a_2.a.b(backEvent)

  /** Indicates which edge the swipe starts from. */
  @JvmField
  val swipeEdge: Int = a_2.a.c(backEvent)

  override fun toString(): String {
    // appendIntChar adds swipeEdge and the closing brace, giving for example
    // "BackEventCompat{touchX=1.0, touchY=2.0, progress=0.5, swipeEdge=0}".
    return StringHelpers.appendIntChar(
      StringBuilder()
        .append("BackEventCompat{touchX=")
        .append(touchX)
        .append(", touchY=")
        .append(touchY)
        .append(", progress=")
        .append(progress)
        .append(", swipeEdge="),
      swipeEdge,
      '}',
    )
  }
}
