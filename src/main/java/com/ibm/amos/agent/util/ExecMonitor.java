package com.ibm.amos.agent.util;

import com.ibm.amos.nls.pdopmidx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs external commands with polling, a timeout and output capture, logging through
 * java.util.logging.
 */
public class ExecMonitor {

  /**
   * Read any available data from the given input stream (non-blocking), and
   * write it to the given stream.
   *
   * 
   * @param source
   *          - source of the data to read.
   * @param stream
   *          - stream to write to, or null if you don't want to save the data
   * @param commandString -
   *          string representing the command.
   * @param logger
   *          - logger for read errors.
   */
  private static void readAvailable(InputStream source, ByteArrayOutputStream stream, String commandString, Logger logger) {
    try {
      // available() bounds the read so it never blocks; 0 means nothing to read right now, not end
      // of stream.
      int len = source.available();
      if (len > 0) {
        byte[] buffer = new byte[len];
        // Only the len bytes actually read are copied; with a null stream the data is read and
        // discarded.
        len = source.read(buffer);
        if (stream != null)
          stream.write(buffer, 0, len);
      }
    } catch (IOException io) {
      LogUtil.logEvent(logger, "ExecMonitor", "readAvailable", pdopmidx.npm_m_error_reading_from_process, new Object[]{commandString, io});
    }
  }

  /**
   * Read all available data from the given input stream (blocking), and write
   * it to the given stream
   * 
   * @param source
   *          - source of the data to read.
   * @param stream
   *          - stream to write to, or null if you don't want to save the data
   * @param commandString -
   *          string representing the command.
   * @param logger
   *          - logger for read errors.
   */
  private static void readRemaining(InputStream source, ByteArrayOutputStream stream, String commandString,  Logger logger) {
    byte[] buffer = new byte[1024];
    int len = 0;

    try {
      do {
        // Blocks until data, end of stream (-1) or an error; an IOException is logged and ends
        // draining.
        len = source.read(buffer);
        if (len == -1)
          break;
        if (stream != null)
          stream.write(buffer, 0, len);
      } while (len > 0);
    } catch (IOException io) {
      LogUtil.logEvent(logger, "ExecMonitor", "readRemaining", pdopmidx.npm_m_error_reading_from_process, new Object[]{commandString, io});
    }

    return;
  }

  
  /**
   * Build and return a string representation of the given command.
   * 
   * Replace any argument equal to "secretString" with 8 *'s. This is
   * done so that we don't write any sensitive data (like passwords) to the
   * logs.
   * 
   * @param command --
   *          String array containing an arbitrary command and its parameters.
   * @param secretString --
   *          String constant representing a string (such as a password) that
   *          should not be written to logfiles.
   * 
   * @return String representation of the given command, suitable for writing to
   *         logfiles.
   */
  public static String buildLogCommandString(String [] command, String secretString) {
    StringBuffer cmdStr = new StringBuffer(100);
    for (int i = 0; i < command.length; i++) {
      if (i != 0)
        cmdStr.append(' ');
      // The identity check also masks a null argument when secretString is null. Example:
      // {"login","-p","pw"} with "pw" gives "login -p ********".
      if (command[i] == secretString || (secretString != null && secretString.equals(command[i])))
        cmdStr.append("********");
      else
        cmdStr.append(command[i]);
    }
    return cmdStr.toString();
  }
  
  /**
   * Issue an operating system command and send the output to an output stream.
   * This routine tries to overcome some of the inadequacies of the Runtime.exec
   * family of methods:
   * 
   * - flushes the input/error buffers while it's waiting for the command to
   * finish, so if the command generates a lot of output, it never gets stuck.
   * 
   * - has a timeout - it will kill the process if the command takes too long
   * 
   * - defaults logging of the command (logging level fine) - and logs the
   * stdout/stderr of the command (logging level finest)
   * 
   * Logging is done using java.util.logging.
   * 
   * @param command --
   *          String array containing an arbitrary command and its parameters.
   * @param envp --
   *          String array of the environment the command should run in (can be
   *          null to inherit the current environment)
   * @param dir --
   *          File pointing to the directory the command should run from (can be
   *          null to use the default directory).
   * @param out --
   *          OutputStream to which the stdout from the command will be written
   *          (or null to ignore the output).
   * @param err --
   *          OutputStream to which the stderr from the command will be written
   *          (or null to ignore the errors).
   * @param timeout --
   *          A timeout in milliseconds associated with the command. If the
   *          command takes more than this long to execute, the process will be
   *          destroyed. If a timeout of 0 or less is specified, the method will
   *          not return until the process exits.
   * @param mustDrain --
   *          boolean indicating whether the caller wants to make sure the
   *          input/error streams of the command have been completely drained.
   *          If this value is true, then after the command has exited or been
   *          destroyed, the remaining output is read (blocking) until the
   *          streams end or an error is encountered. Note that when set to
   *          true, this call could potentially take a long time to return.
   * @param commandString --
   *          String written to the logs to represent the command, or null to
   *          log the command and its arguments as given. Use
   *          buildLogCommandString to hide sensitive arguments.
   * @param logger --
   *          logger to use for the command
   * @return --
   *         exit code from the command, or -1 if the command timed out or was
   *         interrupted
   * 
   * @throws MessageException
   *           if the command could not be issued or an error occurred while
   *           handling its process.
   */
  public static int exec(String[] command, String[] envp, File dir, ByteArrayOutputStream out, ByteArrayOutputStream err, int timeout, boolean mustDrain, String commandString, Logger logger) throws MessageException {

    // Stays -1 unless exitValue succeeds, so a timed-out or interrupted command returns -1.
    int returnCode = -1;
    boolean isWindows = System.getProperty("os.name").toLowerCase().indexOf("windows") != -1;

    // -------------------------------------
    // Format the command for windows. In particular, if a command
    // parameter
    // contains whitespace, enclose it in quotes.
    // -------------------------------------
    if (isWindows) {
      for (int i = 0; i < command.length; i++) {
        // Arguments changed here are also changed in the caller's array, since command is modified
        // in place.
        if (command[i].matches(".*\\s.*")) {
          command[i] = "\"" + command[i] + "\"";
        }
      }

    }

    // -----------------------------------------------------------
    // String representing the command in the logs.
    // -----------------------------------------------------------
    String cmdStr = commandString;

    // -------------------------------
    // Construct the command string if it wasn't specified by the caller
    // -------------------------------
    if (cmdStr == null) {
      StringBuffer buffer = new StringBuffer(100);
      // Each argument is followed by a space, leaving a trailing blank; arguments are not masked
      // here.
      for (int i = 0; i < command.length; i++) {
        buffer.append(command[i]);
        buffer.append(" ");
      }
      cmdStr = buffer.toString();
    }

    // -----------------------------------------------------------------
    // If the logger isn't at finest level, we can't write stdout/stderr
    // to the logfile anyway, so don't bother saving the stuff.
    // If the logger is at finest level, then we'll use ByteArrayOutputStreams
    // if out/err weren't specified, because we need to log the output stuff.
    // This also supports the case where out and err are actually the same
    // stream.
    // -----------------------------------------------------------------
    boolean closeOut = false, closeErr = false;
    if (logger.isLoggable(Level.FINEST)) {
      if (out == null) {
        out = new ByteArrayOutputStream();
        // Marks streams this method created, so finally closes only those and never the caller's.
        closeOut = true;
      }
      if (err == null) {
        err = new ByteArrayOutputStream();
        closeErr = true;
      }
    }

    logger.log(Level.FINE, "Executing command \"{0}\"", new Object[] { cmdStr});

    try {
      // -----------------------------------------------------------------------
      // Issue the command. Since we want to be able to flush the output streams
      // (where the executing command writes stdout/stderr), we can't use
      // Process.waitFor() because that would block forever if the command
      // generates a lot of output.
      // So, instead of simply waiting with a timeout, we keep polling, trying
      // Process.exitValue() to see if the process has exited. Also, we need to
      // make sure the cycle time on the polling is small enough that we flush
      // the input streams often enough to keep the executing command from
      // hanging.
      // -----------------------------------------------------------------------
      Process proc = Runtime.getRuntime().exec(command, envp, dir);
      boolean exited = false, timedOut = false;
      // The timeout is measured from just after the process starts.
      long startTime = System.currentTimeMillis();

      while (!exited) {
        try {
          // Each pass sleeps 20 ms before checking, so even a command that ends at once costs at
          // least one interval.
          Thread.sleep(20);
        } catch (InterruptedException ie) {
          // The caller is cancelling: keep its interrupt and stop the command.
          Thread.currentThread().interrupt();
          proc.destroy();
          break;
        }

        // ----------------------------------------------------
        // If a timeout has been specified, see if we're done
        // ----------------------------------------------------
        if (timeout > 0 && (System.currentTimeMillis() - startTime) > timeout) {
          timedOut = true;
          proc.destroy();
          returnCode = -1;
          break;
        }

        // Output still in the pipes after the last pass is read only when mustDrain is true.
        readAvailable(proc.getInputStream(), out, cmdStr, logger);

        readAvailable(proc.getErrorStream(), err, cmdStr, logger);

        try {
          // exitValue throws IllegalThreadStateException while the process runs; that is how
          // polling detects completion.
          returnCode = proc.exitValue();
          exited = true;
        } catch (IllegalThreadStateException itse) {
          // process hasn't exited yet
        }
      }

      // ----------------------------------------------------------------------
      // If the caller wants us to make sure the executing command ends cleanly,
      // then after the command has
      // returned, we'll continue buffering data (blocking) until the streams
      // end, or we get
      // caught by some exception.
      // ---------------------------------------------------------------------

      if (mustDrain) {
        // stdout is drained to its end before stderr is read.
        readRemaining(proc.getInputStream(), out, cmdStr, logger);

        readRemaining(proc.getErrorStream(), err, cmdStr, logger);
      }

      // ----------------------------------------------------------------------
      // Close the i/o streams, so if the command tries to write to
      // stdout/stderr
      // after getting destroyed, then we won't hang.
      // --------------------------------------------------------------------
      proc.getInputStream().close();
      proc.getErrorStream().close();
      // The stdin pipe is closed too; nothing is ever written to it.
      proc.getOutputStream().close();      
      
      // The timeout is reported in whole seconds; 2500 ms logs as 2.
      if (timedOut)
        LogUtil.logEvent(logger, "ExecMonitor", "exec", pdopmidx.npm_m_process_time_limit_exceeded, new Object[]{new Integer(timeout / 1000)});

    } // end try

    catch (Exception e) {
      // Any failure, including exec failing to start the command, becomes a MessageException
      // carrying the command string.
      throw new MessageException(pdopmidx.npm_m_process_exec_error, new Object[]{cmdStr, e});
    } finally {
      // --------------------------------------------------------------
      // Log the stdout/stderr if we're at finest logging level
      // --------------------------------------------------------------
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, "Command \"{0}\" exited with code: {1}", new Object[] { cmdStr, new Integer(returnCode)});
        if (logger.isLoggable(Level.FINEST)) {
          // Relies on the FINEST check above having supplied any stream the caller passed as null.
          logger.log(Level.FINEST, "====================== stdout ================" + "\n{0}\n" + "==============================================", out.toString());

          logger.log(Level.FINEST, "====================== stderr ================" + "\n{0}\n" + "==============================================", err.toString());
        }
      }

      // --------------------------------------------------------------
      // Clean up if we had to create any stream objects above.
      // --------------------------------------------------------------
      if (closeOut) {
        try {
          // Close failures are ignored so cleanup never replaces the result or the thrown
          // exception.
          out.close();
        } catch (Exception e) {
        }
      }
      if (closeErr) {
        try {
          err.close();
        } catch (Exception e) {
        }
      }
    } // end finally

    // -1 means a timeout, an interrupt, or a command that itself exited with -1.
    return returnCode;
  }

}
