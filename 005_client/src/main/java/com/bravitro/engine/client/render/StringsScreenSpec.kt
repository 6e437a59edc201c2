package com.bravitro.engine.client.render

import com.bravitro.engine.client.render.storeshots.CaptureRenderer

/**
 * One store-shot entry: its device frame, render settings, lifecycle callbacks and the screen
 * content to place inside it.
 *
 * @property index The entry's index.
 * @property frameLabel The frame label.
 * @property device Whose text the frame shows: the interface's own or sample/recorded content.
 * @property theme The device the frame renders at; defaults to [defaultStoreShotSpec], the phone.
 * @property fps The frame rate; defaults to 60.
 * @property onShown The side effect run when the screen becomes visible.
 * @property onHidden The side effect run when the screen is hidden.
 * @property onDocument Hands the [CaptureRenderer] to the caller.
 * @property contentBuilder Builds the screen content from a [StoreShotSession]; null when the session holds no
 *   recording of this state.
 */
internal class StringsScreenSpec(
  val index: Int,
  val frameLabel: String,
  val device: TextScope,
  val theme: StoreShotSpec = defaultStoreShotSpec(),
  val fps: Int = 60,
  val onShown: () -> Unit = {},
  val onHidden: () -> Unit = {},
  val onDocument: (CaptureRenderer) -> Unit = {},
  val contentBuilder: (StoreShotSession) -> StringsScreen?,
)
