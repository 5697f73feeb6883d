package config

/** Names the client app in every API request. */
interface AppConfigProvider {
    val app: String
}
