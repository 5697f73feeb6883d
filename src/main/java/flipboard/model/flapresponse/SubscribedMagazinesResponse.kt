package flipboard.model.flapresponse

import com.flipboard.data.models.Magazine

/**
 * Response listing the magazines the user gets push notifications from.
 */
class SubscribedMagazinesResponse : FlipboardBaseResponse() {
    var items: List<Magazine>? = null
}
