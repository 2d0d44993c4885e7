/*
 * Event source that calls processFile on each dispatch when the file at the given path exists, and
 * always asks to run again after the fixed interval.
 */
package com.ibm.amos.agent.util;

import java.io.File;

public abstract class FilePollEventSource implements EventSource {
	private String _path;
	private long _interval;
	
	public FilePollEventSource(String path, long interval) {
		_path = path;
		_interval = interval;
	}

	@Override
	public long dispatch(EventLoop loop, long now) {
		File test = new File(_path);
		if (test.exists())
			processFile(loop, test);
		
		return _interval;
	}
	
	public abstract void processFile(EventLoop loop, File file);
}
