/*
 * Stand-in: the smallest declaration of the Kotlin standard library's platform Random base
 * (internal there, so not reachable from outside), which random/PlatformRandom.kt extends.
 */
package platform;

import java.util.Random;

public abstract class RandomProvider {
    public abstract Random currentRandom();
}
