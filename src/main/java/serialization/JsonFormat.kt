package serialization

import kotlinx.serialization.json.Json

private val json = Json {
    // Link data and server payloads carry more keys than the models read.
    ignoreUnknownKeys = true
    isLenient = true
}

/** The shared kotlinx-serialization format for decoding app models. */
fun getJson(): Json = json
