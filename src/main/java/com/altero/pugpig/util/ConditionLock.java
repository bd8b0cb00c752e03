package com.altero.pugpig.util;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A lock with one condition: hold it with lock()/unlock(), wait on it with await() and wake
 * waiters with signal()/signalAll() while holding it.
 */
public class ConditionLock {

    /**
     * await and the signals need the lock held, else the condition throws
     * IllegalMonitorStateException.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }

    /**
     * Releases the lock while waiting and holds it again on return. An interrupt ends the wait
     * with an unchecked exception (the thread keeps its interrupted status).
     */
    public void await() {
        try {
            // Wake-ups may be spurious, so callers re-check what they wait for in a loop.
            condition.await();
        } catch (InterruptedException e) {
            // Catching the interrupt cleared the status; it is set again before throwing.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting", e);
        }
    }

    public void signal() {
        condition.signal();
    }

    public void signalAll() {
        condition.signalAll();
    }
}
