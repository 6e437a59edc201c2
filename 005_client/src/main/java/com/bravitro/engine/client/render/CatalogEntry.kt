package com.bravitro.engine.client.render

/** One flagged catalogue text of a render: what was found and whether the value came from the catalogue. */
internal class CatalogEntry(val what: String, val catalogValue: Boolean)
