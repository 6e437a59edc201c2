/*
 * Groups image cells under a title, with shrink defaulting to 1.0.
 */
package com.bravitro.engine.client.render

class CellRow(val title: String, val cells: List<ImageCell>, val shrink: Double = 1.0)
