package com.bravitro.engine.client.screens.onboarding

/**
 * The steps of the onboarding wizard: the welcome, [Founding] (only for
 * founding starts) and the first task ([Task]).
 */
internal enum class OnboardingPage { Welcome, Founding, Task }
