package com.bravitro.engine.client.screens

/**
 * A list of actions, with `failure` holding an error message when there is one.
 */
internal class ActionBatch(val actions: List<CardAction>, val failure: String?)
