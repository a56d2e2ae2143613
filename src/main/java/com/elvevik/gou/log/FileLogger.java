/*
 * Buffers log lines in memory and writes them, in chunks, to numbered files in a log directory on
 * external storage from a background HandlerThread. Every FileLogger shares one static
 * LogFileWriter; each write appends to its StringBuffer and hands the text over as message 100
 * once it grows past the threshold. flush sends what is left, then message 101, which quits the
 * thread's looper after earlier writes have run. After flush, existing loggers drop messages until
 * a new FileLogger is constructed, which creates a fresh writer.
 */
package com.elvevik.gou.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elvevik.gou.helper.FileStorage;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 使用文件保存日志
 */
final class FileLogger implements Logger {

  private String tag;
  private String prefix;
  /**
   * Static, so all loggers share one buffer and one writer thread; it is created lazily by the
   * first constructor call.
   */
  private static LogFileWriter writer;

  public FileLogger(String tag, String prefix) {
    this.tag = tag;
    this.prefix = prefix;
    if (writer == null) {
      writer = new LogFileWriter();
    }
  }

  /**
   * 将日志Flush到硬盘，并结束写日志的线程
   */
  @Override
  public void flush() {
    if (writer != null) {
      writer.shutdown();
      // Setting it to null makes every logger skip writes until a new FileLogger is constructed.
      writer = null;
    }
  }

  @Override
  public void verbose(String msg) {
    // 不输出verbose日志
  }

  @Override
  public void error(String msg) {
    if (LoggerFactory.enabled) {
      // The static field is read into a local once, so a flush on another thread between the null
      // check and the call can't cause a null dereference.
      LogFileWriter w = writer;
      if (w != null) {
        w.write(tag, "[" + prefix + "]" + msg);
      }
    }
  }

  @Override
  public void exception(String msg, Throwable e) {
    if (LoggerFactory.enabled) {
      LogFileWriter w = writer;
      if (w != null) {
        w.writeError(tag, "[" + prefix + "]" + msg, e);
      }
    }
  }

  @Override
  public void debug(String msg) {
    if (LoggerFactory.enabled) {
      LogFileWriter w = writer;
      if (w != null) {
        w.write(tag, "[" + prefix + "]" + msg);
      }
    }

  }

  private static class LogFileWriter {

    private StringBuffer buffer;
    private Looper looper;
    private LogWriteHandler handler;

    private class LogWriteHandler extends Handler {

      public LogWriteHandler(Looper looper) {
        super(looper);
      }

      /**
       * 生成日志文件
       *
       * @return 日志文件
       */
      private File getLogFile() {
        File ret = null;
        String path = FileStorage.getSdCardPath();
        boolean canWirte = !TextUtils.isEmpty(path);
        if (canWirte) {
          path = path + File.separator + FileStorage.logDir;
          FileStorage.ensureDir(path);
          File dir = new File(path);
          if (dir.exists() && dir.isDirectory()) {
            // The number of entries in the directory picks the file, at least 1; e.g. 3 entries
            // give log3.log, and if log3.log is already over 2 MB, log4.log is used.
            int count = dir.list().length;
            if (count == 0) {
              count = 1;
            }
            ret = new File(path, "log" + count + ".log");
            if (ret.exists()) {
              // 如果文件大小超过2M，则不追加日志到原来的文件，而是新建一个文件
              if (ret.length() > 2097152L) {
                ret = new File(path, "log" + (++count) + ".log");
              }
            }
          }
        }
        return ret;
      }

      private void writeToFile(String content) {
        File logFile = getLogFile();
        if (logFile == null) {
          return;
        }
        FileOutputStream out = null;
        try {
          // Opened in append mode, so each chunk adds to the existing file; write errors are
          // swallowed.
          out = new FileOutputStream(logFile, true);
          byte[] bytes = content.getBytes();
          out.write(bytes, 0, bytes.length);
        } catch (Exception e) {
          // 不用记录写文件日志的错误
        } finally {
          if (out != null) {
            try {
              out.close();
            } catch (Exception e) {
            }
          }
        }
      }

      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
          case 100:
            if (msg.obj != null) {
              writeToFile(msg.obj.toString());
            }
            break;
          // Because 101 is queued after any pending 100 messages on the same looper, the buffered
          // text sent by shutdown is written before the thread stops.
          case 101:
            if (looper != null) {
              looper.quit();
            }
            break;
          default:
            break;
        }
      }

    }

    public LogFileWriter() {
      buffer = new StringBuffer();
      HandlerThread thread = new HandlerThread("elvevik", android.os.Process.THREAD_PRIORITY_BACKGROUND);
      thread.start();
      // getLooper waits until the started thread has prepared its looper, so the handler can be
      // built right away.
      looper = thread.getLooper();
      handler = new LogWriteHandler(looper);
    }

    private synchronized void appendMessage(String msg, boolean needThreshold) {
      if (!TextUtils.isEmpty(msg)) {
        // Each entry starts with a newline, so the file begins with a blank line.
        buffer.append("\n" + msg);

        // Every shown caller passes true, so text is sent only once the buffer exceeds 102400
        // characters; the buffer is turned into a String snapshot before it is cleared, so the
        // writer thread gets its own copy.
        if (!needThreshold || buffer.length() > 102400L) {
          Message message = handler.obtainMessage(100);
          message.obj = buffer.toString();
          message.sendToTarget();
          buffer.delete(0, buffer.length());
        }
      }
    }

    public synchronized void shutdown() {
      if (buffer.length() > 0) {
        Message message = handler.obtainMessage(100);
        message.obj = buffer.toString();
        message.sendToTarget();
        buffer.delete(0, buffer.length());
      }
      handler.sendEmptyMessage(101);
    }


    /**
     * The tag is not written; only the prefixed message goes to the file.
     */
    public void write(String tag, String msg) {
      appendMessage(msg, true);
    }

    public void writeError(String tag, String msg, Throwable e) {
      appendMessage(msg + "\n" + Log.getStackTraceString(e), true);
    }
  }
}
