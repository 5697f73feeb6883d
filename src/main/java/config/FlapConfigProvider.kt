package config

/** Where the API lives, and whether its requests ask the server for debug traces. */
interface FlapConfigProvider {
    val baseUrl: String
    val debugEnabled: Boolean
}
