/*
 * Three states of a load: in progress, finished, or failed.
 */
package com.bravitro.engine.client.screens

enum class LoadState { LOADING, READY, FAILED }
