/*
 * Builds lookup tables of services from "services.json", once when the object is initialised and
 * again each time the file reports it is ready. Services whose id is in the excluded list are
 * dropped. Until a parse succeeds, both lookups return empty maps. After each successful parse,
 * both maps are replaced as a whole.
 */
package flipboard.service

import json.JsonMapper
import flipboard.model.ConfigService
import flipboard.model.ConfigServices
import java.util.LinkedHashMap

object ServiceConfigRegistry {

    // Exclude certain services
    @JvmStatic
    val excludedServiceIds = listOf(
        "apple", "facebook", "googleplus"
    )

    private var servicesByIdMap: Map<String, ConfigService>? = null

    private var servicesByDomainMap: Map<String, ConfigService>? = null

    @JvmStatic
    val servicesById: Map<String, ConfigService>
        get() = servicesByIdMap ?: emptyMap()

    @JvmStatic
    val servicesByDomain: Map<String, ConfigService>
        get() = servicesByDomainMap ?: emptyMap()

    init {
        val configServicesFile = AppManager.instance.getRemoteConfigFile("services.json")
        parseServices(configServicesFile)
        configServicesFile.observeReady()
            .doOnNext { parseServices(it) }
            .subscribe()
    }

    /**
     * If the bytes are missing or do not parse, the previous maps stay in place.
     */
    private fun parseServices(file: RemoteConfigFile) {
        val contents = file.readLocalBytes()
        if (contents == null) {
            return
        }

        val configServices = JsonMapper.readBytes(contents, ConfigServices::class.java)
        if (configServices != null) {
            val idMapping = LinkedHashMap<String, ConfigService>()
            val domainMapping = LinkedHashMap<String, ConfigService>()
            for (service in configServices.services) {
                if (!excludedServiceIds.contains(service.id)) {
                    // A later duplicate id overwrites the earlier entry but keeps its first
                    // insertion position.
                    idMapping[service.id] = service
                    val urls = service.contentDomainURLs
                    if (urls != null) {
                        for (url in urls) {
                            // A domain listed by several services maps to the last one that lists
                            // it.
                            domainMapping[url] = service
                        }
                    }
                }
            }

            servicesByIdMap = idMapping
            servicesByDomainMap = domainMapping
        }
    }
}
