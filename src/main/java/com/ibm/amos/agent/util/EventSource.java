package com.ibm.amos.agent.util;

/*
 * Dispatch should yield a long for how many milliseconds from now that the
 * event source would next like to be called, after which, if there is no other
 * reason that the event loop needs to wake up sooner, the event source will be
 * woken up.  
 */
public interface EventSource {
	/**
	 * Negative: no timed wakeup wanted; zero: call again at once.
	 */
	long dispatch(EventLoop loop, long now);
}
