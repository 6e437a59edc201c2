/*
 * Holds one billing plan that kotlinx.serialization reads and writes, with snake_case JSON keys
 * mapped to properties through SerialName.
 */
package com.bravitro.engine.api.cost

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When the JSON omits packageIdentifier, recommended or foundingExtraCredits, decoding uses their
 * defaults; every other property must be present.
 */
@Serializable
data class BillingPlan(
    /** 스토어 상품 식별자. */
    @SerialName("product_id") val productId: String,
    @SerialName("package_id") val packageId: String,
    @SerialName("package_identifier") val packageIdentifier: String = "",
    val name: String,
    /** 마이크로 단위 금액. */
    @SerialName("amount_micros") val amountMicros: Long,
    val currency: String,
    val period: String,
    val credits: Long,
    val recommended: Boolean = false,
    /** 초기 회원 추가 크레딧. */
    @SerialName("founding_extra_credits") val foundingExtraCredits: Map<Int, Long> = emptyMap(),
)
