package com.bravitro.engine.client.render

// A catalog check: what is checked and the catalog's value for it.
private class CatalogItem(val what: String, val catalogValue: Boolean)
