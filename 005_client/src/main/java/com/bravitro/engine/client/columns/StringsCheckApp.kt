/*
 * Command-line entry that builds the language catalog and runs every registered check over each
 * language's lines. It then writes per-language Markdown reports, a summary, counts and per-side
 * TSV exports under the out directory. Missing-English findings are added to the English profile
 * only, one for each name in withoutEnglish.
 */
package com.bravitro.engine.client.columns

import java.io.File
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    // Arguments pair up as name and value, so --out build --flavor x gives out=build and flavor=x,
    // and a repeated name keeps its last value.
    val options = args.toList().chunked(2).associate { (name, value) -> name.removePrefix("--") to value }
    val out = File(options.getValue("out"))
    val languages = FlavorCatalogBuilder.buildCatalog(
        textClass = options.getValue("reader-notes"),
        flavorClass = options.getValue("register"),
        flavorId = options["flavor"] ?: "kvinta"
    )
    val profiles = linkedMapOf<String, Language>()
    languages.languages.forEach { profile ->
        profiles[profile.name] = Language(profile.name, profile.locale, profile.scripts, profile.lines, profiles)
    }

    val findings = profiles.mapValues { (id, profile) ->
        val missing = if (profile.isEnglish) {
            languages.withoutEnglish.map {
                LintFinding(LintRule.MISSING, TranslationEntry(Side.CLIENT, it, null, ""), "no English value")
            }
        } else {
            emptyList()
        }
        val profileFindings = profile.lines.flatMap { entry ->
            checks.flatMap { check ->
                check.check(entry, profile)
            }
        }
        missing + profileFindings
    }

    val report = FindingsReport(profiles, findings, languages.serverOwners)
    val mechanicalDir = File(out, "mechanical").also { it.mkdirs() }
    profiles.keys.forEach { id ->
        File(mechanicalDir, "$id.md").writeText(report.buildFindingsLanguageReport(id))
    }
    File(mechanicalDir, "SUMMARY.md").writeText(report.buildFindingsSummary())
    File(mechanicalDir, "counts.properties").writeText(report.buildFindingCountsExport())

    // One TSV per side and language.
    val export = File(out, "export").also { it.mkdirs() }
    profiles.forEach { (id, profile) ->
        Side.entries.forEach { side ->
            val bySheet = profile.lines.filter { it.language == side }
            // A side with no lines for this language gets no TSV file.
            if (bySheet.isNotEmpty()) {
                File(export, outputFileName(side, id)).writeText(FindingsReport.buildExportTsv(bySheet))
            }
        }
    }
    println(report.buildFindingsSummary())
    println("[stringsCheck] ${profiles.size} languages, ${findings.values.sumOf { it.size }} findings → ${out.absolutePath}")
    exitProcess(0)
}

/**
 * Client files are named by the language alone, as de.tsv, while other sides are prefixed with
 * their id.
 */
private fun outputFileName(side: Side, id: String): String =
    if (side == Side.CLIENT) "$id.tsv" else "${side.id}-$id.tsv"
