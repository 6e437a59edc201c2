package com.bravitro.engine.api.image

import com.bravitro.engine.api.quiz.QuizQuestionDto
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The brief set through the image questionnaire.
 *
 * [MAX_QUESTIONS] is the cap on clarifying questions the UI may offer.
 */
@Serializable
data class ImageBrief(
    val prompt: String,
    val questions: List<QuizQuestionDto> = emptyList(),
    val size: String? = null,
    val note: String? = null,
    val references: List<String>? = null,
    // How many attached pictures were left out of the brief.
    @SerialName("attached_left_out") val attachedLeftOut: Int = 0,
    // How many attached pictures could not be read.
    @SerialName("attached_unread") val attachedUnread: Int = 0,
    // True when a subject term appeared but nothing could be looked up.
    @SerialName("subject_not_looked_up") val subjectNotLookedUp: Boolean = false,
    // True when the earlier pictures of this subject could not be handed over.
    @SerialName("earlier_picture_unavailable") val earlierPictureUnavailable: Boolean = false,
    // True when the brief leaves names inside the picture out.
    @SerialName("names_left_out") val namesLeftOut: Boolean = false,
    // True when the brief was condensed before submitting.
    val condensed: Boolean = false,
    // True when the brief was toned before submitting.
    val toned: Boolean = false,
    // The creator's sign-off on the brief, if any.
    val approval: String? = null,
    // How many pictures to commission at once.
    val pictures: Int = 1,
    // What kind of picture the brief asks for.
    @Serializable(with = PictureIntentSerializer::class) val intent: PictureIntent? = null,
    // What each attached picture does, in order.
    @Serializable(with = PictureReferenceListSerializer::class) val roles: List<PictureReferenceRole> = emptyList(),
    // True when the role list no longer matches the attached pictures.
    @SerialName("roles_not_followed") val rolesNotFollowed: Boolean = false,
) {
    /**
     * The constant is not part of the serialized brief, and nothing in this class trims questions
     * to it, so a decoded brief can still hold more entries than the cap. Being a const val, its
     * value is copied into each Kotlin call site at compile time, so changing it only reaches code
     * that is recompiled against this class.
     */
    companion object {
        /** The largest question count the screen may offer. */
        const val MAX_QUESTIONS: Int = 3
    }
}
