/*
 * Both public calls submit one general-category event with the prompt's type and method. They
 * differ only in the action: display when a prompt is shown, click when it is tapped.
 */
package usage

import flipboard.toolbox.usage.UsageEvent

/** Usage events of the prompts that ask a signed-out user to create an account. */
object SignupUsage {
    fun trackShown(type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData) {
        track(UsageEvent.EventAction.display, type, method)
    }

    fun trackTapped(type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData) {
        track(UsageEvent.EventAction.click, type, method)
    }

    /**
     * Builds the event and submits it immediately.
     */
    private fun track(action: UsageEvent.EventAction, type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData) {
        UsageEvent.create(action, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, type)
            .set(UsageEvent.CommonEventData.method, method)
            .submit()
    }
}
