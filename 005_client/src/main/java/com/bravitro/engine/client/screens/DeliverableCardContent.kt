/*
 * Immutable display data for a deliverable card; only the title is required.
 */
package com.bravitro.engine.client.screens

data class DeliverableCardContent(
    val title: String,
    val excerpt: String? = null,
    val outcome: String? = null)
