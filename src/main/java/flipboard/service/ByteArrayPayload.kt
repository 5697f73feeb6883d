/*
 * Open FlagBase subclass that adds an optional byte array to the enabled flag.
 */
package flipboard.service

open class ByteArrayPayload(val data: ByteArray?, enabled: Boolean) : FlagBase(enabled)
