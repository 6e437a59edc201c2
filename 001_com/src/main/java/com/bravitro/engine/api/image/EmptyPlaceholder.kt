/*
 * Declares a class with no fields, methods or constructor parameters.
 */
package com.bravitro.engine.api.image

class EmptyPlaceholder
