package flipboard.service

/**
 * Backed by a byte array.
 */
class ByteBackedFlag(bytes: ByteArray, enabled: Boolean) : ByteArrayPayload(bytes, enabled)
