package com.bravitro.engine.client.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.bravitro.engine.client.LocalColorScheme
import com.bravitro.engine.client.designsystem.atoms.CursorModifiers
import com.bravitro.engine.client.strings.StringResolver
import com.bravitro.engine.client.theme.Dimens2
import com.bravitro.engine.client.theme.Spacing

// Request page content: a text field seeded with the current title, and a
// send button that is enabled once the title is not blank.
@Composable private fun RequestPageContent(
    spacing: Spacing, firstTask: FirstTask, component: OnboardingComponent,
    title: State<String>, resolver: StringResolver
) {
    Column(
        modifier = Modifier.padding(spacing.pagePadding()),
        verticalArrangement = Arrangement.spacedBy(spacing.itemSpacing()),
        horizontalAlignment = Alignment.Start
    ) {
        // Keyed on firstTask, so the field's text and cursor are rebuilt only when firstTask
        // changes; later changes to title do not overwrite what the user is typing. The cursor
        // starts collapsed at the end, so a title of "Plan trip" (9 chars) gives TextRange(9).
        val fieldState = remember(firstTask) {
            mutableStateOf(TextFieldValue(readTitle(title), TextRange(readTitle(title).length)))
        }
        val value = getFieldValue(fieldState)
        TextField(
            value = value,
            onValueChange = { newValue -> onTextChanged(component, fieldState, newValue) },
            modifier = Modifier.fillMaxWidth().testTag("engine.onboarding.request.field"),
            textStyle = MaterialTheme.typography.bodyLarge,
            minLines = 4,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Remembering the method reference keeps one onClick instance across recompositions; a
            // new one is made only when component changes.
            val sendTap = remember(component) { component::send }
            // Reads title, not the local field value, so the button follows the title state;
            // whitespace-only text counts as blank and leaves it disabled.
            val available = readTitle(title).isNotBlank()
            // The same flag goes to the cursor modifier so the hover cursor matches the enabled
            // state.
            FilledIconButton(
                onClick = sendTap,
                modifier = CursorModifiers.hoverHandCursor(
                    modifier = Modifier.size(Dimens2.iconButtonSize), enabled = available
                ).testTag("engine.onboarding.request.send"),
                enabled = available,
                colors = IconButtonDefaults.filledIconButtonColors(
                    containerColor = LocalColorScheme.current.control,
                    contentColor = LocalColorScheme.current.onControl
                )
            ) { SendIcon(resolver) }
        }
    }
}
