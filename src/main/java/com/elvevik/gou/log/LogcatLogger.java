/*
 * Sends each log line to Android's logcat under the given tag, with "[prefix]" in front and only
 * while LoggerFactory.enabled is true. Nothing is buffered, so flush has no work to do.
 */
package com.elvevik.gou.log;

import android.util.Log;

/**
 * 使用Logcat输出日志
 */
final class LogcatLogger implements Logger {

  private String tag;
  private String prefix;

  public LogcatLogger(String tag, String prefix) {
    this.tag = tag;
    this.prefix = prefix;
  }

  @Override
  public void verbose(String msg) {
    if (LoggerFactory.enabled) {
      // Unlike the file logger, verbose messages are written here.
      Log.v(tag, "[" + prefix + "]" + msg);
    }
  }

  @Override
  public void error(String msg) {
    if (LoggerFactory.enabled) {
      Log.e(tag, "[" + prefix + "]" + msg);
    }
  }

  @Override
  public void exception(String msg, Throwable e) {
    if (LoggerFactory.enabled) {
      Log.e(tag, "[" + prefix + "]" + msg, e);
    }
  }

  @Override
  public void debug(String msg) {
    if (LoggerFactory.enabled) {
      Log.d(tag, "[" + prefix + "]" + msg);
    }

  }

  @Override
  public void flush() {
    // flush日志到硬盘，Logcat logger 不需要操作
  }
}
