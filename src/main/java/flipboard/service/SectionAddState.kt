/*
 * SectionUserState subclass with no members of its own; the parent keeps the section.
 */
package flipboard.service

class SectionAddState(user: SectionProvider, section: Section) : SectionUserState(user, section)
