package flipboard.model

/**
 * One content service from services.json: its id, display name and the web domains whose
 * content it serves.
 */
class ConfigService {
    var id: String = ""
    var name: String? = null
    var contentDomainURLs: List<String>? = null
}
