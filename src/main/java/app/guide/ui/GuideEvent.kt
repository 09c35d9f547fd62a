/*
 * Immutable guide entry holding a time range, texts, an archive flag, the source record and a
 * placeholder flag.
 */
package app.guide.ui

import com.tv.qsmart.model.EpgData

data class GuideEvent(
    val start: Long,
    val stop: Long,
    val title: String,
    val desc: String,
    val hasArchive: Boolean,
    val raw: EpgData?,
    val placeholder: Boolean,
)
