/*
 * Holds one fixed Markdown answer and hands it out through a single getter. The text is a raw
 * string closed with trimIndent, which strips the common four-space margin. Without that, every
 * line would start indented, and a Markdown renderer would show the headings, lists and pipe table
 * as a code block instead of formatted content. The string is built once when the file's values
 * are initialised, so every read returns the same content.
 */
package com.bravitro.engine.client.render

// The chrome review's fixture answer (moved out of the waiting ChromeReview.kt, so that the display-only document
// hosts that show it build): a three-day Lisbon guide with headings, bold list items and a table.

internal val GUIDE_MARKDOWN: String = """
    ## Day 1: Baixa, Alfama and the castle

    - **Morning:** start at Praça do Comércio, walk Rua Augusta to Rossio, coffee at a pastelaria on the way.
    - **Midday:** tram 28 up to Alfama; lunch of grilled sardines or bacalhau near the Sé.
    - **Afternoon:** Castelo de São Jorge (about €15 each), then the Miradouro de Santa Luzia at golden hour.
    - **Evening:** dinner and a fado house in Alfama; book ahead on weekends.

    ## Day 2: Belém and the river

    - **Morning:** Jerónimos Monastery when it opens, to beat the queue; the cloister is the part to see.
    - **Late morning:** pastéis de Belém at the original bakery, then the Padrão dos Descobrimentos.
    - **Afternoon:** MAAT and a walk back along the river to Cais do Sodré.
    - **Evening:** Time Out Market for an easy dinner, then Bairro Alto.

    ## Day 3: Sintra

    - Train from Rossio (about 40 minutes); go early, the palaces fill by eleven.
    - Pena Palace and its park in the morning, Quinta da Regaleira after lunch.
    - Back to Lisbon for a last dinner in Príncipe Real.

    ## Budget for two

    | Item | Per day |
    |---|---|
    | Hotel, mid-range | €130 |
    | Food | €90 |
    | Transport and tickets | €45 |

    ## Getting around

    - A Viva Viagem card covers the metro, trams, buses and the Sintra train; load it with zapping credit.
    - Tram 28 is crowded by ten; ride it early or walk the same route downhill.
    - Taxis and ride apps are cheap for short hops at night, about €6 to €10 across the centre.

    ## Where to stay

    - **Baixa or Chiado:** flat, central and close to the river; the easiest base for a first visit.
    - **Príncipe Real:** quieter streets, good restaurants, a short walk downhill to everything.
    - **Alfama:** the most atmosphere, but steep lanes and fewer taxis at night.

    March is mild, often 15 to 18 °C, with some rain: pack a light waterproof and shoes that grip the cobbles.
""".trimIndent()

/**
 * Public wrapper over the internal GUIDE_MARKDOWN. Code in other modules cannot see an internal
 * value, so it reaches the fixture through this call, which adds no formatting of its own.
 */
fun getGuideMarkdown(): String = GUIDE_MARKDOWN
