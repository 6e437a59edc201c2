package com.bravitro.engine.client.designsystem.molecules

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.LocalRunStateColors
import com.bravitro.engine.client.notice.NoticeAction
import com.bravitro.engine.client.notice.NoticeKind
import com.bravitro.engine.client.notice.NoticePresentation
import com.bravitro.engine.client.notice.UserNotice
import com.bravitro.engine.client.strings.UiText
import com.bravitro.engine.client.theme.LayoutDimens
import com.bravitro.engine.client.theme.activeControlColors
import com.bravitro.engine.client.theme.readingSurface

private const val CAPSULE_MAX_LINES = 2

/** Silhouette for capsule notices and custom capsule content. */
public val NoticeCardShape: RoundedCornerShape = RoundedCornerShape(LayoutDimens.primaryBarHeight / 2)

/**
 * Renders a [UserNotice] in the presentation it names.
 *
 * The presentation picks the card chrome and the notice kind its color role;
 * the text comes from the [UserNotice]. Optional slots and actions let callers
 * add custom content or controls while the styling stays shared.
 *
 * @param onAction invoked when the user taps a notice action.
 * @param onDismiss null hides the dismiss affordance.
 * @param trailing drawn before the menu and the dismiss affordance.
 * @param menu overflow or secondary control drawn just before dismiss.
 * @param content drawn below the title and message inside the notice body.
 * @param actions extra action controls, drawn before the text buttons for
 *   [UserNotice.actions].
 * @param expanded lifts the capsule's message line limit.
 * @param leadingAccessory drawn first in the title row, before the severity icon.
 */
@Composable
public fun NoticeCard(
    notice: UserNotice,
    modifier: Modifier = Modifier,
    onAction: (NoticeAction) -> Unit = { action -> action.onClick() },
    onDismiss: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
    menu: (@Composable () -> Unit)? = null,
    content: (@Composable ColumnScope.() -> Unit)? = null,
    actions: (@Composable RowScope.() -> Unit)? = null,
    expanded: Boolean = false,
    leadingAccessory: (@Composable () -> Unit)? = null,
) {
    val severity = severityColors(notice.kind)
    // A capsule draws its content in onSurface; the other presentations keep
    // the severity content color.
    val colors = if (notice.presentation == NoticePresentation.Capsule) {
        // Only the content color is replaced; container and accent keep the severity tones, so the
        // icon and dismiss tint still signal the kind.
        severity.copy(content = MaterialTheme.colorScheme.onSurface)
    } else {
        severity
    }
    // One body lambda is shared by all three presentations, so every surface renders identical
    // inner layout and differs only in chrome and padding.
    val body: @Composable () -> Unit = {
        renderBody(notice, colors, onAction, onDismiss, trailing, menu, content, actions, expanded, leadingAccessory)
    }
    when (notice.presentation) {
        // A plain surface in the container tone: the blur source the capsule chrome samples is not
        // served (see theme/GlassSurfaces).
        NoticePresentation.Capsule -> Surface(
            shape = NoticeCardShape,
            color = colors.container,
            contentColor = colors.content,
            modifier = modifier,
            content = { body() },
        )

        // In-feed notices sit on a reading surface with its own fill and border.
        NoticePresentation.InFeed -> {
            val surface = readingSurface(colors.container)
            Card(
                modifier = modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.extraLarge,
                colors = CardDefaults.cardColors(
                    containerColor = surface.color,
                    contentColor = colors.content,
                ),
                border = surface.border,
            ) { body() }
        }

        // Blocking notices bring no surface of their own.
        NoticePresentation.Blocking -> Column(modifier = modifier) { body() }
    }
}

@Composable
private fun renderBody(
    notice: UserNotice,
    colors: NoticeColors,
    onAction: (NoticeAction) -> Unit,
    onDismiss: (() -> Unit)?,
    trailing: (@Composable () -> Unit)?,
    menu: (@Composable () -> Unit)?,
    content: (@Composable ColumnScope.() -> Unit)?,
    actions: (@Composable RowScope.() -> Unit)?,
    expanded: Boolean,
    leadingAccessory: (@Composable () -> Unit)?,
) {
    val resolver = LocalStringResolver.current
    val isCapsule = notice.presentation == NoticePresentation.Capsule
    // A notice without a title renders only the message line; no empty title slot is reserved.
    val title = notice.title?.resolve(resolver)
    val message = notice.message.resolve(resolver)
    // Capsules get vertical padding and a narrow end inset for the dismiss
    // button; in-feed notices get uniform padding and blocking notices none.
    val outer = when (notice.presentation) {
        NoticePresentation.Capsule -> Modifier.padding(start = 16.dp, top = 6.dp, end = 4.dp, bottom = 6.dp)
        NoticePresentation.InFeed -> Modifier.padding(16.dp)
        NoticePresentation.Blocking -> Modifier
    }
    Column(
        modifier = outer,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            leadingAccessory?.invoke()
            // The icon is decorative, so it has no content description; the title and message
            // carry the meaning for accessibility.
            Icon(
                imageVector = severityIcon(notice.kind),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = colors.accent,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = if (isCapsule) 8.dp else 0.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                if (title != null) {
                    Text(
                        text = title,
                        style = if (isCapsule) {
                            MaterialTheme.typography.labelLarge
                        } else {
                            MaterialTheme.typography.titleMedium
                        },
                    )
                }
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    // A capsule limits the message to a few lines unless `expanded`.
                    maxLines = if (isCapsule && !expanded) CAPSULE_MAX_LINES else Int.MAX_VALUE,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Order here is fixed by the public contract: trailing, then menu, then dismiss at the
            // far end.
            trailing?.invoke()
            menu?.invoke()
            // A null onDismiss hides the button entirely rather than showing a disabled one.
            if (onDismiss != null) {
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.testTag("engine.notice.dismiss"),
                ) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = resolver.resolve(UiText.DISMISS),
                        tint = colors.accent,
                    )
                }
            }
        }
        if (content != null) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
        }
        // The row is skipped when there are neither notice actions nor an actions slot, so an
        // empty row adds no 8.dp gap to the column.
        if (notice.actions.isNotEmpty() || actions != null) {
            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = if (isCapsule) 12.dp else 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                // The caller's action slot is drawn first, so custom controls always precede the
                // buttons for the notice's own actions.
                actions?.invoke(this)
                notice.actions.forEach { action ->
                    TextButton(
                        onClick = { onAction(action) },
                        modifier = Modifier.testTag(action.testTag),
                        colors = ButtonDefaults.textButtonColors(contentColor = colors.content),
                    ) { Text(text = resolver.resolve(action.label), style = MaterialTheme.typography.labelLarge) }
                }
            }
        }
    }
}

/**
 * Maps the notice kind onto the run-state colors; info uses the active
 * control colors.
 */
@Composable
private fun severityColors(kind: NoticeKind): NoticeColors {
    val states = LocalRunStateColors.current
    // The `when` covers every kind without an else branch, so adding a kind fails to compile until
    // it is mapped here and in severityIcon.
    val tones = when (kind) {
        NoticeKind.Error -> states.failed
        NoticeKind.Warning -> states.stalled
        NoticeKind.Success -> states.complete
        NoticeKind.Info -> activeControlColors()
    }
    // The accent takes the state's main color and tints both the severity icon and the dismiss
    // icon.
    return NoticeColors(container = tones.container, content = tones.onContainer, accent = tones.color)
}

private fun severityIcon(kind: NoticeKind): ImageVector = when (kind) {
    NoticeKind.Error -> Icons.Filled.Error
    NoticeKind.Warning -> Icons.Filled.Warning
    NoticeKind.Success -> Icons.Filled.CheckCircle
    NoticeKind.Info -> Icons.Filled.Info
}
