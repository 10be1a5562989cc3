/*
 * Timber tree that tags each message with the calling file, Timber's default tag, method and line,
 * then sends DEBUG, INFO, WARN and ERROR messages to an SLF4J logger of the matching level. The
 * logger is a static field set by every constructor call, so all instances share it. VERBOSE
 * messages return early, any other level falls through the switch unlogged, and the Throwable
 * argument is not passed on.
 */
package com.tormero.anlvassistant.tool;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives log calls through the overridden createStackElementTag/log hooks and forwards
 * everything except VERBOSE to an SLF4J logger.
 */
public class LogcatSlf4jTree extends timber.log.Timber.DebugTree {
    static Logger log = null;

    public LogcatSlf4jTree() {
        try {
            // If getLogger throws, log stays null and log(int, ...) drops every message.
            log = LoggerFactory.getLogger(LogcatSlf4jTree.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String createStackElementTag(StackTraceElement element) {
        return String.format("[%s]-%s:%s(%s)", element.getFileName(), super.createStackElementTag(element),
                element.getMethodName(), element.getLineNumber());
    }

    @Override
    protected void log(int level, String tag, String message, Throwable t) {
        if (level == Log.VERBOSE) {
            return;
        }
        if (log != null) {
            // Tag and message are joined into one string because each SLF4J call here takes a
            // single message argument.
            String logstring = tag + ": " + message;
            switch (level) {
                case Log.ERROR:
                    log.error(logstring);
                    break;
                case Log.WARN:
                    log.warn(logstring);
                    break;
                case Log.DEBUG:
                    log.debug(logstring);
                    break;
                case Log.INFO:
                    log.info(logstring);
                    break;
                default:
                    break;
            }
        }
    }
}
