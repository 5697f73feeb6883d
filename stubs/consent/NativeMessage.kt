// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It answers "no consent required / no consent string" and shows no message, so the app's code runs.
package dg

/** A consent message the app draws itself; this stand-in never sends one. */
class NativeMessage
