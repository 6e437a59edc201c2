/*
 * Turns reference-source entries into tappable rows that show a site icon and a label.
 * parseSourceEntry splits an entry with ReferenceSources.split, and resolveSources maps each
 * URL-bearing link to a SourceItem with a host and a best-match label, keeping one item per URL.
 * SourceRows draws one row per item and looks up the item's host in LocalSourceLabels to get an
 * icon URL for SiteIcon. SiteIcon shows an outlined fallback until that image loads. Two small
 * helpers detect `<br>` tags and read entity-decoded text from markdown AST nodes.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import co.touchlab.kermit.Logger

import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest

import com.bravitro.engine.api.common.LinkResolver
import com.bravitro.engine.api.common.ReferenceSources
import com.bravitro.engine.api.common.TextReplacer
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.strings.UiString
import com.bravitro.engine.client.theme.SiteFallback

import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.ast.getTextInNode
import org.intellij.markdown.html.entities.EntityConverter

/** Map from host to site icon URL, read by [SourceRows]. */
val LocalSourceLabels =
  staticCompositionLocalOf<Map<String, String>> { emptyMap() }

private val ICON_CORNER_RADIUS = 3.dp
private val ICON_PADDING = 1.dp
/**
 * Passed to ImageRequest.size, so icons are decoded at a small fixed size whatever their source
 * resolution.
 */
private const val ICON_REQUEST_SIZE = 64
private val logger = Logger.withTag("SiteIcon")
/**
 * Caps the URL fragment written to error logs. The query string is dropped first, then only the
 * last 48 characters are kept.
 */
private const val MAX_ERROR_URL_LENGTH = 48
private const val SECONDARY_LENGTH = 28
private const val FRAGMENT_PREFIX = "#"
/**
 * Accepts `<br>`, `<br/>` and `<BR />`, with any whitespace before the optional slash.
 */
private val LINE_BREAK_REGEX = Regex("<br\\s*/?>", RegexOption.IGNORE_CASE)

/** Square site icon loaded from [iconUrl], with an outlined fallback icon. */
@Composable
fun SiteIcon(iconUrl: String?) {
  Box(
    // Square, filling the available height.
    modifier = Modifier.fillMaxHeight().aspectRatio(1f),
    contentAlignment = Alignment.TopStart
  ) {
    // Falls back to the outlined icon when nothing loads.
    var loaded = false
    // A null URL skips loading entirely, and the fallback icon below is drawn instead.
    if (iconUrl != null) {
      val context = LocalPlatformContext.current
      // Keyed on URL and context so the request, and therefore the load, is rebuilt only when
      // either changes.
      val request = remember(iconUrl, context) {
        ImageRequest.Builder(context)
          .data(iconUrl)
          .size(ICON_REQUEST_SIZE)
          .listener(
            onError = { _, result ->
              logger.w(result.throwable) {
                "site icon not loaded: " +
                    iconUrl.substringBefore('?').takeLast(MAX_ERROR_URL_LENGTH)
              }
            }
          )
          .build()
      }
      val painter = rememberAsyncImagePainter(request)
      // Only Success counts as loaded. Empty, loading and error states all keep the fallback
      // visible, and recomposition flips this as the painter state flow emits.
      loaded = painter.state.collectAsState().value is AsyncImagePainter.State.Success
      Image(
        painter = painter,
        contentDescription = null,
        // Loaded icons get a small white rounded backing.
        modifier = Modifier.fillMaxSize().then(
          if (loaded) {
            Modifier.clip(RoundedCornerShape(ICON_CORNER_RADIUS))
              .background(Color.White).padding(ICON_PADDING)
          } else {
            Modifier
          }
        )
      )
    }
    // Drawn on top of the image slot in the same Box while the URL is null or the load has not
    // succeeded.
    if (!loaded) {
      Icon(
        imageVector = Icons.Outlined.SiteFallback,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        tint = MaterialTheme.colorScheme.primary
      )
    }
  }
}

/**
 * Resolves one source item: the host from an https URL, else the last
 * segment of the URL's breadcrumb path, and the label from the text of the
 * best matching link.
 */
fun resolveSource(
  source: String,
  url: String,
  locations: List<ReferenceSources.SourceItem>
): SourceItem? {
  // The https check ignores case, so any other scheme, plain http included, takes the breadcrumb
  // path. A breadcrumb host of "a/b/c" yields "c". A blank or null host makes the whole item
  // resolve to null, and resolveSources then drops it.
  val host = if (url.startsWith("https://", ignoreCase = true)) {
    LinkResolver.externalHost(url)
  } else {
    LinkResolver.getBreadcrumbHost(url)?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
  } ?: return null
  // The label comes from the first link that has the same source (ignoring case) and the same URL.
  // Failing that, any link with the same URL is used, and last a same-source link with no URL.
  // With no match the label is null.
  val linkText = locations.firstOrNull { it.source.equals(source, ignoreCase = true) && it.urlOrNull == url }
    ?: locations.firstOrNull { it.urlOrNull == url }
    ?: locations.firstOrNull { it.source.equals(source, ignoreCase = true) && it.urlOrNull == null }
  return SourceItem(source, url, host, linkText?.text)
}

/**
 * Links without a URL are skipped, and a null source is treated as empty. Every item is matched
 * against the full list, so a label can come from a sibling link. distinctBy keeps the first item
 * for each URL.
 */
fun resolveSources(locations: List<ReferenceSources.SourceItem>): List<SourceItem> =
  locations.mapNotNull { link -> link.urlOrNull?.let { resolveSource(link.source.orEmpty(), it, locations) } }
    .distinctBy { it.url }

/** Parses one source entry into a [QuizCard]. */
fun parseSourceEntry(entry: String): QuizCard {
  val split = ReferenceSources.split(entry)
  // With no URLs the card keeps the untouched entry and is marked incomplete.
  if (split.urls.isEmpty()) return QuizCard(entry, emptyList(), emptyList(), complete = false)
  val reassembled = TextReplacer.replace(split.text) { FRAGMENT_PREFIX }
  // The card is complete only when replacing matches with FRAGMENT_PREFIX leaves the text equal to
  // the split text. Otherwise the original entry is kept as rawText.
  val complete = reassembled == split.text
  return QuizCard(
    rawText = if (complete) split.text else entry,
    locations = split.urls,
    sources = resolveSources(split.urls),
    complete = complete
  )
}

/** Whether [text] is exactly a `<br>` tag. */
fun isLineBreakTag(text: CharSequence): Boolean = LINE_BREAK_REGEX.matches(text)

/** Text of [node] within [text], with escapes processed. */
fun nodeText(node: ASTNode, text: CharSequence): String =
  EntityConverter.replaceEntities(node.getTextInNode(text).toString(), true, true)

/**
 * Clickable rows, one per source: the site's icon, the label and, beneath
 * it, the breadcrumb.
 */
@Composable
fun SourceRows(items: List<SourceItem>, onOpen: (String) -> Unit) {
  // Hosts missing from the map give a null icon URL, so those rows show the fallback icon.
  val labels = LocalSourceLabels.current
  val s = LocalStringResolver.current
  Column {
    items.forEachIndexed { index, item ->
      val openCard = remember(onOpen, item) { { onOpen(item.url) } }
      Row(
        modifier = Modifier.fillMaxWidth()
          .clip(MaterialTheme.shapes.small)
          .clickable(onClickLabel = s.resolve(UiString.CARD_ACTION_OPEN), onClick = openCard)
          .padding(horizontal = 4.dp, vertical = 8.dp)
          .testTag(UiKeys.markdownSourceRowKey(index)),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        Box(Modifier.size(20.dp)) { SiteIcon(labels[item.host]) }
        Column(Modifier.weight(1f)) {
          // The breadcrumb stands in when no link text was found.
          Text(
            text = item.label ?: item.breadcrumb,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
          )
          // The breadcrumb gets its own line only under a real label, so it never appears twice.
          if (item.label != null) {
            Text(
              text = item.breadcrumb,
              style = MaterialTheme.typography.bodySmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis
            )
          }
        }
      }
    }
  }
}
