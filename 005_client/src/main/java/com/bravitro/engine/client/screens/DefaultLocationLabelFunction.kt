/*
 * Exposes screen.defaultLocationLabel as a (String) -> String value, returning the screen's label
 * for each location unchanged.
 */
package com.bravitro.engine.client.screens

internal class DefaultLocationLabelFunction(
    private val screen: PlanScreenContract,
) : (String) -> String {
    override fun invoke(location: String): String = screen.defaultLocationLabel(location)
}
