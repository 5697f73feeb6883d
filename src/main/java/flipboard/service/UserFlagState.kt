/*
 * Adds a read-only enabled flag, false by default; @JvmOverloads gives Java callers a constructor
 * that omits it.
 */
package flipboard.service

class UserFlagState @JvmOverloads internal constructor(user: SectionProvider, val enabled: Boolean = false) : UserStateBase(user)
