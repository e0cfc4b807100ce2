/*
 * A logger whose methods all have empty bodies, so every info, warn, error and debug call produces
 * no output.
 */
package com.orange.vvm.util;

public class Logger2 {
  private final String prefix;

  private Logger2() {
    this.prefix = null;
  }

  public static Logger2 newInstance() {
    return new Logger2();
  }

  public static Logger2 forClass(final Class<?> forClass) {
    // The prefix is the class's simple name plus ": ", e.g. "DeviceInfo: "; newInstance stores
    // null instead.
    return new Logger2(forClass.getSimpleName() + ": ");
  }

  private Logger2(final String prefix) {
    this.prefix = prefix;
  }


  public void info(final String message) {
  }

  public void error(final String message) {
  }

  public void warnWithThrowable(final String message, final Throwable throwable) {
  }

  public void debug(final String message) {
  }

  public void warn(final String message) {
  }

  public void infoWithThrowable(final String message, final Throwable throwable) {
  }

}
