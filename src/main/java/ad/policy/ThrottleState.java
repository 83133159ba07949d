/*
 * Per-placement state for RequestThrottle: a reentrant lock plus the elapsedRealtime stamps of the
 * latest lock and unlock.
 */
package ad.policy;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ThrottleState {
    Lock lock = new ReentrantLock();
    long lastLockedAt;
    long lastUnlockedAt;
}
