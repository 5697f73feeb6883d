package experiments

/**
 * The A/B experiments the server put the user in, as the last feed's user metadata listed them
 * (experiment name to group). Ad requests report them back.
 */
object ExperimentHelper {
    @Volatile
    private var experiments: Map<String, Any> = emptyMap()

    /** A feed without an experiments list leaves the known ones in place. */
    @JvmStatic
    fun updateExperiments(newExperiments: Map<String, Any>?) {
        if (newExperiments != null) {
            experiments = LinkedHashMap(newExperiments)
        }
    }

    /** Each running experiment as "name:group". */
    @JvmStatic
    fun getRunningExperimentsList(): List<String> = experiments.map { (name, group) -> "$name:$group" }
}
