package flipboard.service

/** Posted on [User.eventBus] when the boards recommended to [user] have changed and should be loaded again. */
class RecommendedBoardsChanged(user: SectionProvider) : UserStateBase(user)
