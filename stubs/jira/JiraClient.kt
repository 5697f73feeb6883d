// Stand-in for the bug-tracker (Jira) client: the tracker is an outside server that this build
// does not reach. It finds no issue and no attachment, so the internal tools screen shows an error.
package jira

import flipboard.model.FeedItem
import flipboard.model.TocSection
import java.io.IOException

/** Gives the client the internal tools use to read issues. */
class JiraClientProvider {
    val jiraClient: JiraClient = JiraClient()
}

/** Reads issues and their attachments from the bug tracker. */
class JiraClient {
    /** The issue with this number; this stand-in reaches no tracker and throws. */
    suspend fun getJiraIssue(issueNumber: String): JiraIssue =
        throw IOException("No bug tracker is reachable from this build (issue $issueNumber)")

    /** The section saved in an issue's attachment; this stand-in reaches no tracker and throws. */
    suspend fun resolveDeeplink(attachmentUrl: String): SelectedSection =
        throw IOException("No bug tracker is reachable from this build ($attachmentUrl)")
}

class JiraIssue(val key: String, val fields: Fields) {
    class Fields(val attachments: List<Attachment>?)

    /** A file attached to an issue; [jsonUrl] is where its content is downloaded from. */
    class Attachment(val filename: String, val jsonUrl: String)
}

/** A section as a bug report saved it: its table-of-contents entry, sidebar and items. */
class SelectedSection(val tocSection: TocSection, val sidebar: List<FeedItem>?, val items: List<FeedItem>)
