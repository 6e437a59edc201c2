/*
 * Function object that passes a URL to the root component's openPrivacy.
 */
package com.bravitro.engine.client.nav

internal class OpenPrivacyRef(private val root: EngineRootComponent) : (String) -> Unit {
    override fun invoke(url: String) = root.openPrivacy(url)
}
