/*
 * Runs LocalTarget against real processes and files in a temporary directory, checking results and
 * the message codes carried by TargetException. The last test calls ExecMonitor.exec directly with
 * a timeout.
 */
package com.ibm.amos.agent.npm.target;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.amos.agent.util.ExecMonitor;
import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The local target as plug-ins use it.
 */
public class LocalTargetTest
{
  /**
   * One target is shared by the test methods, each with its own temporary directory.
   */
  private final LocalTarget _target = new LocalTarget(Logger.getLogger("test"));

  @TempDir
  Path _dir;

  /**
   * Runs once when the class loads, before any test reads message codes.
   */
  static
  {
    MessageCatalog.setupClassLoader();
  }

  @Test
  public void executeReturnsTheExitCodeAndAppendsOutput() throws Exception
  {
    // Pre-filled to show that output is appended to the buffer, not written over it.
    StringBuffer out = new StringBuffer("before:");
    StringBuffer err = new StringBuffer();
    // The shell writes one line to each stream and exits with 3, which execute returns as its
    // result.
    int rc = _target.execute(new String[] { "sh", "-c", "echo out; echo err >&2; exit 3" }, null, out, err);
    assertEquals(3, rc);
    assertEquals("before:out\n", out.toString());
    assertEquals("err\n", err.toString());
  }

  @Test
  public void putFileKeepsOneBackupAndRefusesToOverwrite() throws Exception
  {
    String name = _dir.resolve("conf").toString();
    _target.putFile(name, "one\n", false);
    _target.putFile(name, "two\n", true);
    _target.putFile(name, "three\n", true);
    assertEquals("three\n", _target.getFile(name));
    // After two overwrites the backup still holds the first content, so later overwrites don't
    // replace an existing .pdos.sav.
    assertEquals("one\n", _target.getFile(name + ".pdos.sav"));
    // With overwrite false an existing file is refused with its own code, and the content stays as
    // it was.
    TargetException e = assertThrows(TargetException.class, () -> _target.putFile(name, "four\n", false));
    assertEquals(pdopmidx.npm_m_target_file_already_exists, e.getMessageCode());
    assertEquals("three\n", _target.getFile(name));
  }

  @Test
  public void missingFilesThrowWithTheirIds()
  {
    String name = _dir.resolve("missing").toString();
    // Reading and deleting a missing file fail with different message codes.
    assertEquals(pdopmidx.npm_m_target_error_retrieving_file,
        assertThrows(TargetException.class, () -> _target.getFile(name)).getMessageCode());
    assertEquals(pdopmidx.npm_m_target_error_deleting_file,
        assertThrows(TargetException.class, () -> _target.deleteFile(name)).getMessageCode());
  }

  @Test
  public void putTempFileGivesBackTheBytes() throws Exception
  {
    byte[] data = "-w /tmp -p w\n".getBytes();
    // putTempFile returns the path it wrote, which is read back here byte for byte.
    String name = _target.putTempFile(data);
    assertArrayEquals(data, Files.readAllBytes(Path.of(name)));
    _target.deleteFile(name);
    assertTrue(!new File(name).exists());
  }

  @Test
  public void refusesTextTheCharsetCannotEncode()
  {
    String name = _dir.resolve("ascii").toString();
    // US-ASCII has no é, so encoding fails before any file is created.
    assertEquals(pdopmidx.npm_m_cannot_encode_file_data, assertThrows(TargetException.class,
        () -> _target.putFile(name, "caf\u00e9", "US-ASCII", true)).getMessageCode());
    assertTrue(!new File(name).exists());
  }

  @Test
  public void execEndsACommandThatRunsTooLong() throws Exception
  {
    long start = System.currentTimeMillis();
    // The 300 timeout ends the 20-second sleep early; exec returns -1, and the test only requires
    // that it finish within 10 seconds.
    int rc = ExecMonitor.exec(new String[] { "sleep", "20" }, null, null, new ByteArrayOutputStream(),
                              new ByteArrayOutputStream(), 300, false, null, Logger.getLogger("test"));
    assertEquals(-1, rc);
    assertTrue(System.currentTimeMillis() - start < 10000);
  }
}
