/*
 * Drives a BaseQueueWorker subclass whose handler drops each batch into a blocking queue, so the
 * test thread can poll for batches with timeouts. The nested Worker reads the static interval and
 * path fields through its overrides, so each test sets them before it builds a Worker. One test
 * checks how items are grouped by size. The other blocks the handler, saves the waiting items on
 * destroy and replays them in a new worker that has the same queue name.
 */
package com.mellario.appstore.relqueue;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.mellario.appstore.AppTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A named queue's worker: batches by size, the rest when its thread ends, saved and restored. */
@RunWith(RobolectricTestRunner.class)
public class BaseQueueWorkerTest {

	private static int interval;

	/**
	 * Null in the batching test, so that worker has no persistence directory.
	 */
	private static String path;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void tearDown() {
		AppTestSupport.awaitBootEnded();
	}

	@Test
	public void workerHandsOnBatchesAndTheRestWhenItsThreadEnds() throws Exception {
		interval = 100;
		path = null;
		Worker w = new Worker("batches", 3);
		w.start();
		// With a batch size of 3, items 1 to 6 fill two batches and item 7 is left over.
		for (int i = 1; i <= 7; i++) {
			w.append(i);
		}
		assertEquals(Arrays.asList(1, 2, 3), w.batches.poll(5, SECONDS));
		assertEquals(Arrays.asList(4, 5, 6), w.batches.poll(5, SECONDS));
		// A 500 ms wait, five times the interval, shows that a lone leftover item is not handed on
		// while the worker runs.
		assertNull(w.batches.poll(500, MILLISECONDS));
		w.destroy();
		assertEquals(Arrays.asList(7), w.batches.poll(5, SECONDS));
	}

	@Test
	public void destroySavesTheQueueAndTheNextStartRestoresIt() throws Exception {
		interval = 0;
		// The saved/queues directories do not exist yet, so the later check for a non-empty file
		// also shows that they get created.
		path = new File(tmp.getRoot(), "saved/queues").getPath();
		Worker w = new Worker("saved", 1);
		// The handler then parks on a latch that nothing counts down, so the worker thread stays
		// inside batch "a" and later appends stay queued.
		w.block = true;
		w.start();
		w.append("a");
		assertTrue(w.entered.await(5, SECONDS));
		w.append("b");
		w.append("c");
		// Items written this way are expected to be replayed first, ahead of "b" and "c".
		w.persistenceWrite(new ArrayList<Object>(Arrays.asList("z")));
		w.destroy();
		File file = new File(path, "saved");
		assertTrue(file.length() > 0);
		Worker next = new Worker("saved", 1);
		next.start();
		// A batch size of 1 makes each item its own batch; "a" is not replayed because it already
		// reached the handler.
		assertEquals(Arrays.asList("z"), next.batches.poll(5, SECONDS));
		assertEquals(Arrays.asList("b"), next.batches.poll(5, SECONDS));
		assertEquals(Arrays.asList("c"), next.batches.poll(5, SECONDS));
		assertFalse(file.exists());
		next.destroy();
		try {
			// A name that is only a space is refused in the constructor.
			new Worker(" ", 1);
			fail("blank queue name accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	static class Worker extends BaseQueueWorker {

		final BlockingQueue<List<Object>> batches = new LinkedBlockingQueue<>();

		final CountDownLatch entered = new CountDownLatch(1);

		final int size;

		boolean block;

		Worker(String name, int size) {
			super(RuntimeEnvironment.getApplication(), name);
			this.size = size;
		}

		@Override
		public void handler(List<Object> list) {
			batches.add(list);
			if (block) {
				entered.countDown();
				try {
					new CountDownLatch(1).await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the worker thread can still see it.
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void handlerError(Throwable t, List<Object> list) {
		}

		@Override
		public int getIntervalTime() {
			return interval;
		}

		@Override
		public int getBatchSize() {
			return size;
		}

		@Override
		protected String getExceptionPersistencePath() {
			return path;
		}
	}
}
