package com.bravitro.engine.client.screens.onboarding

import com.bravitro.engine.client.strings.UiText
import com.russhwolf.settings.Settings

/**
 * One starter the Task step offers. [label] is its title; [starter] is the
 * one-liner shown with it.
 */
internal enum class NavigationAction(val label: UiText, val starter: UiText) {
    Ask(UiText.FIRST_TASK_ASK, UiText.FIRST_TASK_ASK_STARTER),
    Write(UiText.FIRST_TASK_WRITE, UiText.FIRST_TASK_WRITE_STARTER),
    Form(UiText.FIRST_TASK_FORM, UiText.FIRST_TASK_FORM_STARTER),
    Compare(UiText.FIRST_TASK_COMPARE, UiText.FIRST_TASK_COMPARE_STARTER),
    Jobs(UiText.FIRST_TASK_JOBS, UiText.FIRST_TASK_JOBS_STARTER),
    Picture(UiText.FIRST_TASK_PICTURE, UiText.FIRST_TASK_PICTURE_STARTER),
    ;

    /** The lowercased enum name. */
    fun key(): String = name.lowercase()

    companion object {
        private const val KEY = "onboarding.first_task"

        /**
         * The stored starter, if the user picked one. Read-and-clear: the
         * stored choice is removed once read. `null` when nothing is stored or
         * the stored name matches no entry.
         */
        fun loadTask(settings: Settings): NavigationAction? {
            val raw = settings.getStringOrNull(KEY) ?: return null
            // Removed before matching, so a stored name that matches no entry is also cleared, and
            // later reads return null.
            settings.remove(KEY)
            return entries.firstOrNull { it.name == raw }
        }

        /** Stores [task] for [loadTask]. */
        fun saveTask(
            settings: Settings,
            task: NavigationAction,
        ) {
            // Stores the enum name, not the label. Renaming an entry makes loadTask return null
            // for values stored under the old name.
            settings.putString(KEY, task.name)
        }
    }
}
