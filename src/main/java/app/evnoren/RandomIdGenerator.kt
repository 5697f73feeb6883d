package app.evnoren

object RandomIdGenerator {
    private val CHARS = ('a'..'z') + ('0'..'9')

    // Ids are "a-" followed by 8 random lowercase letters or digits
    @Synchronized
    fun generateId(): String {
        val sb = StringBuilder()
        sb.append("a-")
        // 36 symbols over 8 positions give 36^8, about 2.8 trillion possible ids.
        for (x in 0 until 8) {
            sb.append(CHARS.random())
        }
        return sb.toString()
    }
}
