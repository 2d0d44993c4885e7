/*
 * Shared string names for policy object kinds, resource attribute names, ACL kinds and file kinds,
 * plus the schema and handler-configuration resource names and a default poll interval. The
 * private constructor stops the class from being instantiated, so it is used only through its
 * static members. RPDBParser reads POLICYSCHEMA to load the policy schema from the classpath.
 */
package com.ibm.amos.agent.db;

public class PolicyConstants {
    private static final String PolicyConstants_java_sourceCodeID =
        "$Id: @(#)58  1.15 src/oss/java/classes/com/ibm/amos/agent/db/PolicyConstants.java, oss.agent, ossagent600, 080825a 08/08/20 21:03:42 @(#) $";

    public static final String ACL = "acl";

    public static final String AUDIT = "audit";

    public static final String FILE = "file";

    public static final String USER = "user";

    public static final String GROUP = "group";

    public static final String GLOBAL = "global";

    public static final String LOGIN_ACTIVITY = "loginActivity";

    public static final String PASSWORD_MANAGEMENT = "passwordManagement";

    public static final String RULE = "rule";

    public static final String RESOURCE = "resource";

    public static final String RESOURCE_OWNER = "owning-user";

    public static final String RESOURCE_OWNING_GROUP = "owning-group";

    public static final String UNIX_FILE_SPECIAL_BITS = "special-bits";

    public static final String UNIX_FILE_TYPE = "file-type";

    public static final String ACL_TYPE_TAMOS = "TAMOS";

    public static final String ACL_TYPE_POSIX = "posix";

    public static final String ACL_TYPE_NFSV4 = "nfsv4";

    public static final String ACL_TYPE_AIXC = "aixc";

    public static final String ACL_TYPE_NONE = "none";

    /**
     * Has the same value as FILE, so the two match as strings wherever either is compared.
     */
    public static final String FILE_TYPE_FILE = "file";

    public static final String FILE_TYPE_DIRECTORY = "directory";

    public static final String FILE_TYPE_CHAR_DEVICE = "char-device";

    public static final String FILE_TYPE_BLOCK_DEVICE = "block-device";

    public static final String FILE_TYPE_FIFO = "fifo";

    public static final String FILE_TYPE_SYMLINK = "symlink";

    public static final String FILE_TYPE_SOCKET = "socket";

    public static final String FILE_TYPE_DOOR = "door";

    public static final String FILE_TYPE_EVENT_PORT = "event-port";

    /**
     * Unlike the other constants, this one and HANDLERCONFIGPATH are not final and can be
     * reassigned. RPDBParser reads POLICYSCHEMA in its constructor, so any change must come before
     * a parser is built.
     */
    public static String POLICYSCHEMA = "policy.xsd";

    public static String HANDLERCONFIGPATH = "HandlerConfig.xml";

    public static final int DEFAULTPOLLINTERVAL = 3000;

    private PolicyConstants() {}
}
