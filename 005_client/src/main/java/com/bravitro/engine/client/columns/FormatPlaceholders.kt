/*
 * Parses printf-style `%s`/`%d` specifiers out of a string with `parse`, splitting them into
 * numbered (`%1$s`), plain (`%s`) and malformed forms. The result is a `PlaceholderSet` that
 * callers query or render as a specifier list.
 */
package com.bravitro.engine.client.columns

public object FormatPlaceholders {

  public class PlaceholderSet(
    private val numbered: Set<Pair<Int, Char>>,
    private val plain: List<Char>,
    private val broken: List<String>,
  ) {
    public fun numbered(): Set<Pair<Int, Char>> = numbered

    public fun plain(): List<Char> = plain

    public fun broken(): List<String> = broken

    public val isMixed: Boolean
      get() = numbered.isNotEmpty() && plain.isNotEmpty()

    public val isEmpty: Boolean
      get() = numbered.isEmpty() && plain.isEmpty()

    /**
     * Numbered positions win; otherwise plain specifiers get 1-based positions by order, so "%s
     * %d" gives {1='s', 2='d'}.
     */
    public fun toIndexMap(): Map<Int, Char> =
      if (numbered.isNotEmpty()) numbered.toMap()
      else plain.withIndex().associate { (i, c) -> (i + 1) to c }

    public fun toSpecifierList(): String {
      val numberedPart = numbered.sortedBy { it.first }.map { "%${it.first}\$${it.second}" }
      val plainPart = plain.map { "%$it" }
      // Numbered ones come first, sorted by position; an empty set renders as "none".
      return (numberedPart + plainPart).joinToString(" ").ifEmpty { "none" }
    }
  }

  private val numberedPattern = Regex("""%(\d)\$([sd])""")
  private val plainPattern = Regex("""%([sd])""")
  private val brokenPattern = Regex(
    "[％﹪]\\s?\\d?\\s?\\$?\\s?[sdSD]" +
      "|%\\d\\$(?![sd])" +
      "|%\\d[sd]" +
      "|(?<![%\\d])\\d\\$[sd]" +
      "|%\\d?\\$?[SD]",
  )
  private val specifierPattern = Regex("""%(?:\d\$)?[sd]""")

  public fun simplePattern(): Regex = specifierPattern

  public fun parse(value: String): PlaceholderSet {
    val numbered = numberedPattern.findAll(value)
      .map { it.groupValues[1].toInt() to it.groupValues[2][0] }
      .toSet()
    // A space rather than nothing keeps the text around a removed match from joining: in "%%1$sd",
    // removal would leave "%d", a false plain match.
    val valueWithoutNumbered = numberedPattern.replace(value, " ")
    val plain = plainPattern.findAll(valueWithoutNumbered).map { it.groupValues[1][0] }.toList()
    // Scanned on the original value, so broken forms such as "%1s" or "%S" are found whatever the
    // other patterns took.
    val broken = brokenPattern.findAll(value).map { it.value }.toList()
    return PlaceholderSet(numbered, plain, broken)
  }
}
