/*
 * Tests the daemon end to end as a child JVM, and tests the EventLoop's handling of quit. Standard
 * input comes from /dev/null, so the daemon sees end of input at once and shuts down; the test
 * then checks the exit code, the greeting on standard output and the lifecycle messages in the
 * log. The second test quits a loop from inside a dispatched task, then quits another loop while
 * one thread is blocked in join.
 */
package com.ibm.amos.agent.npm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.amos.agent.util.EventLoop;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the daemon as its own JVM, the way the README does, with standard input closed.
 */
public class DaemonTest
{
  @Test
  public void startsAndShutsDownOnEndOfInput(@TempDir Path dir) throws Exception
  {
    String log = dir.resolve("npm.log").toString();
    // The class path expects the build output and its dependency jars under target. "soon" is
    // chosen to trigger the warning that the reconcile period is not a number.
    ProcessBuilder pb = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dcom.ibm.amos.agent.npm.installPath=.",
        "-Dcom.ibm.amos.agent.npm.msgLogPath=" + log,
        "-Dcom.ibm.amos.agent.npm.reconcilePeriod=soon",
        "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
        "com.ibm.amos.agent.npm.Daemon");
    pb.redirectInput(new File("/dev/null"));
    pb.redirectError(ProcessBuilder.Redirect.INHERIT);
    Process p = pb.start();
    // waitFor returns false if the daemon is still running after 120 seconds.
    assertTrue(p.waitFor(120, TimeUnit.SECONDS));
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.exitValue(), out);
    assertTrue(out.startsWith("HI"), out);

    // The messages are read from the msgLogPath name with ".0" appended.
    String text = Files.readString(Path.of(log + ".0"));
    assertTrue(text.contains("NPM000276I The native policy manager is starting."), text);
    assertTrue(text.contains("NPM000277I The native policy manager is running."), text);
    assertTrue(text.contains("NPM000278I The native policy manager is shutting down."), text);
    assertTrue(text.contains("NPM000279I The native policy manager has shut down."), text);
    assertTrue(text.contains("NPM000290W The reconcile period soon is not a number."), text);
    // This text would appear if any logged id had no catalog entry.
    assertFalse(text.contains("Unable to retrieve message text"), text);
  }

  @Test
  public void theEventLoopQuitsDuringDispatchAndWhileJoined() throws Exception
  {
    EventLoop quitting = new EventLoop();
    // Returning -1 right after quit checks that a quit made during dispatch ends the loop's
    // thread.
    quitting.add((loop, now) -> { loop.quit(); return -1; });
    Thread thread = new Thread(quitting);
    thread.setDaemon(true);
    thread.start();
    thread.join(5000);
    assertFalse(thread.isAlive());

    // The joiner waits before the loop does, so it is the first waiter a quit could wake.
    EventLoop joined = new EventLoop();
    Thread joiner = new Thread(joined::join);
    joiner.setDaemon(true);
    // The task starts the joiner once and spins until the joiner blocks in join.
    joined.add((loop, now) -> {
      if (joiner.getState() == Thread.State.NEW) joiner.start();
      while (joiner.getState() != Thread.State.WAITING) Thread.onSpinWait();
      return -1;
    });
    Thread loopThread = new Thread(joined);
    loopThread.setDaemon(true);
    loopThread.start();
    while (loopThread.getState() != Thread.State.WAITING) Thread.onSpinWait();
    // Both the joiner and the loop thread must end within five seconds, so quit has to wake every
    // waiter and not only the first.
    joined.quit();
    joiner.join(5000);
    assertFalse(joiner.isAlive());
    loopThread.join(5000);
    assertFalse(loopThread.isAlive());
  }
}
