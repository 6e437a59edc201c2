/*
 * Pairs a country code with a display name, compared by value.
 */
package com.bravitro.engine.client

data class CountryOption(val code: String, val name: String)
