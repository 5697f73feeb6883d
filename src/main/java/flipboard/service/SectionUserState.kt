/*
 * Open UserStateBase subclass that adds a read-only section; its constructor is module-internal.
 */
package flipboard.service

open class SectionUserState internal constructor(user: SectionProvider, val section: Section) : UserStateBase(user)
