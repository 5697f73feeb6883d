package flipboard.service

/**
 * Simple flag, no payload.
 */
class EnabledFlag : FlagBase(true)
