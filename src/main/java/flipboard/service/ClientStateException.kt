/*
 * Subclass of IllegalStateException that carries only the given message.
 */
package flipboard.service

class ClientStateException(message: String) : IllegalStateException(message)
