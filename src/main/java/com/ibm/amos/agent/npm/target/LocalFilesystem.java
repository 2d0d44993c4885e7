package com.ibm.amos.agent.npm.target;

import com.ibm.amos.nls.pdopmidx;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * This class implements a filesystem that is presumed to exist on the
 * same device as this agent.
 */

public class LocalFilesystem
{
  // for easy identification when strings are dumped
  @SuppressWarnings("unused")
  private static final String LocalFilesystem_java_sourceCodeID =
    "$Id: @(#)93  1.9 src/oss/java/classes/com/ibm/amos/agent/npm/target/LocalFilesystem.java, oss.agent, ossagent600, 081029a 08/10/28 23:09:04 @(#) $";

  /**
   * Construct a new local file system
   */
  public LocalFilesystem() {}

  //-------------------------- path translation ----------------------------

  /**
   * Translate a PDOS path to a file system appropriate string
   * which represents the same file.
   * For a local file system, the PDOS path is the actual, native
   * file name.
   */
  protected String translatePath(String path)
  { return path; }

  // ---------------------------- get/put file --------------------------------

  /**
   * Retrieve the raw bytes of a file in one read and return it as a byte array.
   *
   * The entire file contents are read into memory at once.
   *
   * @param tt           The target.
   * @param path         The name of the file to read.
   * @return             Array of bytes comprising the file
   */
  public byte[] getFileRaw(Target tt, String path) throws TargetException
  {
    // The path must encode in the default charset before the file is opened; if it does not, a
    // TargetException is thrown.
    tt.getCharset().check(path);

    byte data[];
    try (RandomAccessFile raf = new RandomAccessFile(path, "r"))
    {
      // The whole file goes into one array, so its length must fit in an int.
      int len = (int) raf.length();
      data = new byte[len];
      raf.readFully(data);
    }
    catch (IOException e)
    {
      // Any open or read failure, including a missing file, becomes message
      // npm_m_target_error_retrieving_file with the path and the cause.
      throw new TargetException(tt, pdopmidx.npm_m_target_error_retrieving_file, new Object[]{path, e});
    }

    return data;
  }


  /**
   * Put the raw bytes in one write to a file.
   *
   * This avoids scenarios where another process reads a "partial" file.
   *
   * A temp file is used instead of writing in place, because there will be
   * cases where the file doesn't exist yet.
   *
   * The following series of filesystem operations safely replaces an
   * existing file with a new copy.
   *
   * 1. a new temporary file is created in the parent directory
   * 2. if an old file exists, its contents are copied to the temp file
   * 3. the temp file is opened and written from scratch with new content
   * 4. contents are forced to disk.
   * 5. if an old file exists and no backup file exists yet, the old file
   *    is renamed to the backup file
   * 6. new temp file is renamed to the old file name.
   *
   * The copy in 2. keeps the permissions of the existing file.
   *
   * @param tt             The target.
   * @param fileName       The name of the file to replace.
   * @param data           The raw bytes to write.
   * @param overwrite      Overwrite the file if it exists.
   */
  public void putFileRaw(Target tt, String fileName, byte[] data, boolean overwrite)
    throws TargetException
  {
    tt.getCharset().check(fileName);  // avoid later exceptions in exec

    File newFile = null;
    try
    {
      File targetFile = new File(fileName);

      // With overwrite false, an existing file is refused before any temp file exists, so there is
      // nothing to clean up.
      if (!overwrite && targetFile.exists())
        throw new TargetException(tt, pdopmidx.npm_m_target_file_already_exists, new Object[]{fileName});

      // The temp file is made beside the target so the final rename stays in one directory, also
      // for a bare name, whose directory is the current one.
      File targetDir = targetFile.getAbsoluteFile().getParentFile();
      String targetName = targetFile.getName();
      // create new temp file to receive contents, named after the target file
      newFile = File.createTempFile(targetName, null, targetDir);

      // The copy runs before the new content is written, so the temp file gets the old file's
      // permissions. A non-zero exit from cp aborts, and the finally block deletes the temp file.
      if (targetFile.exists())
      {
        // copy any pre-existing file to the temp file
        StringBuffer stdout1 = new StringBuffer();
        StringBuffer stderr1 = new StringBuffer();
        // -p keeps the same permissions.
        if (0 != tt.execute(new String[]{"/bin/cp", "-p",
                                         /*from*/ fileName, /*to*/ newFile.getAbsolutePath()},
                            null, stdout1, stderr1))
          throw new TargetException(tt, pdopmidx.npm_m_file_permission_copy_failed, new Object[]{stderr1});
      }

      // now write the contents to the file

      try (RandomAccessFile raf = new RandomAccessFile(newFile.getAbsolutePath(), "rw"))
      {
        raf.write(data);
        // This truncates leftover copied content. For example, if the old file is 100 bytes and
        // data is 40, the file is cut to 40 bytes.
        raf.setLength(data.length);
        // A sync failure is ignored; the file is still closed and renamed.
        try
        {
          raf.getFD().sync();  // force file to disk
        }
        catch (SyncFailedException e) {}
      }

      // if a file with old contents exists, rename it to the
      // backup copy unless a backup already exists
      if (targetFile.exists())
      {
        // The backup is the target name plus ".pdos.sav", for example "hosts" becomes
        // "hosts.pdos.sav". Only the first backup is kept, and later writes never replace it.
        File prevFile = new File(targetDir, targetName + BACKUP_SUFFIX);
        if (!prevFile.exists())
        {
          targetFile.renameTo(prevFile);
        }
      }

      // finally, replace the file with the newly written file; a failed rename throws.
      Files.move(newFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      newFile = null;  // renamed, so not to be deleted in "finally" block!
    }
    catch (IOException e)
    {
      throw new TargetException(tt, pdopmidx.npm_m_target_error_updating_file, new Object[]{fileName, e});
    }
    finally
    {
      // newFile is still set only when a step failed after the temp file was created, so the
      // partial temp file is removed.
      if (newFile != null)
        newFile.delete();
    }
  }
  private static final String BACKUP_SUFFIX    = ".pdos.sav";

  /**
   * Retrieve a file as a String
   */
  public String getFile(Target tt, String fileName, String charsetName)
    throws TargetException
  {
    // A null charsetName means the default charset. The result is null if decoding throws.
    byte[] data = getFileRaw(tt, fileName);
    return tt.getCharset().decodeData(data, charsetName);
  }

  /**
   * Write the string contents to a file
   */
  public void putFile(Target tt, String fileName, String contents,
                      String charsetName, boolean overwrite)
    throws TargetException
  {
    // Encoding fails before the file is touched if any character cannot be represented.
    byte[] data = tt.getCharset().encodeData(fileName, contents, charsetName);
    putFileRaw(tt, fileName, data, overwrite);
  }

  /**
   * Put the data to a temp file
   */
  public String putTempFile(byte[] data)
  {
    try
    {
      File tempFile = File.createTempFile("npm", null);
      Files.write(tempFile.toPath(), data);
      return tempFile.getAbsolutePath();
    }
    catch (IOException e)
    {
      return null;
    }
  }

  // ---------------------------- delete file --------------------------------

  /**
   * Delete a file
   */
  public void deleteFile(Target tt, String fileName)
    throws TargetException
  {
    // File.delete returns false both for a missing file and for a refused delete, and both cases
    // throw npm_m_target_error_deleting_file.
    tt.getCharset().check(fileName);
    File targetFile = new File(fileName);
    if (! targetFile.delete() )
      throw new TargetException(tt, pdopmidx.npm_m_target_error_deleting_file, new Object[]{fileName});
  }
  
}
