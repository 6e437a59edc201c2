package com.bravitro.engine.client.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics

import coil3.compose.AsyncImage

import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.client.LocalLocale
import com.bravitro.engine.client.LocalSpacing
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.designsystem.atoms.DropdownChip
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.Dimens
import com.bravitro.engine.client.theme.GlassAnchoredPopover
import com.bravitro.engine.client.theme.PicturePlaceholder

private const val DEFAULT_COUNT = 4

/**
 * Set [path] in (or clear it from) a per-path role map. Pictures without a role
 * never enter the map (absent == auto).
 * Choosing the EDIT TARGET strips it from any other picture — it's a one-at-a-time slot —
 * and null clears the entry.
 */
fun updateRoleMap(
    roles: Map<String, PictureRole>,
    path: String,
    role: PictureRole?,
): Map<String, PictureRole> {
    // EDIT_TARGET is a one-at-a-time slot, so every other holder loses it before the new path is
    // added. For example, {a: EDIT_TARGET, b: STYLE} with c set to EDIT_TARGET becomes {b: STYLE,
    // c: EDIT_TARGET}. Other roles can be shared by any number of paths.
    val withoutEditTarget = if (role == PictureRole.EDIT_TARGET) {
        roles.filterValues { it != PictureRole.EDIT_TARGET }
    } else {
        roles
    }
    // A null role drops the entry, and dropping an absent path leaves the map unchanged. A
    // non-null role overwrites any role the path already had. Both branches return a new map and
    // never mutate the input.
    return if (role == null) withoutEditTarget - path else withoutEditTarget + (path to role)
}

/**
 * Map a [PictureRole] to the UI string that labels it. Null is Auto.
 */
fun toPictureRoleType(role: PictureRole?): UiString =
    when (role) {
        // The `when` is exhaustive with no else branch, so a new PictureRole value will not
        // compile until it has a label here.
        null -> UiString.PICTURE_ROLE_AUTO
        PictureRole.STYLE -> UiString.PICTURE_ROLE_STYLE
        PictureRole.SUBJECT_OBJECT -> UiString.PICTURE_ROLE_SUBJECT
        PictureRole.EDIT_TARGET -> UiString.PICTURE_ROLE_EDIT
    }

/** Map a [PictureRole] to its string code. Null (Auto) is the `auto` token. */
fun roleToKey(role: PictureRole?): String =
    when (role) {
        // These codes must stay distinct per role, including the auto token for null. The
        // exhaustive `when` forces a code for any new PictureRole value.
        null -> "auto"
        PictureRole.STYLE -> "style"
        PictureRole.SUBJECT_OBJECT -> "subject_object"
        PictureRole.EDIT_TARGET -> "edit_target"
    }

/** One attached picture: a thumbnail of the real bytes (fed by [load] from the picture's
 *  path), a remove button, and a role chip that opens a menu of the roles. */
@Composable
@Suppress("LongMethod", "LongParameterList") // one cohesive picture card
private fun AttachedPicture(
    path: String,
    name: String,
    role: PictureRole?,
    reads: AttachmentActions,
    onRemove: () -> Unit,
    onRole: (PictureRole?) -> Unit,
    /** Reads the real thumbnail bytes for [path]. */
    load: suspend (String) -> ByteArray?,
) {
    val strings = LocalStringResolver.current
    val locale = LocalLocale.current
    // Load real thumbnail bytes; null until loaded/missing.
    val thumb by produceState<ByteArray?>(initialValue = null, path) { value = load(path) }
    // The menu state is keyed on path, so a card reused for another picture starts with the menu
    // closed.
    var roleMenuOpen by remember(path) { mutableStateOf(false) }

    // This one resolved label feeds both the chip text and its accessibility description, so the
    // two always match.
    val roleChipLabel = strings.resolve(toPictureRoleType(role), locale)

    val spacing = LocalSpacing.current
    Column(
        verticalArrangement = Arrangement.spacedBy(spacing.small),
        horizontalAlignment = Alignment.Start,
    ) {
        // Preview: the real image (Coil), or a neutral glyph placeholder before load / on a missing
        // file. The tonal button is the REMOVE control.
        Box(
            modifier = Modifier
                .size(Dimens.thumbnailWidth, Dimens.thumbnailHeight)
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
                .semantics { pictureDescription(name) }
                .testTag(UiKeys.nextPictureKey(path)),
            contentAlignment = Alignment.Center,
        ) {
            // The delegated state is copied to a local so the null check smart-casts it.
            val bytes = thumb
            if (bytes != null) {
                AsyncImage(
                    model = bytes,
                    // Decorative: the remove button carries the description; the image needs none.
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop,
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.PicturePlaceholder,
                    // Decorative: the remove button carries the description; the placeholder needs none.
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // This button is declared after the image, so the Box draws it on top at the corner.
            FilledTonalIconButton(
                onClick = onRemove,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(spacing.small)
                    .size(Dimens.removeButtonSize)
                    .semantics { detachDescription(strings, name) }
                    .testTag(UiKeys.nextFileKey(path)),
                content = { Icon(imageVector = Icons.Outlined.Close, contentDescription = null) },
            )
        }

        // Role chip + its anchored menu of the roles.
        Box(contentAlignment = Alignment.TopStart) {
            DropdownChip(
                label = roleChipLabel,
                onClick = { roleMenuOpen = true },
                // No leading icon.
                icon = null,
                modifier = Modifier
                    .semantics { pictureRoleDescription(strings, name, roleChipLabel) }
                    .testTag(UiKeys.nextRoleKey(path)),
            )
            GlassAnchoredPopover(
                expanded = roleMenuOpen,
                onDismissRequest = { roleMenuOpen = false },
            ) {
                // The menu gets the current role, a lambda that closes the menu, and the role
                // callback.
                attachedPictureRolesMenu(role, { roleMenuOpen = false }, onRole, strings, locale)
            }
        }

        // The file row under the picture, without its own type caption.
        AttachedFileItem(
            path = path,
            reads = reads,
            showTypeCaption = false,
        )
    }
}
