package flipboard.model

/**
 * The content of services.json.
 */
class ConfigServices {
    var services: List<ConfigService> = emptyList()
}
