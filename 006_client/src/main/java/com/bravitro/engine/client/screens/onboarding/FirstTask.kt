/*
 * Defines the six first tasks a new user can pick, each with a title and starter text, and carries
 * the chosen task and its draft across sessions in Settings. save writes the task name and the
 * draft under two keys. load reads them back into a Kept. consume does the same but then removes
 * both keys, and only when a Kept came back, so a kept task is handed over once.
 */
package com.bravitro.engine.client.screens.onboarding

import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.strings.UiString
import com.russhwolf.settings.Settings

internal enum class FirstTask(
    val title: UiString,
    val starterText: UiString,
) {
    Reviews(UiString.FIRST_TASK_REVIEWS, UiString.FIRST_TASK_REVIEWS_STARTER),
    Customer(UiString.FIRST_TASK_CUSTOMER, UiString.FIRST_TASK_CUSTOMER_STARTER),
    Picture(UiString.FIRST_TASK_PICTURE, UiString.FIRST_TASK_PICTURE_STARTER),
    PromoEmail(UiString.FIRST_TASK_PROMO_EMAIL, UiString.FIRST_TASK_PROMO_EMAIL_STARTER),
    ReviewRequest(UiString.FIRST_TASK_REVIEW_REQUEST, UiString.FIRST_TASK_REVIEW_REQUEST_STARTER),
    WeekPosts(UiString.FIRST_TASK_WEEK_POSTS, UiString.FIRST_TASK_WEEK_POSTS_STARTER);

    /**
     * WeekPosts becomes "weekposts"; no separator is put between the words.
     */
    fun lowerName(): String = name.lowercase()

    /**
     * A first task kept in settings, paired with the draft typed for it.
     */
    data class Kept(val task: FirstTask, val draft: String) {
        fun displayDraft(resolver: StringResolver): String =
            if (draft.isBlank()) resolver.resolve(task.starterText) else draft
    }

    companion object {
        private const val TASK_KEY = "onboarding.first_task"
        private const val DRAFT_KEY = "onboarding.first_task.draft"

        fun save(settings: Settings, task: FirstTask, draft: String) {
            settings.putString(TASK_KEY, task.name)
            settings.putString(DRAFT_KEY, draft)
        }

        fun load(settings: Settings): Kept? {
            val taskName = settings.getStringOrNull(TASK_KEY) ?: return null
            // A missing task key, or a stored name that matches no entry, yields null; a missing
            // draft becomes an empty string.
            val task = entries.firstOrNull { it.name == taskName } ?: return null
            return Kept(task, settings.getStringOrNull(DRAFT_KEY).orEmpty())
        }

        fun consume(settings: Settings): Kept? =
            load(settings)?.also {
                settings.remove(TASK_KEY)
                settings.remove(DRAFT_KEY)
            }
    }
}
