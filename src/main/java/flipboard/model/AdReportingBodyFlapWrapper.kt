package flipboard.model

/**
 * The JSON body of an ad report: the report, wrapped under "data".
 */
class AdReportingBodyFlapWrapper(val data: Map<String, Any?>)
