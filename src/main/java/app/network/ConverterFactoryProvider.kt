package app.network

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Converter
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The body converter for the app's own API: its models are kotlinx-serialization classes. Fields
 * the app does not model are skipped, and absent ones keep their defaults.
 */
object ConverterFactoryProvider {

    private val json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
        explicitNulls = false
    }

    @JvmStatic
    fun provide(): Converter.Factory = json.asConverterFactory("application/json".toMediaType())
}
