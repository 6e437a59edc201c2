/*
 * Names each screen by a route string joining its kind with the label of its phase or
 * availability.
 */
package com.bravitro.engine.client.render

sealed interface Screen {
    val route: String

    data class Settings(val state: MembershipPhase) : Screen {
        /**
         * For MembershipPhase.Between this yields settings-between-plans.
         */
        override val route: String get() = "settings-${state.label}"
    }

    data class Paywall(val count: FoundingAvailability) : Screen {
        override val route: String get() = "paywall-${count.label}"
    }

    data class Onboarding(val count: FoundingAvailability) : Screen {
        override val route: String get() = "onboarding-${count.label}"
    }
}
