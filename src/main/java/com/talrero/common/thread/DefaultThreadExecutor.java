/*
 * Runs a batch of callables on a fixed-size pool built for that one call and returns their results
 * in the same order as the task list. The pool has one thread per available processor when
 * multiThreaded is set, otherwise one thread, and it is shut down before the results are read.
 */
package com.talrero.common.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Class to handle thread pool operations
 */
class DefaultThreadExecutor implements ThreadExecutor
{
    private boolean multiThreaded;

    DefaultThreadExecutor(boolean multiThreaded)
    {
        this.multiThreaded = multiThreaded;
    }

    @Override
    public <T> List<T> execute(List<Callable<T>> tasks) throws Exception
    {
        ExecutorService pool = Executors.newFixedThreadPool(multiThreaded ? Runtime.getRuntime().availableProcessors(): 1);
        // invokeAll blocks until every task has finished, so the wait below normally returns at
        // once.
        final List<Future<T>> futures = pool.invokeAll(tasks);
        pool.shutdown();
        try
        {
            if (!pool.awaitTermination(1, TimeUnit.DAYS))
            {
                pool.shutdownNow(); // Cancel currently executing tasks
            }
        }
        catch (InterruptedException e)
        {
            pool.shutdownNow();
        }
        List<T> results = new ArrayList<T>();
        for (Future<T> future : futures)
        {
            // get rethrows a task's failure as an ExecutionException, which ends the loop and
            // leaves this method with that exception.
            results.add(future.get());
        }
        return results;
    }
}
