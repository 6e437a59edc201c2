/*
 * Lists the two cloud providers, Google Drive and iCloud, as enum constants.
 */
package com.bravitro.engine.client.screens

enum class CloudProvider { GOOGLE_DRIVE, ICLOUD }
