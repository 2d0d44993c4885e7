/*
 * Null-safe equality: two nulls are equal, null and non-null are not, otherwise a.equals(b)
 * decides.
 */
package com.ibm.amos.agent.util;

public class Whatever {
	private static final String sourceCodeID = "$Id: @(#)89  1.1 src/oss/java/classes/com/ibm/amos/agent/util/Whatever.java, oss.agent, ossagent600, 080714a 08/05/11 21:44:51 @(#) $";
    
    public static boolean eq(Object a, Object b)
    {
        if(a == null)
            return b == null;
        else
            return a.equals(b);
    }
}
