package it.torriro.webreg3.impl;

import java.io.BufferedReader;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task to read stream output.
 */
class StreamReaderTask implements Runnable {

	final BufferedReader reader;
	final List lines;
	final AtomicInteger status;
	final MachineInfoSource owner;

	StreamReaderTask(MachineInfoSource owner_, BufferedReader reader_, List lines_, AtomicInteger status_) {
		owner = owner_;
		reader = reader_;
		lines = lines_;
		status = status_;
	}
	
	@Override
	public void run() {
		int newStatus = 1;
		
		try {
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
		} catch (Exception e) {
			newStatus = 2;
		}

		synchronized (status) {
			status.set(newStatus);
			status.notify();
		}
	}
}
