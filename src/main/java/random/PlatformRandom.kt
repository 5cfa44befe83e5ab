/*
 * Supplies randomness through ThreadLocalRandom.current(), so each calling thread gets its own
 * generator instead of sharing one.
 */
package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

import platform.RandomProvider

/**
 * [RandomProvider] backed by [ThreadLocalRandom.current].
 */
class PlatformRandom : RandomProvider() {

    override fun currentRandom(): Random = ThreadLocalRandom.current()
}
