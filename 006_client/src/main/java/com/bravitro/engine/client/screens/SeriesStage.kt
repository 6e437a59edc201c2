/*
 * Enumerates three series stages: planning, revising and starting.
 */
package com.bravitro.engine.client.screens

enum class SeriesStage { PLANNING, REVISING, STARTING }
