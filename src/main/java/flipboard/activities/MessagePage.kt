/*
 * A content page that displays one message string, using page type 2.
 */
package flipboard.activities

internal class MessagePage(
        message: String
) : ContentPage(pageType = 2, pageContent = message)
