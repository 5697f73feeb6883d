package json

import kotlinx.serialization.json.Json

/**
 * The kotlinx.serialization settings for the @Serializable models: unknown keys from the server
 * are skipped, and default values are written out so requests carry every field.
 */
object JsonProvider {
    @JvmStatic
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
