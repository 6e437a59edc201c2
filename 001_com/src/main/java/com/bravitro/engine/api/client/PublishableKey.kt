package com.bravitro.engine.api.client

import kotlinx.serialization.Serializable

/**
 * The app's publishable key.
 */
@Serializable
// toString never exposes the raw value.
public class PublishableKey(public val value: String) {
    /**
     * Only string conversion is masked; serialization still writes value in full.
     */
    override fun toString(): String = "PublishableKey(***)"
}
