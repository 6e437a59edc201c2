/*
 * Turns a navigator into a plain callback that opens plans from the daily picture on every call.
 */
package com.bravitro.engine.client.nav

/** Bound reference to [EngineRootComponent.dismissDailyPicture] (leaves the daily picture for the plans). */
internal class PlansFromPictureRef(private val receiver: EngineRootComponent) : () -> Unit {
    fun plansFromDailyPicture2() {
        receiver.dismissDailyPicture()
    }

    override fun invoke() = plansFromDailyPicture2()
}
