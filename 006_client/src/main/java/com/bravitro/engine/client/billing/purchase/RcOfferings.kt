/*
 * Holds the optional current offering plus every offering keyed by string.
 */
package com.bravitro.engine.client.billing.purchase

data class RcOfferings(val current: RcOffering?, val all: Map<String, RcOffering>)
