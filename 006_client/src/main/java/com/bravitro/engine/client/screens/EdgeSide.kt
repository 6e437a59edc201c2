/*
 * Enumerates four sides: Start, End, Up and Down.
 */
package com.bravitro.engine.client.screens

enum class EdgeSide { Start, End, Up, Down }
