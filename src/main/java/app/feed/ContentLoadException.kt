package app.feed

class ContentLoadException(val errorType: ErrorType, cause: Throwable?) : RuntimeException(cause) {

    /**
     * Holds the same throwable that was passed to RuntimeException as its cause.
     */
    val underlyingCause: Throwable? = cause

    /**
     * errorString is the code reported for each failure. Local topic failures map to generic
     * server codes.
     */
    enum class ErrorType(val errorString: String) {
        /** Couldn't get the device's location in time */
        LOCATION_RETRIEVAL_TIMEOUT("client_gps_timeout"),

        /** Couldn't get the device's location */
        LOCATION_RETRIEVAL_ERROR("client_gps_error"),

        /** Got a failure response from a local topic request */
        LOCAL_TOPIC_ERROR("server_error"),

        /** Got a timeout when waiting on a local topic request response */
        LOCAL_TOPIC_TIMEOUT("server_timeout"),
    }
}
