/*
 * Serializable user-facing notices, each constant paired with a fixed English message in english;
 * kotlinx serialization writes the constant name, so the text can change without altering stored
 * values.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.Serializable

@Serializable
enum class MediaNotice(
    val english: String,
) {
    /**
     * Only notice warning that a charge may still apply after stopping.
     */
    STOPPED("Stopped. A request already sent to the provider may still be charged."),
    INTERRUPTED("This stopped before it finished because our server restarted. Try again to make it."),
    CONNECTION_LOST("This could not be finished because the connection dropped. Try again to make it."),
    /**
     * Asks for a save retry, not a new request, because generation already succeeded.
     */
    NOT_SAVED("The result was generated. Retry saving to finish downloading it."),
    DECLINED("The service declined this request. Change what you asked for and try again."),
    EMPTY("The service returned nothing. Try again."),
    /**
     * Like NOT_RECHECKED, REFERENCE_MISSING, MADE_PICTURE_MISSING and TOO_MANY_FILES, states that
     * nothing was charged.
     */
    REFERENCE_CHANGED("A reference picture changed after it was checked, so this picture was not made and nothing was charged. Start it again to have it checked."),
    NOT_RECHECKED("This picture could not be checked again after our server restarted, so it was not made and nothing was charged. Start it again to make it."),
    /**
     * Gives no cause, unlike the other failure notices.
     */
    FAILED("This could not finish. Please try again."),
    PICTURE_UNREADABLE("One of the attached pictures could not be read. Remove it and try again."),
    REFERENCE_MISSING("A picture this request uses is not in this chat, so this picture was not made and nothing was charged. Attach it again, then start the picture again."),
    MADE_PICTURE_MISSING("A picture made earlier in this chat is gone, so this picture was not made and nothing was charged. Describe the picture you want to start a new one."),
    TOO_MANY_FILES("This request has more files than can be checked together with the pictures it uses, so the picture was not made and nothing was charged. Send fewer files and try again."),
}
