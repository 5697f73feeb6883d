// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package fg

import og.Environment
import pg.Regulation

/** The consent account, property and regulations one consent library is built for. */
class SpConfig(
    val accountId: Int,
    val pmId: Int,
    val propertyName: String,
    val environment: Environment,
    val regulations: List<Regulation>,
)

class SpConfigBuilder {
    var accountId: Int = 0
    var pmId: Int = 0
    var propertyName: String = ""
    var environment: Environment = Environment.PUBLIC
    private val regulations = ArrayList<Regulation>()

    fun addRegulation(regulation: Regulation) {
        regulations.add(regulation)
    }

    fun build(): SpConfig = SpConfig(accountId, pmId, propertyName, environment, regulations.toList())
}

fun config(block: SpConfigBuilder.() -> Unit): SpConfig = SpConfigBuilder().apply(block).build()
