package com.ibm.amos.agent.npm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    ProcessBuilder pb = new ProcessBuilder(
        new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Dcom.ibm.amos.agent.npm.installPath=002_npm",
        "-Dcom.ibm.amos.agent.npm.msgLogPath=" + log,
        "-Dcom.ibm.amos.agent.npm.reconcilePeriod=soon",
        "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
        "com.ibm.amos.agent.npm.Daemon");
    pb.redirectInput(new File("/dev/null"));
    pb.redirectError(ProcessBuilder.Redirect.INHERIT);
    Process p = pb.start();
    assertTrue(p.waitFor(120, TimeUnit.SECONDS));
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.exitValue(), out);
    assertTrue(out.startsWith("HI"), out);

    String text = Files.readString(Path.of(log + ".0"));
    assertTrue(text.contains("NPM000276I The native policy manager is starting."), text);
    assertTrue(text.contains("NPM000277I The native policy manager is running."), text);
    assertTrue(text.contains("NPM000278I The native policy manager is shutting down."), text);
    assertTrue(text.contains("NPM000279I The native policy manager has shut down."), text);
    assertTrue(text.contains("NPM000290W The reconcile period soon is not a number."), text);
    assertFalse(text.contains("Unable to retrieve message text"), text);
  }
}
