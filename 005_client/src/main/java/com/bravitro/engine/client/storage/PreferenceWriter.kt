/*
 * Stores a preference by passing its key and value straight to DesktopPaths.installIdentity.
 */
package com.bravitro.engine.client.storage

fun savePreference(key: String, value: String) {
    DesktopPaths.installIdentity(key, value)
}
