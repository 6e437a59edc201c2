package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AlternativeApproach(
   /** Short codename or approach name */
   val name: String,

   /** e.g. "O(n log n) time" */
   val complexity: String? = null,

   val difficulty: String? = null,

   /** What kind of constraints or scenario makes this the right call */
   val whenToUse: String? = null,

   /** What you give up — extra memory, harder to read, etc. */
   val tradeoff: String? = null
) {
   /**
    * Empty companion lets extension functions be declared on AlternativeApproach itself.
    */
   companion object
}
