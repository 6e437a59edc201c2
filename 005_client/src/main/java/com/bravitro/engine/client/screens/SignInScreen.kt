/*
 * Drives sign-in, sign-up, sign-in by mailed code and password reset from one composable whose
 * mode picks the section shown under a shared e-mail field. Every auth call goes through run,
 * which marks the screen busy, clears the notice and error, and launches the call in the
 * composition's scope, so a failure becomes error text. The password, code, code-sent and notice
 * holders go as MutableState objects into the action classes, which read and write them as they
 * run, and all modes share them. The screen is left only through the effect on the auth state, not
 * inside an action.
 */
package com.bravitro.engine.client.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.bravitro.engine.client.LocalStringResolver
import com.bravitro.engine.client.SettingsStore
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.SignUpOutcome
import com.bravitro.engine.client.strings.UiText
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The sign-in screen's field states, read and written by its actions when they run. */
internal object SignInScreen {
    /**
     * Each helper touches the holder's value only when called, so an action sees what the field
     * holds at that moment.
     */
    fun readCode(state: MutableState<String>): String = state.value
    fun readPassword(state: MutableState<String>): String = state.value
    fun writeCode(state: MutableState<String>, value: String) { state.value = value }
    fun writeEmail(state: MutableState<String>, value: String) { state.value = value }
    fun writeOtpVerified(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun writeResetRequested(state: MutableState<Boolean>, value: Boolean) { state.value = value }
}

private enum class SignInMode { Password, SignUp, Code, Reset }

/**
 * Sign-in by e-mail and password, sign-up (age confirmed first) confirmed by the mailed code,
 * sign-in by an e-mail code ([OtpCodeSection]) and the password reset by code ([PasswordResetSection]). A failure shows its mapped auth message; [onSignedIn] runs once
 * the auth state is signed in.
 */
@Composable
fun SignInScreen(auth: AuthManager, onSignedIn: () -> Unit) {
    val strings = LocalStringResolver.current
    val state by auth.authState.collectAsState()
    // Keyed on the collected state, so the effect reruns on each auth state change and calls
    // onSignedIn whenever the new state is SignedIn.
    LaunchedEffect(state) { if (state is AuthState.SignedIn) onSignedIn() }
    val scope = rememberCoroutineScope()
    // The same cooldown gates the code section's send and resend and the reset section's resend,
    // since both read isFinished from it.
    val cooldown = rememberResendCooldown()
    var mode by remember { mutableStateOf(SignInMode.Password) }
    var email by remember { mutableStateOf("") }
    // Kept as a MutableState holder so it can be handed to action objects; it is also the reset's
    // new password, so text typed in one mode shows in the other.
    val password = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    // Shared by Code and Reset modes; sign-up's CODE_SENT sets it true, and entering either mode
    // from the password buttons sets it false so the section starts at its send step.
    val codeSent = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // The confirmed age is kept as the device's age pass, which the age gate reads after sign-in.
    val agePass = remember { SettingsStore("engine", Settings()) }
    // Read from the stored pass when the screen first composes; confirmAge keeps this flag and the
    // stored pass in step.
    var ageConfirmed by remember { mutableStateOf(AgeConfirmation.hasPass(agePass)) }
    fun confirmAge(confirmed: Boolean) {
        ageConfirmed = confirmed
        AgeConfirmation.setPass(agePass, confirmed)
    }
    // Set when sign-up is pressed without a confirmed age, showing the dialog instead of calling
    // the server.
    var askAge by remember { mutableStateOf(false) }
    // The auth manager's own error text, shown only while the screen has none of its own.
    val expired by auth.errors.collectAsState()

    fun run(action: suspend () -> Unit) {
        busy = true
        // Cleared before launch, so each new action drops the previous message; an action's own
        // notice is set after this.
        notice.value = ""
        error.value = ""
        scope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                // Rethrown so an action cancelled with the composition's scope ends quietly
                // instead of showing as an error.
                throw e
            } catch (e: Exception) {
                error.value = AuthState.Error.map(e, "unreachable")
            } finally {
                // Runs on success, failure and cancellation alike, so busy never stays set.
                busy = false
            }
        }
    }

    Column(
        Modifier.fillMaxSize().padding(32.dp).testTag(UiKeys.signInScreen),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The title names the mode and also labels the submit button.
        val title = when (mode) {
            SignInMode.Password -> UiText.SIGN_IN_TITLE
            SignInMode.SignUp -> UiText.SIGN_UP_TITLE
            SignInMode.Code -> UiText.SIGN_IN_OTP_TITLE
            SignInMode.Reset -> UiText.PASSWORD_RESET_TITLE
        }
        Text(strings.resolve(title), style = MaterialTheme.typography.titleLarge)
        // Each change is trimmed, so "a@b " is kept as "a@b" and surrounding spaces never reach
        // the auth calls.
        OutlinedTextField(
            email, { email = it.trim() }, Modifier.testTag(UiKeys.signInEmail),
            label = SignInScreenLambdas.emailLabel, singleLine = true,
        )
        // Only an '@' is checked, so "a@" counts as valid; this gates the submit button and is
        // handed to both code sections.
        val emailIsValid = email.contains('@')
        when (mode) {
            SignInMode.Password, SignInMode.SignUp -> {
                OutlinedTextField(
                    password.value, { password.value = it }, Modifier.testTag(UiKeys.signInPassword),
                    label = SignInScreenLambdas.passwordLabel,
                    singleLine = true, visualTransformation = PasswordVisualTransformation(),
                )
                if (mode == SignInMode.SignUp) AgeConfirmationRow(ageConfirmed, ::confirmAge, enabled = !busy)
                Button(
                    onClick = {
                        when {
                            mode == SignInMode.Password -> run { auth.signInWithEmailPassword(email, password.value) }
                            // No sign-up call is made without a confirmed age; after confirming in
                            // the dialog the user must press submit again.
                            !ageConfirmed -> askAge = true
                            else -> run {
                                when (auth.signUpWithEmailPassword(email, password.value)) {
                                    // The mailed code is entered in Code mode with codeSent
                                    // already true, so the section skips its send step and the
                                    // notice names the address.
                                    SignUpOutcome.CODE_SENT -> {
                                        mode = SignInMode.Code
                                        codeSent.value = true
                                        notice.value = strings.format(UiText.SIGN_UP_CODE_SENT, email)
                                    }
                                    SignUpOutcome.ALREADY_REGISTERED -> notice.value = strings.format(UiText.SIGN_UP_ALREADY_REGISTERED, email)
                                    // Nothing to do here: the auth state effect leaves the screen.
                                    SignUpOutcome.SIGNED_IN -> Unit
                                }
                            }
                        }
                    },
                    Modifier.testTag(UiKeys.signInSubmit),
                    enabled = !busy && emailIsValid,
                ) { Text(strings.resolve(title)) }
                // Flips only between sign-in and sign-up; the typed e-mail and password stay.
                TextButton(
                    { mode = if (mode == SignInMode.Password) SignInMode.SignUp else SignInMode.Password },
                    Modifier.testTag(UiKeys.signInModeToggle),
                ) {
                    Text(strings.resolve(if (mode == SignInMode.Password) UiText.SIGN_IN_TOGGLE_TO_SIGN_UP else UiText.SIGN_IN_TOGGLE_TO_SIGN_IN))
                }
                TextButton(
                    { mode = SignInMode.Code; codeSent.value = false }, Modifier.testTag(UiKeys.signInUseOtp),
                    content = SignInScreenLambdas.useEmailCodeLabel,
                )
                TextButton(
                    { mode = SignInMode.Reset; codeSent.value = false }, Modifier.testTag(UiKeys.signInForgotPassword),
                    content = SignInScreenLambdas.forgotPasswordLabel,
                )
            }
            SignInMode.Code -> {
                // Each callback that reaches the server is wrapped in run, so these steps share
                // the busy flag and error handling with the password form.
                OtpCodeSection(
                    OtpCodeState(
                        codeSent = codeSent.value, emailAddress = email, emailIsValid = emailIsValid,
                        sendAllowed = cooldown.isFinished, token = code.value, isLoading = busy,
                        resendLabel = cooldown.formatResendLabel(strings), canResend = !busy && cooldown.isFinished,
                        onTokenChange = { code.value = it.trim() },
                        onSend = { run(OtpVerifiedAction(auth, email, cooldown, codeSent)) },
                        onVerify = { run(ValidateAndSubmitAction(auth, email, code)) },
                        onResend = { run(OtpResendAction(auth, email, cooldown, strings, code, notice)) },
                        onChangeEmail = { codeSent.value = false },
                        onDismissKeyboard = {},
                    ),
                )
                // Returns to password sign-in without resetting codeSent; that happens only when
                // Code or Reset is entered again.
                TextButton(
                    { mode = SignInMode.Password }, Modifier.testTag(UiKeys.signInUsePassword),
                    content = SignInScreenLambdas.usePasswordLabel,
                )
            }
            // The reset reuses the code and password holders, so the new password field starts
            // with whatever was typed as the sign-in password.
            SignInMode.Reset -> PasswordResetSection(
                PasswordResetState(
                    sent = codeSent.value, token = code.value, newPassword = password.value, isLoading = busy,
                    resendLabel = cooldown.formatResendLabel(strings), canResend = !busy && cooldown.isFinished,
                    onTokenChange = { code.value = it.trim() },
                    onNewPasswordChange = { password.value = it },
                    onSend = { run(PasswordResetSentAction(auth, email, cooldown, strings, codeSent, notice)) },
                    onSubmit = { run(SubmitNewPasswordAction(auth, email, code, password)) },
                    onResend = { run(ResendPasswordResetAction(auth, email, cooldown, strings, code, notice)) },
                    onBack = { mode = SignInMode.Password },
                    onDismissKeyboard = {},
                ),
                emailIsValid,
            )
        }
        if (askAge) {
            // Confirming stores the pass and closes the dialog; dismissing only closes it.
            AgeConfirmationDialog(onConfirm = { confirmAge(true); askAge = false }, onDismiss = { askAge = false })
        }
        notice.value.takeIf { it.isNotEmpty() }?.let {
            Text(it, Modifier.testTag(UiKeys.signInNotice), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        (error.value.takeIf { it.isNotEmpty() } ?: expired)?.let {
            // The screen's own error wins; the manager's shows only while the screen's is empty,
            // and nothing shows when both are absent.
            Text(it, Modifier.testTag(UiKeys.signInError), color = MaterialTheme.colorScheme.error)
        }
    }
}
