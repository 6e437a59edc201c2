package com.bravitro.engine.client.screens

/** Ordered actions for one host action, with an optional failure message. */
private class ActionPlan(val actions: List<CardAction>, val failure: String?)
