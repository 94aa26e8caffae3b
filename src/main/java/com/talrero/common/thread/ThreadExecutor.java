package com.talrero.common.thread;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Interface for executing callable tasks in a multithreaded environment. <br>
 * Call <code>ThreadExecutorFactory.getExecutor()</code> to get a ThreadExecutor object.
 * 
 * @see ThreadExecutorFactory
 * @see DefaultThreadExecutor
 */
public interface ThreadExecutor
{
    /**
     * Execute the given list of callable tasks, using the thread pool, and returning the results once all tasks are
     * completed.
     * 
     * @see java.util.concurrent.ExecutorService#invokeAll(java.util.Collection)
     * @param tasks the list of callables to execute
     * @return <code>List</code> of <code>T</code> objects that are the results of the callables
     * @throws Exception if any of the tasks fails
     */
    public <T> List<T> execute(List<Callable<T>> tasks) throws Exception;
}
