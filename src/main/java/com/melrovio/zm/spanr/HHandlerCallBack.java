package com.melrovio.zm.spanr;

import android.os.Handler;
import android.os.Message;

/**
 * Put in front of ActivityThread's H (API 25 and below): before H pauses or stops an activity,
 * handles a service's arguments or stops it, or sleeps, the pending SharedPreferences finishers
 * are cleared so H does not wait on them; H then handles the message as usual.
 */
public class HHandlerCallBack implements Handler.Callback {
  /**
   * Message codes as H numbers them on the versions this callback is put in front of.
   */
  private static final int PAUSE_ACTIVITY = 101;
  private static final int PAUSE_ACTIVITY_FINISHING = 102;
  private static final int STOP_ACTIVITY_SHOW = 103;
  private static final int STOP_ACTIVITY_HIDE = 104;
  private static final int SERVICE_ARGS = 115;
  private static final int STOP_SERVICE = 116;
  private static final int SLEEPING = 137;

  @Override
  public boolean handleMessage(Message msg) {
    switch (msg.what) {
      case PAUSE_ACTIVITY:
      case PAUSE_ACTIVITY_FINISHING:
      case STOP_ACTIVITY_SHOW:
      case STOP_ACTIVITY_HIDE:
      case SERVICE_ARGS:
      case STOP_SERVICE:
      case SLEEPING:
        // The tag carries the message code, e.g. "H-101" for PAUSE_ACTIVITY.
        SpBlockHelper.clearQueuedWorkLock("H-" + msg.what);
        break;
      default:
        break;
    }
    // false lets H handle every message itself; this callback only runs first.
    return false;
  }
}
