/*
 * Compares two commands only by priority through compareValues, so commands with equal priority
 * compare as zero.
 */
package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandDto

/** Orders commands by ascending priority. */
class CommandPriorityComparator : Comparator<CommandDto> {
    override fun compare(a: CommandDto, b: CommandDto): Int =
        compareValues(a.priority, b.priority)
}
