/*
 * Holds one process-wide fixed thread pool, created when the class loads, and passes each
 * submitted Runnable to it.
 */
package printer.command;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintExecutor {
    private static final PrintExecutor INSTANCE = new PrintExecutor();
    private ExecutorService executor;

    private PrintExecutor() {
        int cores = Runtime.getRuntime().availableProcessors();
        // Sizes the pool at twenty threads per available processor, so four cores give 80 threads.
        this.executor = Executors.newFixedThreadPool(cores * 20);

    }

    public static PrintExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }
}
