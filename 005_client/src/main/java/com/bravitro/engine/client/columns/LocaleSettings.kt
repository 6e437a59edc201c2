/*
 * Holds language profiles plus two lists of plain string identifiers.
 */
package com.bravitro.engine.client.columns

public class LocaleSettings(
    public val languages: List<LanguageProfile>,
    public val withoutEnglish: List<String>,
    public val serverOwners: List<String>,
)
