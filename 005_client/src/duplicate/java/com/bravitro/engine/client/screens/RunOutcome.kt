/*
 * Lists three possible outcomes of a run, one for unreadable results.
 */
package com.bravitro.engine.client.screens

enum class RunOutcome { RAN, NOT_RAN, UNREADABLE }
