package com.zenlaro.client.android.util;

public final class Sleeper {
  /** Sleeps the current thread for the given milliseconds, ignoring interruption. */
  public static void sleep(long sleepMs) {
    if (instance == null) instance = new Sleeper();
    try {
      // An interrupt ends the sleep early, and the empty catch leaves the thread's interrupt flag
      // cleared.
      Thread.sleep(sleepMs);
    } catch (final InterruptedException e) {}
  }

  static Sleeper instance;
}
