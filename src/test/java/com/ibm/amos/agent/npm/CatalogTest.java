/*
 * Scans the Java and Python sources under src/main and plugins for names written as ids.X or
 * pdopmidx.X. Each name is resolved through reflection as a static int field of pdopmidx, and its
 * catalog text is checked. A name with no such field makes getField throw, which fails the test.
 */
package com.ibm.amos.agent.npm;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.amos.nls.MessageCatalog;
import com.ibm.amos.nls.pdopmidx;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Every message id that the Java code or a plug-in uses has catalog text with a severity.
 */
public class CatalogTest
{
  private static void check(int id)
  {
    String text = MessageCatalog.getMessageText(id);
    assertNotNull(text, Integer.toHexString(id));
    // Catalog text starts like "NPM000387I ": index 9 holds the severity letter I, W or E, and
    // index 10 holds a space.
    assertTrue("IWE".indexOf(text.charAt(9)) >= 0 && text.charAt(10) == ' ', text);
  }

  @Test
  public void everyUsedIdHasText() throws Exception
  {
    // The catalog has to be set up before any text is looked up.
    MessageCatalog.setupClassLoader();
    Pattern idName = Pattern.compile("\\b(?:ids|pdopmidx)\\.(\\w+)");
    try (Stream<Path> files = Stream.concat(Files.walk(Path.of("src/main")),
                                            Files.walk(Path.of("plugins"))))
    {
      for (Path file : (Iterable<Path>) files::iterator)
      {
        String name = file.toString();
        if (!name.endsWith(".java") && !name.endsWith(".py")) continue;
        Matcher m = idName.matcher(Files.readString(file));
        while (m.find()) check(pdopmidx.class.getField(m.group(1)).getInt(null));
      }
    }
  }
}
