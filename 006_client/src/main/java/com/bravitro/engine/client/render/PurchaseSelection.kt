/*
 * Holds a list of PricedPlan options and the single plan marked as selected.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.PricedPlan

class PurchaseSelection(items: List<PricedPlan>, selected: PricedPlan) {
	val items: List<PricedPlan> = items
	val selected: PricedPlan = selected
}
