/*
 * Builds a class loader whose search path is a directory followed by each entry in it whose name
 * ends in .jar, with the given parent as the delegation parent.
 */
package com.ibm.amos.agent.util;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class DirClassLoader extends URLClassLoader {
	private static final String sourceCodeID = "$Id: @(#)06  1.1 src/oss/java/classes/com/ibm/amos/agent/util/DirClassLoader.java, oss.agent, ossagent600, 080714a 08/05/26 00:56:38 @(#) $";

	private static class JarFilter implements FilenameFilter {
		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(".jar");
		}		
	}
	
	private static URL makeURL(String path) throws MalformedURLException {
		return new URL("file", null, path);
	}
	
	public DirClassLoader(String path, ClassLoader parent) throws MalformedURLException {
		super(new URL[] {makeURL(path + "/")}, parent);
		
		// File.list returns null when the path is not a readable directory, so then only the
		// directory URL is searched; jars are appended in the order list returns them.
		String[] children = new File(path).list(new JarFilter());
		if (children != null)
			for (int i = 0; i < children.length; i++)
				try {
					addURL(makeURL(path + "/" + children[i]));
				} catch (MalformedURLException e) {
					// this shouldn't happen; if it does, skip the jar silently
				}
	}
}
