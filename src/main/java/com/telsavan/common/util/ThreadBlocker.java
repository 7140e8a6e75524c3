package com.telsavan.common.util;

public class ThreadBlocker {
	private boolean completed;

	/**
	 * Blocks until another thread calls complete on this object. A complete that runs before the
	 * wait is remembered, and an interrupt only prints a trace and returns.
	 */
	public synchronized void waitFor() {
		try {
			System.out.println("Will wait... (" + Thread.currentThread().getName() + ")");
			while (!completed) {
				wait();
			}
			completed = false;
			System.out.println("Done waiting. (" + Thread.currentThread().getName() + ")");
		} catch (InterruptedException e) { e.printStackTrace(); }
	}
	
	public synchronized void complete() {
		System.out.println("Will notify from 1...");
		// Wakes only one waiting thread.
		completed = true;
		notify();
		System.out.println("Notify 1 done.");
	}
}
