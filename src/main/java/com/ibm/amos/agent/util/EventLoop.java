/*
 * Runs registered event sources on the thread that calls run: each pass copies the source list,
 * dispatches every source with one shared timestamp, and then sleeps for the smallest non-negative
 * delay returned. add, remove and quit may come from other threads and wake the sleeping loop, and
 * join blocks until run finishes.
 */
package com.ibm.amos.agent.util;

import java.util.ArrayList;
import java.util.List;

public class EventLoop implements Runnable {
	private List<EventSource> _sources = new ArrayList<EventSource>();
	
	private boolean _quit;
	
	private Thread _running;
	
	public synchronized void add(EventSource e) {
		_sources.add(e);
		notifyAll();
	}

	public synchronized void remove(EventSource e) {
		_sources.remove(e);
		notifyAll();
	}
	
	public synchronized void quit() {
		_quit = true;
		notifyAll();
	}
	
	public synchronized void join() {
		if (_running == Thread.currentThread())
			throw new IllegalStateException("Can't join the event loop from the thread it's running on");
		
		while (_running != null) try {
			wait();
		} catch (InterruptedException e) {
			break;
		}
	}
	
	@Override
	public void run() {
		synchronized(this) {
			if (_running != null) throw new IllegalStateException("Event loop is already running");
		}			
		
		while (true) {
			List<EventSource> sources;
			
			synchronized(this) {
				if (_quit) break;
				
				_running = Thread.currentThread();
				sources = new ArrayList<EventSource>();
				sources.addAll(_sources);
			}			
			
			long now = System.currentTimeMillis();
			// -1 means no delay chosen yet; later values replace it only when non-negative and
			// smaller, so returns of 500, -1 and 200 give 200.
			long delay = -1;
			
			for (EventSource e : sources) {
				long s = e.dispatch(this, now);
				
				if (delay == -1)
					delay = s;
				else if (s >= 0 && s < delay)
					delay = s;
			}
			
			if (delay == 0)
				continue;
			
			// A negative delay, as with no sources, becomes wait(0), which blocks until add,
			// remove or quit notifies.
			if (delay < 0)
				delay = 0;
				
			try {
				synchronized(this) {
					// An add, remove or quit made during dispatch found no waiter to notify.
					if (!_quit && sources.equals(_sources))
						wait(delay);
				}
			} catch (InterruptedException e) {}
		}
		
		synchronized(this) {
			_running = null;
			_quit = false;
			// Wakes the threads blocked in join.
			notifyAll();
		}
	}
	
	public void runThread() {
		new Thread(this).start();
	}
}
