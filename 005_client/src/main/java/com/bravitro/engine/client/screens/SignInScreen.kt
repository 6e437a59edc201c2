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
import com.bravitro.engine.client.UiKeys
import com.bravitro.engine.client.auth.AuthManager
import com.bravitro.engine.client.auth.AuthState
import com.bravitro.engine.client.auth.SignUpOutcome
import com.bravitro.engine.client.strings.UiText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** The sign-in screen's field states, read and written by its actions when they run. */
internal object SignInScreen {
    fun readCode(state: MutableState<String>): String = state.value
    fun readPassword(state: MutableState<String>): String = state.value
    fun writeCode(state: MutableState<String>, value: String) { state.value = value }
    fun writeEmail(state: MutableState<String>, value: String) { state.value = value }
    fun writeOtpVerified(state: MutableState<Boolean>, value: Boolean) { state.value = value }
    fun writeResetRequested(state: MutableState<Boolean>, value: Boolean) { state.value = value }
}

private enum class SignInMode { Password, SignUp, Code, Reset }

/**
 * Sign-in by e-mail and password, sign-up confirmed by the mailed code, sign-in by an e-mail code
 * and the password reset by code. A failure shows its mapped auth message; [onSignedIn] runs once
 * the auth state is signed in.
 */
@Composable
fun SignInScreen(auth: AuthManager, onSignedIn: () -> Unit) {
    val strings = LocalStringResolver.current
    val state by auth.authState.collectAsState()
    LaunchedEffect(state) { if (state is AuthState.SignedIn) onSignedIn() }
    val scope = rememberCoroutineScope()
    val cooldown = rememberResendCooldown()
    var mode by remember { mutableStateOf(SignInMode.Password) }
    var email by remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val codeSent = remember { mutableStateOf(false) }
    val notice = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val expired by auth.errors.collectAsState()

    fun run(action: suspend () -> Unit) {
        busy = true
        notice.value = ""
        error.value = ""
        scope.launch {
            try {
                action()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error.value = AuthState.Error.map(e, "unreachable")
            } finally {
                busy = false
            }
        }
    }

    Column(
        Modifier.fillMaxSize().padding(32.dp).testTag(UiKeys.signInScreen),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        val title = when (mode) {
            SignInMode.Password -> UiText.SIGN_IN_TITLE
            SignInMode.SignUp -> UiText.SIGN_UP_TITLE
            SignInMode.Code -> UiText.SIGN_IN_OTP_TITLE
            SignInMode.Reset -> UiText.PASSWORD_RESET_TITLE
        }
        Text(strings.resolve(title), style = MaterialTheme.typography.titleLarge)
        OutlinedTextField(
            email, { email = it.trim() }, Modifier.testTag(UiKeys.signInEmail),
            label = SignInScreenLambdas.emailLabel, singleLine = true,
        )
        val withCode = mode == SignInMode.Code || mode == SignInMode.Reset
        if (withCode && codeSent.value) {
            OutlinedTextField(
                code.value, { code.value = it.trim() }, Modifier.testTag(UiKeys.signInOtp),
                label = { Text(strings.resolve(UiText.ONE_TIME_CODE)) }, singleLine = true,
            )
        }
        if (!withCode || mode == SignInMode.Reset && codeSent.value) {
            val passwordLabel: @Composable () -> Unit =
                if (mode == SignInMode.Reset) { { Text(strings.resolve(UiText.NEW_PASSWORD)) } } else SignInScreenLambdas.passwordLabel
            OutlinedTextField(
                password.value, { password.value = it },
                Modifier.testTag(if (mode == SignInMode.Reset) UiKeys.signInResetNewPassword else UiKeys.signInPassword),
                label = passwordLabel,
                singleLine = true, visualTransformation = PasswordVisualTransformation(),
            )
        }
        Button(
            onClick = {
                when {
                    mode == SignInMode.Password -> run { auth.signInWithEmailPassword(email, password.value) }
                    mode == SignInMode.SignUp -> run {
                        when (auth.signUpWithEmailPassword(email, password.value)) {
                            SignUpOutcome.CODE_SENT -> {
                                mode = SignInMode.Code
                                codeSent.value = true
                                notice.value = strings.format(UiText.SIGN_UP_CODE_SENT, email)
                            }
                            SignUpOutcome.ALREADY_REGISTERED -> notice.value = strings.resolve(UiText.SIGN_UP_ALREADY_REGISTERED)
                            SignUpOutcome.SIGNED_IN -> Unit
                        }
                    }
                    mode == SignInMode.Code && !codeSent.value -> run(OtpVerifiedAction(auth, email, cooldown, codeSent))
                    mode == SignInMode.Code -> run(ValidateAndSubmitAction(auth, email, code))
                    !codeSent.value -> run(PasswordResetSentAction(auth, email, cooldown, strings, codeSent, notice))
                    else -> run(SubmitNewPasswordAction(auth, email, code, password))
                }
            },
            Modifier.testTag(
                when {
                    !withCode -> UiKeys.signInSubmit
                    mode == SignInMode.Code -> if (codeSent.value) UiKeys.signInVerify else UiKeys.signInSendCode
                    else -> if (codeSent.value) UiKeys.signInResetSubmit else UiKeys.signInResetSend
                },
            ),
            enabled = !busy && email.contains('@'),
        ) {
            Text(
                strings.resolve(
                    when {
                        withCode && !codeSent.value -> if (mode == SignInMode.Reset) UiText.PASSWORD_RESET_SEND_CODE else UiText.SIGN_IN_SEND_CODE
                        withCode -> UiText.SIGN_IN_VERIFY
                        else -> title
                    },
                ),
            )
        }
        if (withCode && codeSent.value) {
            TextButton(
                onClick = {
                    if (mode == SignInMode.Code) run(OtpResendAction(auth, email, cooldown, strings, code, notice))
                    else run(ResendPasswordResetAction(auth, email, cooldown, strings, code, notice))
                },
                Modifier.testTag(UiKeys.signInResendCode),
                enabled = !busy && cooldown.isFinished,
            ) { Text(cooldown.formatResendLabel(strings)) }
        }
        if (mode == SignInMode.Password || mode == SignInMode.SignUp) {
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
        } else {
            TextButton(
                { mode = SignInMode.Password }, Modifier.testTag(UiKeys.signInUsePassword),
                content = SignInScreenLambdas.usePasswordLabel,
            )
        }
        notice.value.takeIf { it.isNotEmpty() }?.let {
            Text(it, Modifier.testTag(UiKeys.signInNotice), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        (error.value.takeIf { it.isNotEmpty() } ?: expired)?.let {
            Text(it, Modifier.testTag(UiKeys.signInError), color = MaterialTheme.colorScheme.error)
        }
    }
}
