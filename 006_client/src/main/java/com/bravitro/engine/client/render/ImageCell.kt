/*
 * Pairs an image file with its caption; top and bottom default to null.
 */
package com.bravitro.engine.client.render

import java.io.File

class ImageCell(val file: File, val caption: String, val top: Int? = null, val bottom: Int? = null)
