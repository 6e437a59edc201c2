package com.bravitro.engine.client.render.storeshots.compositor

/**
 * A label on a composed frame. [text] is "brand" for a [BrandLabel], "closer" for a
 * [CloserLabel], and a caption label's own string otherwise.
 */
internal sealed interface FrameLabel {
    /**
     * A caption whose own string is "brand" or "closer" matches these labels' text, so check the
     * subtype, not text, to tell kinds apart.
     */
    public val text: String

    /** A caption with its palette and draw mode. */
    public class CaptionLabel(
        override val text: String,
        val caption: StoreCaption,
        val palette: StoreShotComposer2.RawScreen,
        val mode: CaptionMode,
    ) : FrameLabel

    /** The brand label. */
    public class BrandLabel(val label: String, val palette: StoreShotComposer2.RawScreen) : FrameLabel {
        /**
         * Always "brand" whatever [label] holds; the label string itself is read only from
         * [label].
         */
        public override val text: String get() = "brand"
    }

    /** The closing label. */
    public class CloserLabel(
        public val caption: StoreCaption,
        val closable: Boolean,
        val palette: StoreShotComposer2.RawScreen,
        val hoverPalette: StoreShotComposer2.RawScreen,
    ) : FrameLabel { override val text: String get() = "closer" }
}
