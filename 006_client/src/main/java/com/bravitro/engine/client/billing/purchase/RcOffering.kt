/*
 * Holds one offering's identifier together with its ordered package list.
 */
package com.bravitro.engine.client.billing.purchase

data class RcOffering(val identifier: String, val packages: List<RcPackage>)
