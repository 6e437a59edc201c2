/*
 * Turns a command name into the label and icon that the composer's command menu shows for it. It
 * resolves the name with ChatCommand.find and matches the result. The when has no else branch, so
 * every command must be matched here for it to compile. A command with no menu entry must be
 * listed with the null case.
 */
package com.bravitro.engine.client.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Balance
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.outlined.QuestionAnswer
import com.bravitro.engine.api.command.ChatCommand
import com.bravitro.engine.client.strings.UiText

/**
 * The command menu's entry (label and icon) for a command name, slash or not, by wire name, display
 * name or alias; null for a name no mode stands for.
 */
fun findMenuEntry(command: String): WorkflowModePresentation? =
    when (ChatCommand.find(command)) {
        // The menu label need not echo the command: GO shows as auto here, and below THINK shows
        // as explore, CONSIDER as decide and IMPLEMENT as build.
        ChatCommand.GO -> WorkflowModePresentation(UiText.MODE_AUTO, Icons.Outlined.AutoAwesome)
        ChatCommand.ANSWER -> WorkflowModePresentation(UiText.MODE_SHORT_ANSWER, Icons.Outlined.QuestionAnswer)
        ChatCommand.START -> WorkflowModePresentation(UiText.MODE_WRITE, Icons.Outlined.EditNote)
        ChatCommand.BRAINSTORM -> WorkflowModePresentation(UiText.MODE_BRAINSTORM, Icons.Outlined.Lightbulb)
        ChatCommand.THINK -> WorkflowModePresentation(UiText.MODE_EXPLORE, Icons.Outlined.Explore)
        ChatCommand.CONSIDER -> WorkflowModePresentation(UiText.MODE_DECIDE, Icons.Outlined.Balance)
        ChatCommand.CHANGE -> WorkflowModePresentation(UiText.MODE_CHANGE, Icons.Outlined.Edit)
        ChatCommand.FIX -> WorkflowModePresentation(UiText.MODE_FIX, Icons.Outlined.BugReport)
        ChatCommand.IMPLEMENT -> WorkflowModePresentation(UiText.MODE_BUILD, Icons.Outlined.Build)
        // CONTINUE has no menu entry, and neither does an unknown name, which find returns as
        // null.
        ChatCommand.CONTINUE, null -> null
    }
