/*
 * SAX entity resolver that serves file: system identifiers from the classpath, loading the
 * resource named by the URL's path through this class's getResourceAsStream.
 */
package com.ibm.amos.agent.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ObviousEntityResolver implements EntityResolver {
	private static final String sourceCodeID = "$Id: @(#)90  1.1 src/oss/java/classes/com/ibm/amos/agent/util/ObviousEntityResolver.java, oss.agent, ossagent600, 080714a 08/05/11 21:44:54 @(#) $";

	/* 
	 * (non-Javadoc)
	 * @see org.xml.sax.EntityResolver#resolveEntity(java.lang.String, java.lang.String)
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws SAXException, IOException {
		// Resolve file URLs against the classpath; anything else uses the default resolution.
		URL url = new URL(systemId);
		// A file URL's path keeps its leading slash, so file:/schemas/a.dtd is looked up as
		// /schemas/a.dtd from the classpath root; a systemId with no known scheme makes new URL
		// throw MalformedURLException, an IOException.
		if (url.getProtocol().equals("file")) {
			InputStream is = ObviousEntityResolver.class.getResourceAsStream(url.getFile());
			if (is != null)
				return new InputSource(is);
			else return null;
		} else return null;
	}
}
