/*
 * Effect cleanup that marks the command submitter inactive by calling setActive(false) on
 * disposal.
 */
package com.bravitro.engine.client.screens

import androidx.compose.runtime.DisposableEffectResult

private class SessionReleaser(private val submitter: WorkflowController) : DisposableEffectResult { override fun dispose() { submitter.setActive(false) } }
