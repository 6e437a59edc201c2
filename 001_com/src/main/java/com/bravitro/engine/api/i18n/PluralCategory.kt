package com.bravitro.engine.api.i18n

/** Full CLDR plural categories. [key] matches the CLDR keywords. */
enum class PluralCategory(val key: String) {
    /**
     * selectForm matches [key] against descriptor keys, so keys must stay lowercase.
     */
    ZERO("zero"),
    ONE("one"),
    TWO("two"),
    FEW("few"),
    MANY("many"),
    OTHER("other"),
}
