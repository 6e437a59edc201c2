package com.bravitro.engine.client.auth

// HTTP status codes: bad request, unauthorized, forbidden.
val errorCodes: Set<Int> = setOf(400, 401, 403)
