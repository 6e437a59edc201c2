/*
 * Shows a small read-status line for one file reference on a tool call. isWorkspacePath first
 * filters out anything that is not a top-level file with a supported extension. MaterialReadLabel
 * strips leading slashes to get the key used by the MaterialReads table. It then looks up the
 * file's verdict and whether it is being read, and picks localized status text. Finally it draws
 * an optional icon or spinner before that text.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.bravitro.engine.api.workspace.WorkspaceFileTypes
import com.bravitro.engine.api.workspace.MaterialReadState
import com.bravitro.engine.client.UiTestTags
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.strings.UiText

/**
 * 读取最长多久才放弃（毫秒）。
 */
const val READ_TIMEOUT_MS = 3 * 60_000L

/**
 * 当前的资料读取验证表。
 *
 * 默认值给一个空的 —— 漏了 Provider 只会得到"什么都不显示"。
 */
val LocalMaterialReads: ProvidableCompositionLocal<MaterialReads> = compositionLocalOf { MaterialReads() }

/**
 * 这个引用是不是工作区里的文件路径。
 *
 * 两道：去掉开头的 '/' 后不再含目录分隔符，且后缀是已知类型。
 */
fun isWorkspacePath(ref: String): Boolean =
    '/' !in ref.trimStart('/') && WorkspaceFileTypes.supportedExtensions.contains(WorkspaceFileTypes.extensionOf(ref))

/**
 * 一条 ToolCall 上的读取验证行。
 *
 * - √ = 已读完
 * - 圈圈 = 还没有判定、正在读
 * - 其余状态只显示文字
 */
@Composable
fun MaterialReadLabel(
    path: String,
    reads: MaterialReads,
    /** 消息已发出：此时未读的路径不再出提示。 */
    sent: Boolean,
    modifier: Modifier = Modifier,
) {
    // Non-workspace references draw nothing; for example "/notes.md" passes if md is supported,
    // while "docs/notes.md" fails because of its inner slash.
    if (!isWorkspacePath(path)) return

    // Both verdicts and reading are keyed by the relative form, so "/a.pdf" is looked up as
    // "a.pdf".
    val relativePath = path.trimStart('/')
    val verdict = reads.verdicts[relativePath]

    val resolver = LocalStringResolver.current
    // Each early return below leaves the label out entirely, since no Row is emitted.
    val status = when (verdict) {
        MaterialReadState.READ -> resolver.resolve(UiText.MATERIAL_READ_DONE)
        MaterialReadState.PARTLY_READ -> resolver.resolve(UiText.MATERIAL_READ_PARTLY)
        MaterialReadState.NOT_READ -> {
            // After sending, an unread path shows nothing rather than the on-send text.
            if (sent) return
            resolver.resolve(UiText.MATERIAL_READ_ON_SEND)
        }

        else -> {
            // 没有判定也不在读取中：什么都不显示
            if (relativePath !in reads.reading) return
            // Reached for a null verdict or any state not listed above, and only when the path is
            // in reading.
            resolver.resolve(UiText.MATERIAL_READ_IN_PROGRESS)
        }
    }

    // Replacing the children's semantics makes the icon and text announce as one status string.
    Row(
        modifier = modifier
            .clearAndSetSemantics { contentDescription = status }
            .testTag(UiTestTags.sessionMaterialReadKey(relativePath)),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Picks only the leading glyph: a check for READ, a spinner for a null verdict, and no
        // glyph for every other case.
        when (verdict) {
            MaterialReadState.READ -> {
                // 已读完：打勾
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }

            null -> {
                // 正在读：一枚很小的环
                CircularProgressIndicator(
                    modifier = Modifier.size(10.dp),
                    strokeWidth = 1.5.dp,
                )
            }

            else -> Unit
        }

        // Status text is capped at two lines and ellipsized past that.
        Text(
            text = status,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
