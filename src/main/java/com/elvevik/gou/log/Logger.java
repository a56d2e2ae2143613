package com.elvevik.gou.log;

/**
 * 日志工具接口
 */
public interface Logger {

  /**
   * 写出Verbose的日志
   *
   * @param msg 日志内容
   */
  void verbose(String msg);

  /**
   * 写出Error级别的日志
   *
   * @param msg 日志内容
   */
  void error(String msg);

  /**
   * 写出Exception级别的日志
   *
   * @param msg 日志内容
   * @param e   异常
   */
  void exception(String msg, Throwable e);

  /**
   * 写出Debug的日志
   *
   * @param msg 日志内容
   */
  void debug(String msg);

  /**
   * 将日志写到持久化储存中。
   *
   * 对于使用logcat记录日志的不需要调用这个方法。
   *
   * 对于使用文件方式记录日志的，由于日志会存放在buffer中，超过一定大小时才写出，所以建议在完成主要工作后主动flush一次日志
   */
  void flush();
}
