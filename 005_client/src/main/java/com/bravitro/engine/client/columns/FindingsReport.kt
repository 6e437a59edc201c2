package com.bravitro.engine.client.columns

public class FindingsReport(
  private val languages: Map<String, Language>,
  private val findings: Map<String, List<LintFinding>>,
  private val serverOwners: List<String>,
) {

  private fun countFindings(language: String, side: Side, rule: LintRule): Int =
    findings.getValue(language).count { it.rule == rule && it.span.language == side }

  private fun countLines(language: String, side: Side): Int =
    languages.getValue(language).lines.count { it.language == side }

  public fun buildFindingsLanguageReport(language: String): String {
    val sb = StringBuilder()
    sb.appendLine("# Strings, mechanical findings: $language")
    sb.appendLine()
    sb.appendLine("Written by `./gradlew :client-engine:stringsCheck` from the compiled catalogs; do not edit. The full values are in")
    sb.appendLine("`export/$language.tsv` and `export/server-$language.tsv`; a cell here is cut at $CELL_LIMIT characters.")
    sb.appendLine("Lines read: ${countLines(language, Side.CLIENT)} client keys, ${countLines(language, Side.SERVER)} server-side lines.")
    sb.appendLine()
    sb.appendLine("| Class | Client | Server |")
    sb.appendLine("|---|---:|---:|")
    LintRule.entries.forEach { rule ->
      sb.appendLine(
        "| ${rule.title} (`${rule.code}`) " +
          "| ${countFindings(language, Side.CLIENT, rule)} " +
          "| ${countFindings(language, Side.SERVER, rule)} |",
      )
    }
    LintRule.entries.forEach { rule ->
      // Ordered by origin, then by offset from highest to lowest, then by key.
      val ruleFindings = findings.getValue(language)
        .filter { it.rule == rule }
        .sortedWith(compareBy<LintFinding> { it.span.language }.thenByDescending { it.offset }.thenBy { it.span.key })
      if (ruleFindings.isEmpty()) return@forEach
      sb.appendLine()
      sb.appendLine("## ${rule.title}: ${ruleFindings.size}")
      sb.appendLine()
      sb.appendLine(rule.description)
      sb.appendLine()
      sb.appendLine("| Key | English | $language | Finding |")
      sb.appendLine("|---|---|---|---|")
      ruleFindings.forEach { finding ->
        val span = finding.span
        val key = if (span.language == Side.SERVER) "${Side.SERVER.id}:${span.key}" else span.key
        sb.appendLine(
          "| `$key` " +
            "| ${escapeCell(span.reference ?: "")} " +
            "| ${escapeCell(span.value)} " +
            "| ${escapeCell(finding.message)} |",
        )
      }
    }
    return sb.toString()
  }

  public fun buildFindingsSummary(): String {
    val sb = StringBuilder()
    sb.appendLine("# Strings, mechanical findings: summary")
    sb.appendLine()
    sb.appendLine("Written by `./gradlew :client-engine:stringsCheck` from the compiled catalogs; do not edit. Counts are lines with at")
    sb.appendLine("least one finding of the class; `counts.properties` holds the same numbers, and `<language>.md` the keys.")
    Side.entries.forEach { side ->
      val withLines = languages.keys.filter { countLines(it, side) > 0 }
      sb.appendLine()
      sb.appendLine(
        if (side == Side.CLIENT) "## Client catalog"
        else "## Server-side lines (${serverOwners.joinToString()})",
      )
      sb.appendLine()
      sb.appendLine("| Language | Lines | ${LintRule.entries.joinToString(" | ") { it.code }} | Total |")
      sb.appendLine("|---|---:|${LintRule.entries.joinToString("") { "---:|" }}---:|")
      withLines.forEach { language ->
        val counts = LintRule.entries.map { countFindings(language, side, it) }
        sb.appendLine("| $language | ${countLines(language, side)} | ${counts.joinToString(" | ")} | ${counts.sum()} |")
      }
    }
    sb.appendLine()
    sb.appendLine("## Classes")
    sb.appendLine()
    LintRule.entries.forEach { rule ->
      sb.appendLine("- `${rule.code}` \u2014 ${rule.title}. ${rule.description}")
    }
    return sb.toString()
  }

  public fun buildFindingCountsExport(): String {
    val sb = StringBuilder()
    sb.appendLine(
      "# Lines with a finding, per origin, language and class (FindingClass.id). " +
        "Written by :client-engine:stringsCheck.",
    )
    Side.entries.forEach { side ->
      languages.keys.sorted().forEach { language ->
        if (countLines(language, side) == 0) return@forEach
        LintRule.entries.forEach { rule ->
          sb.appendLine("${side.id}.$language.${rule.code}=${countFindings(language, side, rule)}")
        }
      }
    }
    return sb.toString()
  }

  public companion object {
    private const val CELL_LIMIT = 160

    // Makes a value safe for a markdown table cell and cuts it at CELL_LIMIT characters.
    private fun escapeCell(value: String): String {
      val escaped = value
        .replace("\\", "\\\\")
        .replace("|", "\\|")
        .replace("\r", "")
        .replace("\n", " \u23ce ")
      return if (escaped.length <= CELL_LIMIT) escaped else escaped.take(CELL_LIMIT) + "\u2026"
    }

    public fun buildExportTsv(lines: List<TranslationEntry>): String {
      val sb = StringBuilder()
      sb.appendLine("key\tenglish\ttranslation")
      lines.forEach { line ->
        sb.appendLine(listOf(line.key, line.reference ?: "", line.value).joinToString("\t", transform = ::escaped))
      }
      return sb.toString()
    }

    private fun escaped(value: String): String =
      value
        .replace("\\", "\\\\")
        .replace("\t", "\\t")
        .replace("\r", "\\r")
        .replace("\n", "\\n")
  }
}
