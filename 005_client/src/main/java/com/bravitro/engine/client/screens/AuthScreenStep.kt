package com.bravitro.engine.client.screens

/** Authentication screen phases. */
private enum class AuthScreenStep { SignIn, SignUp, Otp, Reset }
