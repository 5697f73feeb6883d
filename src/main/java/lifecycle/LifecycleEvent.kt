package lifecycle

/** A step in a fragment's lifecycle, as published by BaseFragment. */
enum class LifecycleEvent {
    ATTACH,
    CREATE,
    CREATE_VIEW,
    START,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH,
}
