package it.torriro.biosign.acquisition;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * a class that executes tasks for the signature acquisition service and invokes
 * each task's finalizer on the Swing GUI thread.
 */
public class SignatureAcquisitionExecutor {

	/**
	 * class which wraps task and finalizer
	 */
	private static class ExecutorTaskWrapper implements Callable<Object> {

		private final Callable<Object> task;
		private final Finalizer finalizer;

		public ExecutorTaskWrapper(Callable<Object> task, Finalizer finalizer) {
			this.task = task;
			this.finalizer = finalizer;
		}

		/**
		 * @see java.util.concurrent.Callable#call()
		 */
		@Override
		public Object call() throws Exception {
			// Only an Exception is caught and passed on. The finalizer receives null on success.
			// An Error escapes, and the finalizer is then skipped.
			Exception ex = null;
			try {
				task.call();
			} catch (Exception e) {
				ex = e;
			}
			final Exception exception = ex;
			// The finalizer runs later on the Swing event thread, never on the worker thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					finalizer.taskCompleted(exception);
				}
			});
			return null;
		}
	}

	public interface Finalizer {
		void taskCompleted(Exception ex);
	}

	/**
	 * A single thread runs submitted tasks one at a time in submission order.
	 */
	private final ExecutorService tasksExecutor = Executors.newSingleThreadExecutor();

	/**
	 * submit the task
	 *
	 * @param task the task to submit
	 * @param finalizer the finalizer that will be called on GUI thread
	 */
	public void submit(Callable<Object> task, Finalizer finalizer) {
		tasksExecutor.submit(new ExecutorTaskWrapper(task, finalizer));

	}

	/**
	 * terminate the service waiting the tasks end
	 */
	public void terminate() {
		try {
			tasksExecutor.shutdown();
			// Waits without a real time limit. An interrupt ends the wait silently.
			tasksExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
	}
}
