/*
 * Names the app's icons by where they are used and returns Material vectors, plus one AWT cursor
 * for pane dividers. The properties and MoreVert always give the filled variant. The other
 * functions read the icon from the set the caller passes, so the parameter type decides which
 * variant is allowed. Many names share one icon: three expand names, three collapse names, two
 * cut/copy/paste trios and four InsertDriveFile members. Changing one of them leaves its twins
 * unchanged.
 */
package com.bravitro.engine.client.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.automirrored.outlined.OpenInNew
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.ContentPaste
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Preview
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.StopCircle
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material.icons.outlined.AudioFile
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.DarkMode
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.FolderZip
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.ui.graphics.vector.ImageVector
import java.awt.Cursor

/**
 * The app's icons by meaning, each a Material icon. A member that takes an icon set returns that
 * set's variant (filled, outlined, auto-mirrored outlined); Icons.Default is the filled set.
 */
object AppIcons {
    /**
     * A getter with no set parameter always yields the filled variant, and a caller who wants
     * another variant has no way to pick it here.
     */
    val Refresh: ImageVector get() = Icons.Filled.Refresh

    /**
     * This is the filled folder-open; emptyIcon returns the outlined FolderOpen instead.
     */
    val OpenFolder: ImageVector get() = Icons.Filled.FolderOpen

    /** Cursor over a divider that resizes side-by-side panes. */
    val PointerHintColResize: Cursor get() = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)

    /**
     * This is a function, not a property like its neighbours, so call sites write MoreVert().
     */
    fun MoreVert(): ImageVector = Icons.Filled.MoreVert

    /**
     * Auto-mirrored icons flip in right-to-left layouts, so this arrow follows the reading
     * direction.
     */
    fun external(set: Icons.AutoMirrored.Outlined): ImageVector = set.OpenInNew

    /**
     * Same icon as expandIcon and expandMore; collapse likewise matches collapseIcon and
     * expandLess.
     */
    fun expand(set: Icons.Filled): ImageVector = set.ExpandMore

    fun collapse(set: Icons.Filled): ImageVector = set.ExpandLess

    fun expandIcon(set: Icons.Filled): ImageVector = set.ExpandMore

    fun collapseIcon(set: Icons.Filled): ImageVector = set.ExpandLess

    fun expandMore(set: Icons.Filled): ImageVector = set.ExpandMore

    fun expandLess(set: Icons.Filled): ImageVector = set.ExpandLess

    /**
     * KeyboardArrowDown and KeyboardArrowUp are different glyphs from ExpandMore and ExpandLess,
     * so the chevron and expand members do not look alike.
     */
    fun chevronDown(set: Icons.Filled): ImageVector = set.KeyboardArrowDown

    fun chevronUp(set: Icons.Filled): ImageVector = set.KeyboardArrowUp

    fun tune(set: Icons.Filled): ImageVector = set.Tune

    /**
     * stop gives the bare Stop glyph and stopped the circled StopCircle.
     */
    fun stop(set: Icons.Filled): ImageVector = set.Stop

    fun stopped(set: Icons.Filled): ImageVector = set.StopCircle

    fun mic(set: Icons.Filled): ImageVector = set.Mic

    /**
     * On and off both use DarkMode and differ only by set: filled for on, outlined for off. That
     * is why the two parameter types differ.
     */
    fun awayOn(set: Icons.Filled): ImageVector = set.DarkMode

    fun awayOff(set: Icons.Outlined): ImageVector = set.DarkMode

    fun offline(set: Icons.Filled): ImageVector = set.CloudOff

    fun folder(set: Icons.Filled): ImageVector = set.Folder

    fun previewIcon(set: Icons.Filled): ImageVector = set.Preview

    /** Cut, copy and paste of a text field's menu. */
    fun cutIcon(set: Icons.Filled): ImageVector = set.ContentCut

    fun copyIcon(set: Icons.Filled): ImageVector = set.ContentCopy

    fun pasteIcon(set: Icons.Filled): ImageVector = set.ContentPaste

    /** The same three under the names of the other text-field menu holder (cut, copy, paste in that order). */
    fun defaultIcon(set: Icons.Filled): ImageVector = set.ContentCut

    /**
     * Same glyph as copyIcon; defaultIcon equals cutIcon and otherIcon equals pasteIcon.
     */
    fun altIcon(set: Icons.Filled): ImageVector = set.ContentCopy

    fun otherIcon(set: Icons.Filled): ImageVector = set.ContentPaste

    /**
     * The file-type icons all take the outlined set, except unknownIcon, which needs the
     * auto-mirrored outlined set.
     */
    fun pdfIcon(set: Icons.Outlined): ImageVector = set.PictureAsPdf

    fun imageIcon(set: Icons.Outlined): ImageVector = set.Image

    fun mediaIcon(set: Icons.Outlined): ImageVector = set.AudioFile

    fun textIcon(set: Icons.Outlined): ImageVector = set.Description

    fun unknownIcon(set: Icons.AutoMirrored.Outlined): ImageVector = set.InsertDriveFile

    /** Leading icon of an attached file: an image, or any other file. */
    fun outlinedIcon(set: Icons.Outlined): ImageVector = set.Image

    fun mirroredOutlinedIcon(set: Icons.AutoMirrored.Outlined): ImageVector = set.InsertDriveFile

    /** The all-files tab. */
    fun mirrored(set: Icons.AutoMirrored.Outlined): ImageVector = set.InsertDriveFile

    fun errorIcon(set: Icons.Outlined): ImageVector = set.ErrorOutline

    fun emptyIcon(set: Icons.Outlined): ImageVector = set.FolderOpen

    fun codeFilesIcon(set: Icons.Outlined): ImageVector = set.Code

    /**
     * Code output shows the generic file icon, while codeFilesIcon shows Code.
     */
    fun codeOutputIcon(set: Icons.AutoMirrored.Outlined): ImageVector = set.InsertDriveFile

    fun zipIcon(set: Icons.Outlined): ImageVector = set.FolderZip
}
