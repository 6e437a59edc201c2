package com.bravitro.order66k.api.ai.models

/** Output segment: either answer text or reasoning. */
sealed interface ContentPart {
   /**
    * Both variants carry raw text; callers tell answer from reasoning only by the subtype.
    */
   data class Content(val text: String) : ContentPart
   data class Reasoning(val text: String) : ContentPart
}
