/*
 * Subclass of UserStateBase that passes its SectionProvider straight through.
 */
package flipboard.service

class AnonymousUserState(user: SectionProvider) : UserStateBase(user)
