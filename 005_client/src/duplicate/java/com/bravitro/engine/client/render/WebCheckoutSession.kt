/*
 * Presents the shared PurchaseStateStub object as a PurchaseController for one channel, so the
 * purchase calls made through any instance act on the same object. The only state this class owns
 * is the consent flow. It is decided once, at construction, from the channel type and app name.
 */
package com.bravitro.engine.client.render

import com.bravitro.engine.client.billing.purchase.PurchaseController
import com.bravitro.engine.client.billing.purchase.PurchaseChannel
import com.bravitro.engine.client.billing.purchase.PurchaseResult
import com.bravitro.engine.client.billing.purchase.WithdrawalConsent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Review-only [PurchaseController] that delegates every action to [PurchaseStateStub] and, for the
 * web checkout channel, exposes a fixed consent state for the given app name.
 */
private class WebCheckoutSession(
    override val type: PurchaseChannel,
    appName: String,
) : PurchaseController {
    private val controller = PurchaseStateStub
    /**
     * Wrapped as a read-only StateFlow and never emitted to here, so the consent value stays the
     * same for the life of the instance.
     */
    override val state: StateFlow<WithdrawalConsent?> =
        MutableStateFlow(
            if (type == PurchaseChannel.WEB_CHECKOUT) {
                // On the web checkout channel, the consent always carries the given app name with
                // the flag set to true.
                WithdrawalConsent(appName, true)
            } else {
                // Every other channel starts, and stays, with a null consent.
                null
            },
        )

    override fun applyCode(code: String) = controller.applyCode(code)

    override fun start() = controller.start()

    override fun retry() = controller.retry()

    override fun complete() = controller.complete()

    override fun dismiss() = controller.dismiss()

    override fun reset() = controller.reset()

    override fun isProcessing(): Boolean = controller.isProcessing()

    /**
     * Suspends until the stub yields a result and passes it through unchanged, null included.
     */
    override suspend fun awaitResult(): PurchaseResult? = controller.awaitResult()

    override fun setBusy(busy: Boolean) = controller.setBusy(busy)
}
