/*
 * Holds two ask/answer pairs, a source title and URL, and replies.
 */
package com.bravitro.engine.client.render

class AskPreview(
	val firstAsk: String,
	val firstAnswer: String,
	val ask: String,
	val answer: String,
	val sourceTitle: String,
	val sourceUrl: String,
	val replies: List<String>
)
