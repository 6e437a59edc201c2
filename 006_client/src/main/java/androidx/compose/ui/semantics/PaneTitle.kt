package androidx.compose.ui.semantics

/** Sets the pane title of the node (the composer's effort controls name their pane with it). */
fun SemanticsPropertyReceiver.setPaneTitle(title: String) {
    paneTitle = title
}
