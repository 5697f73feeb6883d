package user

/**
 * Who is calling the API: the user's id ("0" while anonymous), the tracking id of this install,
 * and the device id.
 */
interface UserInfoProvider {
    val userId: String
    val tuuid: String
    val deviceId: String
}
