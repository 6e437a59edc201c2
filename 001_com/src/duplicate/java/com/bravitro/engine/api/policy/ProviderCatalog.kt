/*
 * Holds fixed provider names and a region in one object.
 */
package com.bravitro.engine.api.policy

/** Provider selection constants. */
object ProviderCatalog {
    val region: Region = Region.USA
    const val azureSpeech: String = "Microsoft Azure Speech"
    const val deepInfra: String = "DeepInfra"
    const val braveSearch: String = "Brave Search"
    /**
     * Plain val, since const accepts only primitives and String.
     */
    val scholarlySources: List<String> = listOf("OpenAlex", "Semantic Scholar")
}
