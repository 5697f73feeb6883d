/*
 * Creates a mentions repository that uses the given service.
 */
package app.mentions

import app.evnoren.FlapService

object MentionsRepositoryFactory {
    fun createRepository(flapService: FlapService): MentionsRepository {
        return MentionsRepository(flapService)
    }
}
