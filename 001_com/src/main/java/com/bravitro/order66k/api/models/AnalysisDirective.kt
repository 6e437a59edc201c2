package com.bravitro.order66k.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What the user is asking the AI to do for this turn.
 */
@Serializable
enum class AnalysisDirective(val value: String) {
   /**
    * SerialName and value hold the same string, so serialized form and fromValue lookups agree.
    */
   @SerialName("default") DEFAULT("default"),
   @SerialName("optimize") OPTIMIZE("optimize"),
   @SerialName("simplify") SIMPLIFY("simplify"),
   @SerialName("fix-errors") FIX_ERRORS("fix-errors"),
   @SerialName("quick-fix") QUICK_FIX("quick-fix"),
   @SerialName("interview") INTERVIEW("interview");

   companion object {
      /**
       * Matching is exact and case-sensitive, so "Optimize" or unknown strings yield DEFAULT.
       */
      fun fromValue(value: String): AnalysisDirective {
         // Unknown values fall back to DEFAULT.
         return entries.firstOrNull { it.value == value } ?: DEFAULT
      }
   }
}
