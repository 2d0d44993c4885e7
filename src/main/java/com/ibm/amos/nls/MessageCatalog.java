/*
 * Resolves integer message IDs to localized text and formats that text with MessageFormat. An ID's
 * top four bits choose a bundle stem and bits 12 to 27 become three base-40 characters, and these
 * together give the bundle name. The whole ID in lowercase hex is the key looked up inside that
 * bundle. Lookups try each class loader in the static _loaders list, so setupClassLoader must run
 * before any lookup or every call returns null. The format methods fetch the text, replace
 * Throwable inserts with their class and message, and double lone apostrophes before MessageFormat
 * applies the inserts.
 */
package com.ibm.amos.nls;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageCatalog {
    /**
     * Prefix put before the derived bundle name, followed by a dot, while _usePackageName is true.
     */
    private static final String _resourceBundlePackage = "com.ibm.amos.nls";

    /**
     * Class loaders that getMessageText searches in list order. setupClassLoader inserts new ones
     * at the front, so the most recently registered loader is tried first, and an empty list makes
     * every lookup return null.
     */
    private static ArrayList<ClassLoader> _loaders = new ArrayList<ClassLoader>();

    /**
     * Cleared only by dontUsePackageName and never set back, so the choice holds for every later
     * lookup in this JVM.
     */
    private static boolean _usePackageName = true;

    /**
     * Forty characters used as base-40 digits by componentFromCode, where a digit value d maps to
     * charAt(d).
     */
    private static final String RAD40ALPHABET = "abcdefghijklmnopqrstuvwxyz_0123456789-+@"; // RAD40

    // technology masks
    private static final int TECH_MASK = 0xf0000000;

    /**
     * Top-nibble value 1, which nameFromCode maps to the bundle stem pdb.
     */
    private static final int TECH_MASK_DCE = 0x10000000;

    /**
     * Top-nibble value 3, which maps to the stem pd; every ID in pdopmidx carries this value.
     */
    private static final int TECH_MASK_PD = 0x30000000;

    // component masks
    private static final int COMP_SHIFT = 12;

    /**
     * Selects bits 12 to 27, a 16-bit component number; the low 12 bits hold the per-component
     * message number, which appears only in the lookup key.
     */
    private static final int COMP_MASK = 0x0ffff000;

    private static final char CURLY_BRACE_LEFT = '{';

    private static final char CURLY_BRACE_RIGHT = '}';

    private static final char SINGLE_QUOTE = '\'';

    /**
     * States of the scanner in fixPattern: outside anything, just after a quote, inside a quoted
     * brace, and inside a {…} argument element.
     */
    private static final int STATE_INITIAL = 0;

    private static final int STATE_SINGLE_QUOTE = 1;

    private static final int STATE_LITERAL_BRACE = 2;

    private static final int STATE_MSG_ELEMENT = 3;

    public static final String COPYRIGHT = "" + "Northwind Confidential\n" + //$NON-NLS-1$
            "Object Code Only Source Materials\n" + //$NON-NLS-1$
            "5698-PDO\n" + //$NON-NLS-1$
            "(c) Copyright Northwind Systems 2008\n" + //$NON-NLS-1$
            "The source code for this program is not published or otherwise divested\n" //$NON-NLS-1$
            + "of its trade secrets, irrespective of what has been deposited with the\n" //$NON-NLS-1$
            + "U.S. Copyright Office.\n"; //$NON-NLS-1$

    public static final String CLASSNAME = "com.ibm.amos.nls.MessageCatalog"; //$NON-NLS-1$

    private final String MessageCatalog_java_sourceCodeID = "$Id: @(#)21  1.2 src/oss/java/classes/com/ibm/amos/nls/MessageCatalog.java, oss.agent, ossagent600, 080714a 08/05/12 01:09:40 @(#) $";

    /**
     * Registers the loader of clazz at the head of _loaders unless it is already listed, so
     * repeated calls with classes from the same loader add it once. If asking for the loader
     * throws, the system class loader is registered instead.
     */
    public static void setupClassLoader(Class clazz) {
        ClassLoader classLoader;
        try {
            classLoader = clazz.getClassLoader();
        } catch (Exception exception) {
            classLoader = ClassLoader.getSystemClassLoader();
        }

        if (!_loaders.contains(classLoader)) {
            _loaders.add(0, classLoader);
        }
    }

    public static void setupClassLoader() {
        setupClassLoader(MessageCatalog.class);
    }

    /**
     * Makes nameFromCode leave out the package prefix, so bundles are looked up by their bare
     * name; the switch is static, so it affects every caller and must be set before the lookups
     * that depend on it.
     */
    public static void dontUsePackageName() {
        _usePackageName = false;
    }

    /**
     * Derives the bundle from the ID and uses the default locale; returns null when the ID's top
     * nibble is neither 1 nor 3.
     */
    public static String getMessageText(int messageID) {
        String bundleName = nameFromCode(messageID);
        if (bundleName == null) {
            return null;
        }
        return getMessageText(messageID, bundleName);
    }

    public static String getMessageText(int messageID, Locale locale) {
        String bundleName = nameFromCode(messageID);
        if (bundleName == null) {
            return null;
        }
        return getMessageText(messageID, bundleName, locale);
    }

    public static String getMessageText(int messageID, String bundleName) {
        return getMessageText(messageID, bundleName, Locale.getDefault());
    }

    /**
     * Tries each loader in order: a MissingResourceException from getBundle or getString moves on
     * to the next loader, and the first hit wins. The key is the ID in lowercase hex without
     * leading zeros, so 0x359e4001 is looked up as 359e4001. A null locale falls back to the
     * default one.
     */
    public static String getMessageText(int messageID, String bundleName,
            Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }

        for (ClassLoader classLoader : _loaders) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName,
                        locale, classLoader);
                return bundle.getString(Integer.toHexString(messageID));
            } catch (MissingResourceException e) {
                // ignore missing resources, loop around to next classLoader
            }
        }
        return null;
    }

    public static String formatMessage(int messageID, Object insert,
            Locale locale) {
        return formatMessage(messageID, new Object[] { insert }, locale);
    }

    public static String formatMessage(int messageID, Object insert1,
            Object insert2, Locale locale) {
        return formatMessage(messageID, new Object[] { insert1, insert2 },
                locale);
    }

    /**
     * Returns null when no text is found, and the stored text unchanged when there are no inserts,
     * so in that case apostrophes are not doubled. Otherwise the inserts are rewritten in place,
     * which modifies the caller's array, and the pattern is fixed before MessageFormat applies
     * them.
     */
    public static String formatMessage(int messageID, Object inserts[],
            Locale locale) {
        String messageText = getMessageText(messageID, locale);
        if (messageText == null) {
            return null;
        } else if (inserts == null || inserts.length == 0) {
            return messageText;
        }

        processSubstitutions(inserts);
        return MessageFormat.format(fixPattern(messageText), inserts);
    }

    public static String formatMessage(int messageID, Object insert) {
        return formatMessage(messageID, new Object[] { insert });
    }

    public static String formatMessage(int messageID, Object insert1,
            Object insert2) {
        return formatMessage(messageID, new Object[] { insert1, insert2 });
    }

    /**
     * Same steps as the locale variant, except that the text is fetched with the default locale.
     */
    public static String formatMessage(int messageID, Object inserts[]) {
        String messageText = getMessageText(messageID);
        if (messageText == null) {
            return null;
        } else if (inserts == null || inserts.length == 0) {
            return messageText;
        }

        processSubstitutions(inserts);
        return MessageFormat.format(fixPattern(messageText), inserts);
    }

    public static String formatMessage(String className, String fieldName,
            Object insert) {
        return formatMessage(className, fieldName, new Object[] { insert });
    }

    public static String formatMessage(String className, String fieldName,
            Object insert1, Object insert2) {
        return formatMessage(className, fieldName, new Object[] { insert1,
                insert2 });
    }

    /**
     * Reads the static int field fieldName of className by reflection and formats that ID with the
     * default locale. Any failure is swallowed and yields null, whether the class or field is
     * unknown, the field is not an int, or the field is an instance field.
     */
    public static String formatMessage(String className, String fieldName,
            Object inserts[]) {
        String messageText = null;

        int messageID;
        try {
            messageID = Class.forName(className).getDeclaredField(fieldName)
                    .getInt(null);
            messageText = MessageCatalog.formatMessage(messageID, inserts);
        } catch (Exception exception) {
        }

        return messageText;
    }

    /**
     * Replaces each Throwable insert with its class name, a colon and its localized message, so an
     * IOException with message disk full becomes java.io.IOException: disk full. A Throwable whose
     * message is null is left as it is, and non-Throwable inserts are untouched.
     */
    public static void processSubstitutions(Object inserts[]) {
        if (inserts == null || inserts.length == 0) {
            return;
        }
        for (int index = 0; index < inserts.length; index++) {
            if (inserts[index] instanceof Throwable) {
                Throwable throwable = (Throwable) inserts[index];
                String exceptionMessage = throwable.getLocalizedMessage();
                if (exceptionMessage != null) {
                    inserts[index] = throwable.getClass().getName() + ": " //$NON-NLS-1$
                            + exceptionMessage;
                }
            }
        }
    }

    /**
     * Concatenates the optional prefix and dot, the stem chosen by the top nibble, the three
     * component characters and res. Any other top nibble returns null before the component is
     * looked at.
     */
    public static String nameFromCode(int messageID) {
        StringBuffer componentID = new StringBuffer(40);
        if (_usePackageName) {
            componentID.append(_resourceBundlePackage);
            componentID.append("."); //$NON-NLS-1$
        }

        switch (messageID & TECH_MASK) {
        case TECH_MASK_DCE:
            componentID.append("pdb"); //$NON-NLS-1$
            break;
        case TECH_MASK_PD:
            componentID.append("pd"); //$NON-NLS-1$
            break;
        default:
            return null;
        }

        componentID.append(componentFromCode(messageID));
        componentID.append("res"); //$NON-NLS-1$

        return componentID.toString();
    }

    /**
     * Writes the 16-bit component as three base-40 digits, most significant first. For component
     * 1601, the last digit is 1601 % 40 = 1, the middle is 40 % 40 = 0 and the first is 40 / 40 =
     * 1, which gives b, a, b.
     */
    private static char[] componentFromCode(int messageID) {
        char[] componentID = new char[3];

        int component = (messageID & COMP_MASK) >> COMP_SHIFT;

        componentID[2] = RAD40ALPHABET.charAt(component % 40);
        component /= 40;
        componentID[1] = RAD40ALPHABET.charAt(component % 40);
        componentID[0] = RAD40ALPHABET.charAt(component / 40);

        return componentID;
    }

    /**
     * takes a message format pattern and doubles every single quote that does
     * not quote a curly brace, so that MessageFormat shows it literally.
     * 
     * @param incoming
     *            the message pattern to process
     * @return the processed/modified MessageFormat pattern
     */
    private static String fixPattern(String incoming) {
        // Twice the input length covers the most the output can grow, since only quotes are ever
        // doubled.
        StringBuffer basePattern = new StringBuffer(incoming.length() * 2);
        int state = STATE_INITIAL;
        int strLen = incoming.length();

        // Every input character is copied, and quotes are added in only two cases: after a lone
        // quote followed by an ordinary character, and at the end for a trailing lone quote. For
        // example, It's {0} becomes It''s {0}, while '{' and '' pass through unchanged.
        for (int index = 0; index < strLen; index++) {
            char currentChar = incoming.charAt(index);
            switch (state) {
            case STATE_INITIAL:
                switch (currentChar) {
                case SINGLE_QUOTE:
                    state = STATE_SINGLE_QUOTE;
                    break;
                case CURLY_BRACE_LEFT:
                    state = STATE_MSG_ELEMENT;
                    break;
                }
                break;

            // A quote followed by another quote is already escaped, and one followed by a brace
            // starts a quoted literal brace. Anything else means the earlier quote stood alone, so
            // a second quote is appended before the current character.
            case STATE_SINGLE_QUOTE:
                switch (currentChar) {
                case SINGLE_QUOTE:
                    state = STATE_INITIAL;
                    break;
                case CURLY_BRACE_LEFT:
                case CURLY_BRACE_RIGHT:
                    state = STATE_LITERAL_BRACE;
                    break;
                default:
                    basePattern.append(SINGLE_QUOTE);
                    state = STATE_INITIAL;
                    break;
                }
                break;

            // A quote here closes the quoted brace region and is copied as it is.
            case STATE_LITERAL_BRACE:
                switch (currentChar) {
                case SINGLE_QUOTE:
                    state = STATE_INITIAL;
                    break;
                }
                break;

            // Inside an argument element such as {0,number,'#'}, quotes are copied untouched until
            // the closing brace.
            case STATE_MSG_ELEMENT:
                switch (currentChar) {
                case CURLY_BRACE_RIGHT:
                    state = STATE_INITIAL;
                    break;
                }
                break;
            }

            basePattern.append(currentChar);
        }

        // A pattern ending in a lone quote gets its second quote here, because no following
        // character triggered it.
        if (state == STATE_SINGLE_QUOTE) {
            basePattern.append(SINGLE_QUOTE);
        }

        return new String(basePattern);
    }
}
