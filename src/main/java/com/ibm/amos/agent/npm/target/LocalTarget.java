package com.ibm.amos.agent.npm.target;

import com.ibm.amos.agent.util.ExecMonitor;
import com.ibm.amos.agent.util.MessageException;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

/**
 * This class is the target for operations performed on the local system.
 */
public class LocalTarget extends Target
{
  // for easy identification when strings are dumped
  @SuppressWarnings("unused")
  private static final String LocalTarget_java_sourceCodeID =
    "$Id: @(#)94  1.7 src/oss/java/classes/com/ibm/amos/agent/npm/target/LocalTarget.java, oss.agent, ossagent600, 080929a 08/09/29 02:17:54 @(#) $";

  /**
   * The local file system and character set used by this target.
   */
  private LocalFilesystem _lfs;
  /**
   * Created with this target so its exceptions name it.
   */
  private TargetCharset   _charset;

  /**
   * Passed to ExecMonitor to control whether output is read after the
   * process ends.
   */
  private boolean _readAfterProcessEnd;

  /**
   * Construct a new local system.
   * @param pkgLogger is the parent Logger
   */
  public LocalTarget(Logger pkgLogger)
  {
    // create a descendent Logger
    Logger localLogger = Logger.getLogger(this.getClass().getName());
    // Logger.getLogger returns one shared logger per class name, so each new LocalTarget
    // re-parents that same logger.
    localLogger.setParent(pkgLogger);
     // send records to the parent's handlers
    localLogger.setUseParentHandlers(true);
    setLogger(localLogger);

    _charset = new TargetCharset(this);
    _lfs = new LocalFilesystem();
    // True by default, and passed unchanged to every ExecMonitor.exec call.
    _readAfterProcessEnd = true;
  }

  public String getName() {
    // This is the fixed name of the local target.
    return "local";
  }

  public TargetCharset getCharset()
  {
    return _charset;
  }

  //------------------------ program operations ---------------------

  /**
   * Execute a program somewhere and collect output.
   */
  public int execute(String cmd[], String env[],
                     StringBuffer stdout, StringBuffer stderr)
    throws TargetException
  {
    // Output is captured as raw bytes and decoded only after exec returns.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ByteArrayOutputStream esaos = new ByteArrayOutputStream();

    // before we start, make sure every argument and environment entry
    // can be encoded in the default character set
    for (int i = 0; i < cmd.length; i++)
      _charset.check(cmd[i]);
    // env may be null, but cmd and every element checked here must be present.
    if (env != null)
      for (int i = 0; i < env.length; i++)
        _charset.check(env[i]);

    try
    {
      // The exit code is returned as is, and a non-zero code is not an error here, so callers must
      // test it, as putFileRaw does.
      int rc = ExecMonitor.exec(cmd, env, null, baos, esaos, -1, _readAfterProcessEnd, null,
                                this.getLogger());
      // The decoded text is appended, so the caller's buffers keep their earlier content. If
      // decoding fails, nothing is appended.
      _charset.decodeData(stdout, baos.toByteArray(), null);
      _charset.decodeData(stderr, esaos.toByteArray(), null);
      return rc;
    }
    catch (MessageException e)
    {
      // The message code and substitutions are kept, but the exception is tied to this target.
      throw new TargetException(this, e.getMessageCode(), e.getMessageSubs());
    }
  }

  /**
   * Whether output is read after the process ends.
   * @return True for normal behavior.
   */
  public boolean getReadAfterProcessEnd()
  {
    return _readAfterProcessEnd;
  }

  /**
   * Control whether output is read after the process ends.
   * @param readAfterProcessEnd True for normal behavior.
   */
  public void setReadAfterProcessEnd(boolean readAfterProcessEnd)
  {
    _readAfterProcessEnd = readAfterProcessEnd;
  }

  //-------------------------- path translation ----------------------------

  /**
   * Translate a PDOS path to a file system appropriate string
   * which represents the same file.
   */
  public String translatePath(String path)
  { return _lfs.translatePath(path); }

  // ---------------------------- delete file --------------------------------

  /**
   * Delete a file
   */
  public void deleteFile(String fileName)
    throws TargetException
  {
    _lfs.deleteFile(this, fileName);
  }

  // ---------------------------- get/put file --------------------------------

  /**
   * Retrieve a file as a byte array
   */
  public byte[] getFileRaw(String fileName) throws TargetException
  { return _lfs.getFileRaw(this, fileName); }

  /**
   * Retrieve a file as a String
   */
  public String getFile(String fileName, String charsetName) throws TargetException
  { return _lfs.getFile(this, fileName, charsetName); }

  /**
   * Write the byte array contents to a file
   */
  public void putFileRaw(String fileName, byte[] data, boolean overwrite)
   throws TargetException
  { _lfs.putFileRaw(this, fileName, data, overwrite); }

  /**
   * Write the string contents to a file
   */
  public void putFile(String fileName, String contents,
                      String charsetName, boolean overwrite) throws TargetException {
    _lfs.putFile(this, fileName, contents, charsetName, overwrite);
  }

  /**
   * Put the data to a temp file
   */
  public String putTempFile(byte[] data)
  { return _lfs.putTempFile(data); }

}
