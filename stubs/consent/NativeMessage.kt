// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package dg

/** A consent message the app draws itself; this stand-in never sends one. */
class NativeMessage
