/*
 * Wraps one navigator so that a URL callback, possibly null, is passed unchanged to its privacy
 * opener.
 */
package com.bravitro.engine.client.nav

/** Bound reference to [Navigator.openPrivacy]. */
internal class PrivacyLinkRef(private val receiver: Navigator) : (String?) -> Unit {
    fun openPrivacy2(url: String?) {
        receiver.openPrivacy(url)
    }

    override fun invoke(p1: String?) = openPrivacy2(p1)
}
