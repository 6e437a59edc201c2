package com.bravitro.engine.client.screens

import com.bravitro.engine.api.plan.PlanDto

import kotlin.reflect.KClass

// Uses the runtime class of each item as its lazy-list content type.
class ItemKClassMapper(private val items: List<PlanDto>) : (Int) -> KClass<*> {
    /**
     * Items of the same runtime subclass share a content type, so compose can reuse their slots.
     */
    override fun invoke(index: Int): KClass<*> = items[index]::class
}
