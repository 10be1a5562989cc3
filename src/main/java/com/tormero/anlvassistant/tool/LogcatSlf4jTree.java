package com.tormero.anlvassistant.tool;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives log calls through the overridden a(...) hooks and forwards everything except VERBOSE to
 * an SLF4J logger.
 */
public class LogcatSlf4jTree extends b.a.a_2.a_3 {
    static Logger log = null;

    public LogcatSlf4jTree() {
        try {
            // If getLogger throws, log stays null and a(int, ...) drops every message.
            log = LoggerFactory.getLogger(LogcatSlf4jTree.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String a(StackTraceElement element) {
        return String.format("[%s]-%s:%s(%s)", element.getFileName(), super.a(element),
                element.getMethodName(), element.getLineNumber());
    }

    @Override
    protected void a(int level, String tag, String message, Throwable t) {
        // VERBOSE is never forwarded; any level outside ERROR, WARN, DEBUG and INFO is dropped by
        // the default branch.
        if (level == Log.VERBOSE) {
            return;
        }
        if (log != null) {
            // The throwable t is not passed on, so only the tag and message reach SLF4J.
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
