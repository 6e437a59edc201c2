package com.bravitro.engine.client.render

/**
 * Private to this file, so it cannot be used from other files.
 */
private class CatalogEntry(val what: String, val catalogValue: Boolean)
