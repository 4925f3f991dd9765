package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's one background executor: a small pool of daemon threads for network and disk work
 * started from the screens.
 */
public class BackgroundExecutor implements Executor {

	private static final BackgroundExecutor instance = new BackgroundExecutor();

	private final ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "background-" + count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	public static BackgroundExecutor getInstance() {
		return instance;
	}

	@Override
	public void execute(Runnable task) {
		pool.execute(task);
	}
}
