/*
 * Subclass of UserStateBase that passes its SectionProvider straight through.
 */
package flipboard.service

class BasicUserState(user: SectionProvider) : UserStateBase(user)
