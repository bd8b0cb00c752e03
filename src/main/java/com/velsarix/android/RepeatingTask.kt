/*
 * Each start replaces the timer with a freshly named one that runs a ScheduledTimerTask built from
 * onRunning and the shared tasks set. The scheduled flag makes repeated start or stop calls
 * no-ops. resume acts only when scheduled and waiting are both true; nothing in this class sets
 * waiting to true.
 */
package com.velsarix.android

import java.util.Timer

/**
 * Runs onRunning on a Timer every intervalSeconds and passes it this task.
 */
class RepeatingTask(
  private val onRunning: (RepeatingTask) -> Unit,
  private val intervalSeconds: Long = 1L,
  start: Boolean = true,
  private val repeating: Boolean = true,
) {
  internal var timer: Timer? = null
  internal var scheduled = false
  internal var waiting = false
  val tasks = mutableSetOf<Any>()

  init {
    if (start) {
      start()
    }
  }

  fun start() {
    if (scheduled) return
    scheduled = true
    timer?.cancel()
    timer = Timer(PNHelpers.generateRandomString()).apply {
      val task = ScheduledTimerTask(this@RepeatingTask, onRunning) { tasks }
      if (repeating) {
        // Delays are in milliseconds. An interval of 5 means a first run after 5000 ms, then one
        // every 5000 ms; a non-repeating task runs once, after 5000 ms.
        schedule(task, intervalSeconds * 1000, intervalSeconds * 1000)
      } else {
        schedule(task, intervalSeconds * 1000)
      }
    }
  }

  fun stop() {
    if (!scheduled) return
    scheduled = false
    timer?.cancel()
    timer = null
  }

  fun resume() {
    if (!scheduled || !waiting) return
    // realign with the interval using the ticks already elapsed
    val delay = intervalSeconds - ScheduledTimerTask.elapsedSeconds % intervalSeconds
    timer = Timer(PNHelpers.generateRandomString()).apply {
      schedule(
        ScheduledTimerTask(this@RepeatingTask, onRunning) { tasks },
        delay * 1000,
        intervalSeconds * 1000,
      )
    }
    waiting = false
  }

}
