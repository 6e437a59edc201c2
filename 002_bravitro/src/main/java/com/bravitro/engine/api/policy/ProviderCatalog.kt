/*
 * Fixed provider display names, the data region and the scholarly source names, all set at
 * initialisation.
 */
package com.bravitro.engine.api.policy

/** Metadata for the provider set. */
object ProviderCatalog {
    const val deepInfraName = "DeepInfra"
    const val azureSpeechName = "Microsoft Azure Speech"
    const val braveSearchName = "Brave Search"
    val dataRegion: DataRegion = DataRegion.USA
    val scholarlySources = listOf("OpenAlex", "Semantic Scholar", "Europe PMC")
}
