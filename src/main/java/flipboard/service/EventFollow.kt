package flipboard.service

/** Posted on [User.eventBus] when [user] starts following the section with [remoteId]. */
class EventFollow(user: SectionProvider, val remoteId: String) : UserStateBase(user)
