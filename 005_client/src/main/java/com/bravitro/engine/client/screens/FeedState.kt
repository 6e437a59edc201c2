/*
 * Private enum of five feed display states, usable only here.
 */
package com.bravitro.engine.client.screens

private enum class FeedState { OPENED_OFFLINE, CONNECTION_LOST, LOADING, EMPTY, FEED }
