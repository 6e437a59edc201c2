/*
 * A suspending Boolean function that returns its argument unchanged.
 */
package com.bravitro.engine.client.screens

internal class DgAClosure : suspend (Boolean) -> Boolean {
    override suspend fun invoke(value: Boolean): Boolean = value
}
