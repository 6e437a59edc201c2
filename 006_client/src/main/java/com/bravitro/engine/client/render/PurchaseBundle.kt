/*
 * Groups a name and feature strings with one PurchaseRequest, storing each constructor argument
 * unchanged.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.PurchaseRequest

class PurchaseBundle(name: String, product: PurchaseRequest, features: List<String>) {
	val name: String = name
	val product: PurchaseRequest = product
	val features: List<String> = features
}
