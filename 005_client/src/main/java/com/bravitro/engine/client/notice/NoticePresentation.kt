/*
 * Lists notice presentations; the controller rejects InFeed, which cards draw themselves.
 */
package com.bravitro.engine.client.notice

enum class NoticePresentation { Capsule, Blocking, InFeed }
