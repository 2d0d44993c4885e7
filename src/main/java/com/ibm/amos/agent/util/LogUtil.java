package com.ibm.amos.agent.util;

import com.ibm.amos.nls.MessageCatalog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Helpers for logging message catalog entries and formatting log records for people to read.
 */
public class LogUtil {
	private static final String sourceCodeID = "$Id: @(#)40  1.4 src/oss/java/classes/com/ibm/amos/agent/util/LogUtil.java, oss.agent, ossagent600, 080908a 08/09/04 22:25:52 @(#) $";

	/**
	 * Format for SimpleDateFormat to print timestamps in a logfile.
	 */
	public static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";

	/**
	 * Creates a logger with the given name, using the given limit and count on
	 * the logfiles.  Always formats with UTF-8.
	 * 
	 * @param name -
	 *            name of the java logger to create.
	 * @param logName -
	 *            name of the physical logfile.
	 * @param limit -
	 *            Size in bytes at which a logfile will be rotated (0 for no
	 *            limit)
	 * @param count -
	 *            number of logfiles which are cycled (i.e. number of the
	 *            instances of the file when cycling occurs).
	 * 
	 * @return Logger -- java logger for logging the messages.
	 */
	public static Logger createMessageLogger(String name, String logName, int limit, int count) {
		Logger logger = Logger.getLogger(name);
		// Records go only to this logger's own file handler, not to parent handlers; INFO drops
		// FINE and below.
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.INFO);
		FileHandler f;
		try {
			// Append mode keeps existing logfile contents; limit and count control rotation as in
			// FileHandler.
			f = new FileHandler(logName, limit, count, true);
			f.setFormatter(new SensibleFormatter());
			f.setEncoding("UTF-8");
			logger.addHandler(f);
		} catch (IOException e) {
			// If the file can't be opened, the logger is still returned without the file handler.
			e.printStackTrace(System.err);
		}
		return logger;
	}

	/**
	 * Determine Java log level based on the message catalog message severity
	 * 
	 * @param text
	 *            the message text.
	 * 
	 * @return Level - the corresponding java logging level
	 */
	private static Level getSeverity(String text) {
		switch (text.charAt(9)) {
		case 'I':
			return Level.INFO;
		case 'W':
			return Level.WARNING;
		default:
			return Level.SEVERE;
		}
	}

	public static void messageTextFailure(Logger logger, int msgId) {
		// The id is shown in hex, the same form logEvent uses as the resource key; e.g. 255 shows
		// as "ff".
		logger.logp(Level.SEVERE, "LogUtil", "messageTextFailure", "Unable to retrieve message text for message code {0}", Integer.toHexString(msgId));
	}

	/**
	 * Write the message returned by MessageCatalog.getMessageText to the
	 * specified logger at appropriate logging level.
	 * 
	 * @param logger --
	 *            java logger for logging the message.
	 * @param srcClass --
	 *            name of the class logging the message.
	 * @param srcMethod --
	 *            name of the method logging the message.
	 * @param msgId --
	 *            message catalog message id of the message to be added to the
	 *            log
	 * @param msgSubs --
	 *            any parameter data required for the message text that msgId
	 *            represents.
	 */
	public static void logEvent(Logger logger, String srcClass, String srcMethod, int msgId, Object[] msgSubs) {

		// If we can't find a name for the message, report the failure and stop.
		String name = MessageCatalog.nameFromCode(msgId);
		if (name == null) {
			messageTextFailure(logger, msgId);
			return;
		}

		// Get the message text (which includes the message level), if we can't
		// find it, report the failure and stop.
		String msgstr = MessageCatalog.getMessageText(msgId, name);
		if (msgstr == null) {
			messageTextFailure(logger, msgId);
			return;
		}

		// isLoggable is a fairly cheap operation (several compares), but
		// processing the message substitutions is not cheap at all. Thus we
		// check
		// if we are going to be processing the message text, and, if so, we
		// process the
		// message substitutions.
		Level level = getSeverity(msgstr);
		if (!logger.isLoggable(level))
			return;

		// Runs only for messages that pass the level check above.
		MessageCatalog.processSubstitutions(msgSubs);

		// name is the resource bundle name and the hex msgId is the key within it.
		logger.logrb(level, srcClass, srcMethod, name, Integer.toHexString(msgId), msgSubs);
	}

	/**
	 * Adds an exception to the specified logfile.
	 * 
	 * @param logger --
	 *            java logger for logging the exception details.
	 * @param e --
	 *            exception to log; a MessageException is logged through its
	 *            message catalog entry.
	 */
	public static void logException(Logger logger, Throwable e) {

		if (e instanceof MessageException) {
			MessageException me = (MessageException) e;
			// Catalog-backed exceptions are logged at their catalog severity with their stored
			// substitutions; the method name is left empty.
			logEvent(logger, e.getClass().getName(), "", me.getMessageCode(), me.getMessageSubs());
		} else {
			logger.logp(Level.SEVERE, e.getClass().getName(), "", e.toString());
		}
	}

	/**
	 * Causes the logger to flush its output files.
	 * 
	 * @param logger
	 *            The Java logger object.
	 */
	public static void flushLogger(Logger logger) {
		Handler [] handlerList = logger.getHandlers();

		if (handlerList != null) {
			for (int i = 0; i < handlerList.length; i++) {
				handlerList[i].flush();
			}
		}
	}

	/**
	 * Used to format java log messages for human consumption
	 */
	public static class SensibleFormatter extends Formatter {

		/**
		 * Used to format the timestamp for each log message.
		 */
		private SimpleDateFormat _tsFormatter;

		/** Line separator appended after each log message */
		private String _lineSeparator;

		public SensibleFormatter() {
			// SimpleDateFormat is not thread-safe, so all use goes through the synchronized
			// getTimestamp.
			_tsFormatter = new SimpleDateFormat(LOG_DATE_FORMAT);
			_lineSeparator = System.getProperty("line.separator");
		}

		/**
		 * Method to guarantee the synchronized access the SimpleDateFormat
		 * formatter. All accesses to the formatter should go through this
		 * method.
		 * 
		 * @param lMillis --
		 *            milliseconds since the epoch for the date.
		 * 
		 * @return String -- formatted timestamp from the SimpleDateFormatter.
		 */
		private synchronized String getTimestamp(long lMillis) {
			return _tsFormatter.format(new java.util.Date(lMillis));
		}

		/**
		 * Converts the LogRecord into a string using the current settings for
		 * the format class.
		 * 
		 * @param record --
		 *            LogRecord containing the info for the log message.
		 * 
		 * @return String -- formatted java log message.
		 */
		public String format(LogRecord record) {

			StringBuffer buffer = new StringBuffer(256);
			String sourceClassName;
			int start = 0;
			String space = " ";

			// Get timestamp and source class for the message.
			buffer.append(getTimestamp(record.getMillis()));
			buffer.append(space);

			sourceClassName = record.getSourceClassName();
			if (sourceClassName != null) {
				// Only the part before the first ':' is searched for the last dot: "a.b.Foo:x.y"
				// prints "Foo:x.y", "a.b.Foo" prints "Foo".
				int colonPos = sourceClassName.indexOf(':');
				if (colonPos == -1) {
					start = sourceClassName.lastIndexOf('.');
				} else {
					start = sourceClassName.lastIndexOf('.', colonPos);
				}
				if (start != -1) {
					sourceClassName = sourceClassName.substring(start + 1);
				}
				buffer.append(sourceClassName);
				buffer.append(space);
			}

			// formatMessage applies the record's resource bundle and fills its {n} parameters.
			buffer.append(formatMessage(record));
			buffer.append(_lineSeparator);
			return buffer.toString();
		}
	}
}
