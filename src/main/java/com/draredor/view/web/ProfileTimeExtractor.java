/*
 * Reads the duration and start time of a profile entry by switching on its numeric type code and
 * casting the entry to the matching subclass. Both methods throw a RuntimeException for type -64
 * and for any code they do not list, so callers may pass only the listed entry types.
 */
package com.draredor.view.web;

import jennifer.lang.profile.PiDBMessage;
import jennifer.lang.profile.PiData;
import jennifer.lang.profile.PiError;
import jennifer.lang.profile.PiException;
import jennifer.lang.profile.PiExternalCall;
import jennifer.lang.profile.PiFile;
import jennifer.lang.profile.PiMessage;
import jennifer.lang.profile.PiMethod;
import jennifer.lang.profile.PiMethodParameter;
import jennifer.lang.profile.PiMethodReturn;
import jennifer.lang.profile.PiSocket;
import jennifer.lang.profile.PiSql;
import jennifer.lang.profile.PiSqlFetch;
import jennifer.lang.profile.PiThread;

public class ProfileTimeExtractor {

  /**
   * Error and DB message entries report -1 when no elapsed time is known; that -1 is returned as
   * 0, so a sum of durations is not lowered by it.
   */
  static int getDuration(PiData p) {
    switch (p.type) {
      case 32: // external call
        return ((PiExternalCall) p).time;
      case 16: // method
        return ((PiMethod) p).time;
      case 48: // sql
        return ((PiSql) p).time;
      case 1: // error
        // For example, an elapsed value of -1 yields 0 and a value of 35 yields 35.
        int errorTime = ((PiError) p).timeInfo.getElapsedOrN1();
        return errorTime == -1 ? 0 : errorTime;
      // entries without a duration
      case -96:
      case -80:
      case -128:
      case -112:
      case -48:
      case -32:
      case 64:
      case 80:
      case 112:
        return 0;
      case 96: // db message
        int timeOrN1 = ((PiDBMessage) p).getElapsedTimeOrN1();
        return timeOrN1 == -1 ? 0 : timeOrN1;
      case -64:
        // This branch throws without a message, while the default branch carries the entry's class
        // name.
        throw new RuntimeException();
      default:
        throw new RuntimeException(p.getClass().getSimpleName());
    }
  }

  /**
   * Covers the zero-duration types as well, since every entry has a position in time. DB messages
   * take their start offset accessor. Type 112, which getDuration treats as zero-length, has no
   * case here and reaches the default throw.
   */
  static int getStartTime(PiData p) {
    switch (p.type) {
      case 32:
        return ((PiExternalCall) p).stime;
      case 16:
        return ((PiMethod) p).stime;
      case 48:
        return ((PiSql) p).stime;
      case 1:
        return ((PiError) p).timeInfo.getStart();
      case -96:
        return ((PiException) p).stime;
      case -80:
        return ((PiThread) p).stime;
      case -128:
        return ((PiFile) p).stime;
      case -112:
        return ((PiSocket) p).stime;
      case -48:
        return ((PiMethodParameter) p).stime;
      case -32:
        return ((PiMethodReturn) p).stime;
      case 96:
        return ((PiDBMessage) p).getStartOffset();
      case 64:
        return ((PiSqlFetch) p).stime;
      case 80:
        return ((PiMessage) p).stime;
      case -64:
        throw new RuntimeException();
      default:
        throw new RuntimeException(p.getClass().getSimpleName());
    }
  }
}
