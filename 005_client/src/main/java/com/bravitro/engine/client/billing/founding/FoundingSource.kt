package com.bravitro.engine.client.billing.founding

import co.touchlab.kermit.Logger

import com.bravitro.engine.api.client.ClientFlavorSpec
import com.bravitro.engine.api.founding.FoundingProgrammeState
import com.bravitro.engine.api.founding.FoundingStatusResponse
import com.bravitro.engine.client.net.AccountStateStore
import com.bravitro.engine.shared.subscription.FoundingTiers
import com.bravitro.engine.shared.subscription.SubscriptionFlavorRegistry

import java.util.concurrent.CancellationException

/**
 * Reads the founding endpoints: the places line and the founder's status.
 */
public interface FoundingSource {
    /** The places line; null when the read fails. */
    public suspend fun fetchPlaces(): FoundingProgrammeState?

    /** The founder's status; null when the read fails. */
    public suspend fun fetchStatus(): FoundingStatusResponse?

    public companion object {
        /** A source over the account store's client, or null when the spec's offering has no founding line. */
        public fun fromSpec(
            spec: ClientFlavorSpec,
            accountStore: AccountStateStore,
        ): FoundingSource? = if (FoundingTiers.isLifetimePlan(SubscriptionFlavorRegistry.flavorForOffering(spec.revenueCat.offeringId))) {
            // Only an offering that the catalog marks founding-eligible gets a source; callers
            // treat null as "show no founding line".
            DefaultFoundingSource(accountStore)
        } else {
            null
        }

        /**
         * Logs one read's failure under the `Founding` tag and yields null.
         * Cancellation passes through: a cancelled read is not a failure.
         */
        internal suspend fun <T> readOrLog(name: String, read: suspend () -> T): T? =
            try {
                read()
            } catch (cause: CancellationException) {
                // Rethrown before the generic catch below, which would otherwise swallow
                // cancellation as a logged failure.
                throw cause
            } catch (cause: Exception) {
                // Only the exception's class name is logged, not its message.
                Logger.withTag("Founding")
                    .w { "founding $name not read (${cause::class.simpleName}); the line is not shown" }
                // Every other failure, including a non-2xx status or an ApiException from the
                // status read, ends as null.
                null
            }
    }
}
