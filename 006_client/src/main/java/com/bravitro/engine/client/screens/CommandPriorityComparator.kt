package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandDto

/** Orders commands by ascending priority. */
object CommandPriorityComparator : Comparator<CommandDto> {
    /**
     * Lower priority first; equal priorities give 0, so stable sorts keep input order.
     */
    override fun compare(a: CommandDto, b: CommandDto): Int =
        compareValues(a.priority, b.priority)

    /** The comparator itself (the composer bar asks for one as `CommandPriorityComparator()`). */
    operator fun invoke(): Comparator<CommandDto> = this
}
