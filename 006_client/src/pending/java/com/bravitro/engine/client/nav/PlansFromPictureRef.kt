/*
 * Turns a navigator into a plain callback that opens plans from the daily picture on every call.
 */
package com.bravitro.engine.client.nav

/** Bound reference to [Navigator.plansFromDailyPicture]. */
internal class PlansFromPictureRef(private val receiver: Navigator) : () -> Unit {
    fun plansFromDailyPicture2() {
        receiver.plansFromDailyPicture()
    }

    override fun invoke() = plansFromDailyPicture2()
}
