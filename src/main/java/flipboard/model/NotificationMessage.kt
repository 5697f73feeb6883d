package flipboard.model

/**
 * A push notification as the server sends it: the text to show, the user it is for and the
 * social group (who did what, in which magazine) it reports.
 */
class NotificationMessage {
    var uid: String? = null
    var alert: String? = null
    var title: String? = null
    var smallImage: String? = null
    var actionURL: String? = null
    var usage_event_type: String? = null
    var group: Group? = null

    class Group {
        var type: String? = null
        var actor: Actor? = null
        var magazine: Magazine? = null

        class Actor {
            var uid: Long = 0
            var name: String? = null
            var image: String? = null
        }

        class Magazine {
            var magazineId: String? = null
            var magazineText: String? = null
        }
    }
}
