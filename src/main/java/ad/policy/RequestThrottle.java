package ad.policy;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * One lock per pageId, so requests for the same placement run one at a time. Entries are never
 * removed.
 */
public class RequestThrottle {
    //广告位id ---- 请求racer锁
    private static Map<Integer, ThrottleState> lockMap = new HashMap<>();

    // 添加请求锁 ----
    public static boolean tryAcquire(int pageId) {
        ThrottleState state;
        // The map is a plain HashMap, so lookups and inserts happen under the class lock. The
        // blocking lock() happens outside that lock, so other placements are not held up.
        synchronized (RequestThrottle.class) {
            state = lockMap.get(pageId);
            if (state == null) {
                state = new ThrottleState();
                lockMap.put(pageId, state);
            }
        }
        if (state != null) {
            // Stamped before blocking and kept once the lock is held, so other waiters cannot
            // overwrite it. If the holder releases while this thread waits, lastUnlockedAt ends up
            // later and true is returned.
            long lockedAt = SystemClock.elapsedRealtime();
            state.lock.lock();
            state.lastLockedAt = lockedAt;
            return state.lastLockedAt < state.lastUnlockedAt;
        }
        return false;
    }

    //释放请求锁
    public static void releaseRequest(int pageId) {
        ThrottleState state;
        synchronized (RequestThrottle.class) {
            state = lockMap.get(pageId);
        }
        if (state != null) {
            // Stamped before unlock so the next waiter sees it. The thread that called tryAcquire
            // must make this call, as ReentrantLock requires.
            state.lastUnlockedAt = SystemClock.elapsedRealtime();
            state.lock.unlock();
        }
    }
}
