package com.ibm.amos.agent.npm.target;

import com.ibm.amos.nls.pdopmidx;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * This class handles character encoding problems for a target: checking
 * that strings can be encoded, and converting file contents between bytes
 * and strings.
 */

public class TargetCharset
{
  // for easy identification when strings are dumped
  @SuppressWarnings("unused")
  private static final String TargetCharset_java_sourceCodeID =
    "$Id: @(#)59  1.1 src/oss/java/classes/com/ibm/amos/agent/npm/target/TargetCharset.java, oss.agent, ossagent600, 080908a 08/09/02 01:28:28 @(#) $";

  /**
   * Used only to tag the exceptions thrown from here.
   */
  private Target _target;

  public TargetCharset(Target t) {
    _target = t;
  }
  
  public Charset getCharset()
  {
    // Always the JVM default, whatever the target is.
    return Charset.defaultCharset();
  }

  public Charset getCharset(String charsetName)
  throws TargetException
  {
    // Null means the default charset. Both a malformed name and an unsupported charset map to the
    // same message, npm_m_unsupported_charset.
    if (charsetName == null) {
      return Charset.defaultCharset();
    }
    
    try {
      return Charset.forName(charsetName);
    }
    catch (IllegalCharsetNameException e) {
      throw new TargetException(_target, pdopmidx.npm_m_unsupported_charset, new Object[]{charsetName});
    }
    catch (UnsupportedCharsetException  e) {
      throw new TargetException(_target, pdopmidx.npm_m_unsupported_charset, new Object[]{charsetName});
    }
  }
  
  //------------------------------------------------------------------------

  /**
   * Verify that the string can be encoded in the default character set.
   */

  public void check(String string)
    throws TargetException
  {
    // Only the default charset is checked, even when file contents are later encoded with another
    // charset.
    Charset csl = getCharset();
    CharsetEncoder enc;
    // A charset that cannot encode throws from newEncoder, and this is reported with the same
    // message as an unencodable string.
    try
      { enc = csl.newEncoder(); }
    catch (UnsupportedOperationException e)
      { throw new TargetException(_target, pdopmidx.npm_m_cannot_encode_string, new Object[]{csl.displayName(),
                                                        string});
      }
    if (!enc.canEncode(string))
      throw new TargetException(_target, pdopmidx.npm_m_cannot_encode_string, new Object[]{csl.displayName(),
                                                       string});
  }

  //------------------------- general conversions -------------------------

  /**
   * Decode the bytes into the proper 8-bit or UTF8 character set
   */

  private CharBuffer decode(byte data[], String charsetName)
    throws TargetException
  {
    Charset cs = getCharset(charsetName); 
    CharsetDecoder csDec = cs.newDecoder();
    // Decoding is lenient: malformed bytes are dropped and unmappable ones replaced. Callers must
    // still handle the null returned when a coding exception occurs.
    csDec.onMalformedInput(CodingErrorAction.IGNORE);
    csDec.onUnmappableCharacter(CodingErrorAction.REPLACE);
    CharBuffer cb;
    try
      { cb = csDec.decode(ByteBuffer.wrap(data)); }
    catch (CharacterCodingException e)
      { cb = null; }
    return cb;
  }

  /**
   * Decode the bytes into the proper 8-bit or UTF8 character set
   * @param  data            The bytes to be character translated
   * @param  charsetName     The name of the character set translate from.
   * @return                 A String with the decoded data, or null
   */

  public String decodeData(byte data[], String charsetName)
    throws TargetException
  {
    String str;

    CharBuffer cb = decode(data, charsetName);
    if (cb != null)
      str = cb.toString();
    else
      str = null;
    return str;
  }

  /**
   * Decode the bytes into the proper 8-bit or UTF8 character set
   * @param  sb              The StringBuffer to add the decoded data to
   * @param  data            The bytes to be character translated
   * @param  charsetName     The name of the character set translate from.
   */

  public void decodeData(StringBuffer sb, byte data[], String charsetName)
    throws TargetException
  {
    CharBuffer cb = decode(data, charsetName);
    // Nothing is appended on failure, so an unchanged buffer can mean either empty input or a
    // decoding failure.
    if (cb != null)
      sb.append( cb.subSequence(0, cb.limit()) );
  }

  /**
   * Encode the String into the proper 8-bit or UTF8 character set
   * @param  path            Name of file, for messages only.
   * @param  str             The string to convert.
   * @param  charsetName     The name of the character set translate to.
   */

  public byte[] encodeData(String path, String str, String charsetName)
    throws TargetException
  {
    byte data[];

    Charset cs = getCharset(charsetName); 
    CharsetEncoder csEnc = cs.newEncoder();
    // Encoding is strict, the opposite of decode. Any unencodable input throws
    // npm_m_cannot_encode_file_data with the path and the charset name.
    csEnc.onMalformedInput(CodingErrorAction.REPORT);
    // characters that cannot be encoded are reported as an error
    csEnc.onUnmappableCharacter(CodingErrorAction.REPORT);
    try
    {
      ByteBuffer bb = csEnc.encode(CharBuffer.wrap(str));
      // Exactly limit() bytes are copied, because the encoder's buffer may be larger than the
      // encoded content.
      data = new byte[bb.limit()];
      bb.get(data);
    }
    catch (CharacterCodingException e)
    {
      throw new TargetException(_target, pdopmidx.npm_m_cannot_encode_file_data, new Object[]{path,
                                                      cs.displayName(), e});
    }
    return data;
  }

}
