package com.ibm.amos.agent.npm.target;

import java.util.logging.Logger;

/**
 * This class is the abstract target on which programs are executed and
 * files are read, written and deleted.
 */
abstract public class Target
{
  // for easy identification when strings are dumped
  @SuppressWarnings("unused")
  private static final String Target_java_sourceCodeID =
    "$Id: @(#)95  1.4 src/oss/java/classes/com/ibm/amos/agent/npm/target/Target.java, oss.agent, ossagent600, 080908a 08/09/04 22:25:52 @(#) $";

  /**
   * Logger instance for this target
   */
  private Logger _logger;

  //------------------------ Logger Support ----------------------------

  /**
   * Get the logger for this target.
   * @return   A Logger object.
   */
  public Logger getLogger()
  {
    // Returns null until a subclass calls setLogger. LocalTarget sets it in its constructor, and
    // execute passes it on to ExecMonitor.
    return _logger;
  }
  /**
   * Save logger for this target.
   * @param l      A Logger object
   */
  protected void setLogger(Logger l)
  {
    // This replaces any earlier logger, and later getLogger calls return the new one.
    _logger = l;
  }

  //---------------------------- names ---------------------------

  abstract public String getName();

  //---------------------------- character set problems ----------------------

  abstract public TargetCharset getCharset();

  //-------------------------- program operations ----------------------------

  /**
   * Execute a program somewhere and collect output.
   */
  abstract public int execute(String cmd[], String env[],
                              StringBuffer stdout, StringBuffer stderr)
    throws TargetException;

  //-------------------------- path translation ----------------------------

  /**
   * Translate a PDOS path to a file system appropriate string
   * which represents the same file.
   */
  abstract public String translatePath(String path);

  // ---------------------------- get/put file --------------------------------

  /**
   * Retrieve the raw bytes of a file in one read and return it as a byte array.
   * @param fileName         Name of file to read.
   * @return                 Byte array containing file contents.
   * @throws TargetException If, for example, the file does not exist.
   */
  abstract public byte[]  getFileRaw(String fileName)
    throws TargetException;

  /**
   * Retrieve the bytes of a file in one read and return it as a string,
   * decoded with the given character set.
   * @param fileName         Name of file to read.
   * @param charsetName      The name of the character set translate from, or 
   *                         null to use the default character set.
   * @return                 String containing file contents.
   * @throws TargetException If, for example, the file does not exist.
   */
  abstract public String  getFile(String fileName, String charsetName)
  throws TargetException;

  /**
   * Retrieve the bytes of a file in one read and return it as a string,
   * decoded with the default character set.
   * @param fileName         Name of file to read.
   * @return                 String containing file contents.
   * @throws TargetException If, for example, the file does not exist.
   */
  public String  getFile(String fileName)
  throws TargetException
  {
    // Passing null makes TargetCharset use the JVM default charset. Decoding drops malformed bytes
    // and replaces unmappable ones, so the returned text may not match the file byte for byte.
    return getFile(fileName, null);
  }

  /**
   * Put the bytes to a file in one write, as-is.
   * @param fileName         Name of file to write.
   * @param data             Bytes to internally write to the file.
   * @param overwrite        Overwrite the file if it exists.
   * @throws TargetException If, for example, the file could not be overwritten.
   */
  abstract public void putFileRaw(String fileName, byte[] data,
                                  boolean overwrite)
    throws TargetException;

  /**
   * Put the string data to a file in one write, encoded with the given
   * character set.
   * @param fileName         Name of file to write.
   * @param content          String of text to internally write to the file.
   * @param charsetName      The name of the character set translate to.
   * @param overwrite        Overwrite the file if it exists.
   * @throws TargetException If, for example, the file could not be overwritten.
   */
  abstract public void putFile(String fileName, String content, String charsetName,
                               boolean overwrite)
    throws TargetException;

  /**
   * Put the string data to a file in one write, encoded with the default
   * character set.
   * @param fileName         Name of file to write.
   * @param content          String of text to write to the file.
   * @param overwrite        Overwrite the file if it exists.
   * @throws TargetException If, for example, the file could not be overwritten.
   */
  public void putFile(String fileName, String content,
                               boolean overwrite)
    throws TargetException {
    // Passing null selects the JVM default charset. Unlike reading, encoding is strict: a
    // character that cannot be encoded throws instead of being replaced.
    putFile(fileName, content, null, overwrite);
  }
  
  abstract public String putTempFile(byte[] data);

  // ---------------------------- delete file --------------------------------

  /**
   * Delete a file.
   * @param fileName         Name of file to delete.
   * @throws TargetException If, for example, the file could not be deleted.
   */
  abstract public void deleteFile(String fileName)
    throws TargetException;
}
