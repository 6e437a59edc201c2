package com.bravitro.engine.client.render

import java.io.File
import kotlin.system.exitProcess

/**
 * The review modes of the screen renderer's main whose boards wait in src/pending/java, moved out of ScreenRenderer.kt.
 * Ends the process when [screenName] names a board, else returns; the main calls it before the single-screen path once
 * the boards build.
 */
fun renderReviewBoard(screenName: String, flavor: String, outDir: File) {
    if (screenName == "privacy-review") {
        exitProcess(if (renderPrivacyReview(File(outDir, "privacy-review")) > 0) 1 else 0)
    }

    if (screenName == "age-gate-review") {
        exitProcess(if (AgeGateReview.renderScreens(File(outDir, "age-gate-review")) > 0) 1 else 0)
    }

    if (screenName == "run-feedback") {
        exitProcess(if (runScenarios(File(outDir, "run-feedback")) > 0) 1 else 0)
    }
}
