/*
 * Maps a count to a PluralCategory through each rule's categoryFor lambda, which Language entries
 * attach. Each rule yields only some categories, so a descriptor key outside that set is never
 * picked directly.
 */
package com.bravitro.engine.api.i18n

enum class PluralRule(val categoryFor: (Int) -> PluralCategory) {
    ONE_OTHER(
        { n ->
            if (n == 1) {
                PluralCategory.ONE
            } else {
                PluralCategory.OTHER
            }
        },
    ),
    ZERO_ONE_ONE(
        { n ->
            if (n == 0 || n == 1) {
                PluralCategory.ONE
            } else {
                PluralCategory.OTHER
            }
        },
    ),
    /**
     * Teens override the last digit: 21 gives ONE, 11 MANY, 23 FEW and 13 MANY.
     */
    EAST_SLAVIC(
        {
            val mod10 = it % 10
            val mod100 = it % 100
            when {
                mod10 == 1 && mod100 != 11 -> PluralCategory.ONE
                mod10 in 2..4 && mod100 !in 12..14 -> PluralCategory.FEW
                else -> PluralCategory.MANY
            }
        },
    ),
    POLISH(
        {
            val mod10 = it % 10
            val mod100 = it % 100
            when {
                // Only an exact 1 is ONE, so 21 gives MANY here, while 22 still gives FEW.
                it == 1 -> PluralCategory.ONE
                mod10 in 2..4 && mod100 !in 12..14 -> PluralCategory.FEW
                else -> PluralCategory.MANY
            }
        },
    ),
    ARABIC(
        {
            val mod100 = it % 100
            when {
                it == 0 -> PluralCategory.ZERO
                it == 1 -> PluralCategory.ONE
                it == 2 -> PluralCategory.TWO
                // These ranges use n % 100: 103 gives FEW, 111 gives MANY, and 100 and 102 fall to
                // OTHER.
                mod100 in 3..10 -> PluralCategory.FEW
                mod100 in 11..99 -> PluralCategory.MANY
                else -> PluralCategory.OTHER
            }
        },
    ),
    NONE({ PluralCategory.OTHER }),
}
