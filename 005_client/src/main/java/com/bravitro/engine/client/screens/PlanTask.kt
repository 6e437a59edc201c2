/*
 * Holds one task's id, name, priority text and length in minutes.
 */
package com.bravitro.engine.client.screens

internal data class PlanTask(val id: String, val name: String, val priority: String, val minutes: Int)
