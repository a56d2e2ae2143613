/*
 * Contract for turning a log event into the text an appender writes.
 */
package com.fenvolin.log.formatter;

import com.fenvolin.lib.log.LogEvent;

/**
 * 日志格式化器
 */
public interface LogFormatter {

    public abstract String format2(LogEvent log);
}
