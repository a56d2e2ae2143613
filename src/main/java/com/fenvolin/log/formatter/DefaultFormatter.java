/*
 * Formats an event as level name, " - ", then the message. The event time is added when the event
 * carries a stack trace, followed by a newline and then the printed stack of the location's
 * throwable, if there is one.
 */
package com.fenvolin.log.formatter;

import com.fenvolin.lib.log.LogEvent;
import com.fenvolin.lib.log.StackLocation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 默认日志格式化器
 */
public class DefaultFormatter implements LogFormatter{

    @Override
    public String format2(LogEvent log) {
        StringBuffer sb = new StringBuffer();
        sb.append(log.level.getName())
          .append(" - ")
          .append(log.message);
        if(log.hasStackTrace()){
        	// Only events with a stack trace get the time, rendered from timeMillis as yyyy-MM-dd
        	// HH:mm:ss.
        	sb.append(" crashed time：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(log.timeMillis)));
        }
        sb.append("\n");
        return appendStackTrace(sb.toString(), log.location);
    }
    
	/**
	 * 写入详细栈
	 */
	protected String appendStackTrace(String message, StackLocation se) {
		String result = message;
		// The stack is printed into the same StringWriter after the existing text, so the header
		// line comes first and the full trace follows.
		if (se != null && se.throwable != null) {
			StringWriter writer = new StringWriter();
			writer.append(result);

			PrintWriter printWriter = null;
			try {
				printWriter = new PrintWriter(writer);
				se.throwable.printStackTrace(printWriter);
				printWriter.flush();
			} finally {
				printWriter.close();
			}
			result = writer.toString();
		}
		return result;
	}
}
