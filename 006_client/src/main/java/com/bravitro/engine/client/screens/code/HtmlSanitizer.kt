package com.bravitro.engine.client.screens.code

import com.bravitro.engine.api.codeblock.FencedFileParser
import com.bravitro.engine.api.codeblock.Language

/**
 * Prepares archived HTML entries for display. It inlines linked stylesheets from the archive, strips
 * active markup, and wraps the result in a document that carries a restrictive Content-Security-Policy.
 */
object HtmlSanitizer {
  /**
   * Policy pinned into every prepared document: no script sources, form targets, frames, or external
   * subresources; inline styles and data: media only.
   */
  const val contentSecurityPolicy: String = "default-src 'none'; " +
    "style-src 'unsafe-inline'; img-src data:; font-src data:; media-src data:; " +
    "script-src 'none'; frame-src 'none'; form-action 'none'; base-uri 'none'"

  /** Hostile markup nests hand the stripper fresh work every pass; cap the loop, don't spin. */
  private const val maxPasses: Int = 8

  /** Tags whose opening tags are removed from the prepared markup. */
  private val dropTags: List<String> = listOf("meta", "base")

  /**
   * Case-insensitive so that `<SCRIPT>`, `HREF=` and `onClick=` match like their lowercase forms.
   */
  private val regexOptions: Set<RegexOption> = setOf(RegexOption.IGNORE_CASE)
  private val stylesheetLinkPattern = Regex("<link\\b[^>]*\\brel\\s*=\\s*[\"']?stylesheet[\"']?[^>]*>", regexOptions)
  private val hrefPattern = Regex("\\bhref\\s*=\\s*[\"']?([^\"'\\s>]+)", regexOptions)
  private val dangerousPatterns: List<Regex> by lazy {
    listOf(
      Regex("<script\\b[\\s\\S]*?</script\\s*>", regexOptions),
      Regex("<script\\b[^>]*>", regexOptions),
      Regex("\\s+on[a-z]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]+)", regexOptions),
      Regex("[\"']\\s*javascript:[^\"']*[\"']", regexOptions),
      Regex("\\b(href|action|formaction)\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]+)", regexOptions),
    )
  }

  fun filterByKind(entries: List<FencedFileParser.ParsedFile>): List<FencedFileParser.ParsedFile> =
    entries.filter { it.language == Language.HTML }

  /**
   * Inline every stylesheet the entry links from the archive, then strip active content and pin the
   * CSP meta. Links to sheets that are not in the archive are dropped.
   */
  fun inlineStylesheets(entry: FencedFileParser.ParsedFile, archiveEntries: List<FencedFileParser.ParsedFile>): String {
    // The directory part of the entry path, for example "docs/a/index.html" gives "docs/a". It is
    // "" for an entry at the archive root.
    val entryDir = entry.path.substringBeforeLast('/', "")
    val byPath: Map<String, FencedFileParser.ParsedFile> = archiveEntries.associateBy { it.path }
    val withStyles: String = stylesheetLinkPattern.replace(entry.content) { link ->
      val href = hrefPattern.find(link.value)?.groupValues?.get(1).orEmpty()
      // A link whose href does not resolve inside the archive is removed rather than left in
      // place.
      val resolved: String = resolvePath(entryDir, href) ?: return@replace ""
      val content: String = byPath[resolved]?.content ?: return@replace ""
      "<style>\n${content.replace("</style", "<\\/style", ignoreCase = true)}\n</style>"
    }
    // Inlining must run before stripping, because stripping removes every href attribute,
    // including the one on each stylesheet link.
    return toDocument(stripActiveContent(withStyles))
  }

  /**
   * Only the caller's markup goes through stripTags, so the meta tags prepended here survive while
   * any meta or base tags in the content are removed.
   */
  fun toDocument(sanitized: String): String =
    "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
      "<meta http-equiv=\"Content-Security-Policy\" content=\"$contentSecurityPolicy\">" +
      "<meta name=\"referrer\" content=\"no-referrer\">" +
      "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n" +
      stripTags(sanitized, dropTags)

  /**
   * Replace each opening tag of the named tags (from its `<` through the next `>`) with a space,
   * repeating until a pass changes nothing so split or nested payloads converge. If the pass cap is
   * ever reached, any remaining `<` becomes `&lt;` so no literal markup survives.
   */
  private fun stripTags(html: String, tags: List<String>): String {
    var current: String = html
    repeat(maxPasses) {
      val out = StringBuilder(current.length)
      var changed = false
      var index = 0
      while (index < current.length) {
        val tagEnd: Int? = if (current[index] == '<') {
          tags.firstNotNullOfOrNull { tag -> findTagEnd(current, tag, index) }
        } else {
          null
        }
        if (tagEnd != null) {
          changed = true
          out.append(' ')
          // The whole opening tag collapses to one space, and scanning resumes just past its `>`.
          index = tagEnd
        } else {
          out.append(current[index])
          index++
        }
      }
      current = out.toString()
      if (!changed) return current
    }
    return current.replace("<", "&lt;")
  }

  /** End index (exclusive) of a `<tag ...>` element starting at [start], or null if not that tag. */
  private fun findTagEnd(s: String, tag: String, start: Int): Int? {
    if (!s.regionMatches(start + 1, tag, 0, tag.length, ignoreCase = true)) return null
    val next: Char? = s.getOrNull(start + tag.length + 1)
    // Needs a delimiter after the name so that `<metadata` or `<basefont` is not matched. A null
    // here means the name ends the input.
    val started: Boolean = next == null || next.isWhitespace() || next == '/' || next == '>'
    if (!started) return null
    val close = s.indexOf('>', start)
    // An unterminated tag consumes the rest of the input.
    return if (close < 0) s.length else close + 1
  }

  /**
   * Resolve [href] against [baseDir] inside the archive; null for blank, external, protocol-relative
   * or data: URLs, and for paths that climb above the archive root.
   */
  private fun resolvePath(baseDir: String, href: String): String? {
    if (href.isBlank() || "://" in href || href.startsWith("//") || href.startsWith("data:")) return null
    val parts = if (href.startsWith("/")) mutableListOf<String>() else baseDir.split('/').filter { it.isNotEmpty() }.toMutableList()
    // Query and fragment are dropped. For example, baseDir "docs/a" with "../css/s.css?v=2"
    // resolves to "docs/css/s.css".
    for (segment in href.substringBefore('?').substringBefore('#').trimStart('/').split('/')) {
      when (segment) {
        "", "." -> Unit
        ".." -> if (parts.isNotEmpty()) parts.removeAt(parts.lastIndex) else return null
        else -> parts.add(segment)
      }
    }
    return parts.joinToString("/")
  }

  /**
   * Strip active content (scripts, inline handlers, javascript: URLs, href/action/formaction
   * attributes). Loops because removals expose new tokens (`<scr<script>ipt>`). Everything stripped
   * is replaced with whitespace so words never join; if the pass cap is reached, any remaining `<`
   * becomes `&lt;`.
   */
  private fun stripActiveContent(html: String): String {
    var current: String = html
    repeat(maxPasses) {
      // Order matters: whole script blocks are removed before bare opening tags.
      val sanitized: String = dangerousPatterns.fold(current) { working, pattern -> pattern.replace(working, " ") }
      if (sanitized == current) return sanitized
      current = sanitized
    }
    return current.replace("<", "&lt;")
  }
}
