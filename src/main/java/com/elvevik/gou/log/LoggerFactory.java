package com.elvevik.gou.log;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 日志工具工厂类
 */
public final class LoggerFactory {

  /**
   * Keyed by prefix only. getTaggedLogger with an already cached prefix returns that logger with
   * its first tag.
   */
  private static Map<String, Logger> loggers = new HashMap<String, Logger>();
  /**
   * Any value other than FILE produces a Logcat logger.
   */
  private static int level = LoggerFactory.LOGCAT;

  public static final int LOGCAT = 0;
  public static final int FILE = 1;

  public static boolean enabled = true;

  /**
   * 获得默认的Logger
   *
   * @return 日志logger
   */
  public static Logger getDefaultLogger() {
    // Shares the cache entry with getLogger("elvevik").
    return getLogger("elvevik");
  }

  /**
   * 构造Logger对象
   *
   * @param type   日志类型
   * @param tag    日志tag
   * @param prefix 每条日志前缀
   * @return logger
   */
  private static Logger createLogger(int type, String tag, String prefix) {
    Logger logger = null;
    switch (type) {
      case LOGCAT:
        logger = new LogcatLogger(tag, prefix);
        break;
      case FILE:
        logger = new FileLogger(tag, prefix);
        break;
      default:
        logger = new LogcatLogger(tag, prefix);
        break;
    }
    return logger;
  }

  /**
   * 获取日志工具
   *
   * @param prefix 日志前缀
   * @return 日志工具
   */
  public synchronized static Logger getLogger(String prefix) {
    Logger logger = loggers.get(prefix);
    if (logger == null) {
      logger = createLogger(level, "elvevik", prefix);
      loggers.put(prefix, logger);
    }
    return logger;
  }

  /**
   * 获取日志工具
   *
   * @param tag    Tag
   * @param prefix 日志前缀
   * @return 日志工具
   */
  public synchronized static Logger getTaggedLogger(String tag, String prefix) {
    Logger logger = loggers.get(prefix);
    if (logger == null) {
      logger = createLogger(level, tag, prefix);
      loggers.put(prefix, logger);
    }
    return logger;
  }

  /**
   * 修改日志等级
   *
   * @param level 日志的等级
   */
  public synchronized static void setLevel(int level) {
    // Only the cache is cleared. Loggers already held elsewhere, such as static fields, keep their
    // old type.
    LoggerFactory.level = level;
    // 等级发生改变后，清除所有配置，下次获取重新生成
    loggers.clear();
  }

  /**
   * 初始化日志工厂，目前不做任何处理
   *
   * @param context 上下文
   * @param level   日志等级
   */
  public static void initialize(Context context, int level) {
  }

  /**
   * 初始化日志工厂，目前不做任何处理
   *
   * @param context 上下文
   * @param level   日志等级
   * @param tag     日志Tag
   */
  public static void initialize(Context context, int level, String tag) {
  }

  /**
   * 释放所有logger
   */
  public synchronized static void releaseAll() {
    // Each FileLogger's flush shuts down the one shared writer, so file logging stops after this
    // until a new FileLogger is created.
    for (Logger logger : loggers.values()) {
      logger.flush();
    }
    loggers.clear();
  }


}
