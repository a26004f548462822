package playback

/** A playback engine bound to the thread that created it. */
class PlaybackEngine(entries: List<Any?>) {
    class State(val entries: List<Any?>)

    val state = State(entries)
    private val thread = Thread.currentThread()

    fun verifyState() = check(Thread.currentThread() == thread) { "Player is accessed on the wrong thread" }
}
