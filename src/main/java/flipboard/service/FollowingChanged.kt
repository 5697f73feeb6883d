package flipboard.service

/**
 * Posted on [User.eventBus] when the user starts or stops following [section], so the views that
 * show its follow state can update.
 */
class FollowingChanged(val section: Section)
