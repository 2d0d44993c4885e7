/*
 * Event source that calls expired once per period, and can store the last firing time as a file's
 * modification time so the schedule carries across restarts.
 */
package com.ibm.amos.agent.util;

import java.io.File;
import java.io.IOException;

public abstract class TimerEventSource implements EventSource {
	private long _period;
	private long _last;
	private File _timestamp;
	
	public TimerEventSource(long period, String timestampfile) {
		_period = period;
		if (timestampfile != null)
			_timestamp = new File(timestampfile);
		_last = 0;
	}
	
	public long dispatch(EventLoop loop, long now) {
		if (_timestamp != null) {
			long t = _timestamp.lastModified();
			if (t == 0) {
				try {
					_timestamp.createNewFile();
					_timestamp.setLastModified(now);
				} catch (IOException e) {}
			} else if (t <= now) {
				_last = t;
			}
		}
		
		if (_last == 0) {
			_last = now;
			return _period;
		} else {
			if (_last + _period <= now)
			{
				expired(loop);
					
				// Steps _last by whole periods, so missed periods fire expired once and the
				// schedule stays aligned: _last 1000, period 300 and now 2000 move _last to 1900,
				// and dispatch returns 200.
				while (_last + _period <= now)
					_last += _period;
				
				if (_timestamp != null)
					try {
						_timestamp.createNewFile();
						_timestamp.setLastModified(_last);
					} catch (IOException e) {
						// hm, just ignore it.
					}
			}
			return (_last + _period) - now;
		}
	}
	
	public abstract void expired(EventLoop loop);
}
