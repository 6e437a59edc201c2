/*
 * Holds one package's identifier, raw package-type string and its product.
 */
package com.bravitro.engine.client.billing.purchase

data class RcPackage(val identifier: String, val packageType: String, val product: RcProduct)
