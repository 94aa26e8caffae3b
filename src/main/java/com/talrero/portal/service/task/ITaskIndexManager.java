package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

import java.util.List;
import java.util.Map;

/**
 * This interface is used to provide common API for all indexing technologies such as ElasticSearch or Lucene
 * 
 */
public interface ITaskIndexManager<T extends ITaskIndexEngineConfiguration> {

    /**
     * Tells whether this index engine is enabled.
     */
    boolean isEnabled();

    /**
     * Applies the given index engine configuration.
     */
    void configure(T configuration) throws PortalException;

    /**
     * Returns the index engine configuration.
     */
    T getConfiguration();

    /**
     * Returns number of indexed tasks meeting requirements
     */
    int countTasks(ITaskSearchQueryExtended taskCriteria, SearchContext context) throws PortalException;

    /**
     * Builds the index for a task type. Call it before indexing tasks of that type.
     */
    void createIndex(ITaskDefinition tType) throws PortalException;

    void deleteIndex(ITaskDefinition tType) throws PortalException;

    void deleteTask(ITask task) throws PortalException;

    /**
     * Batch form of deleteTask.
     */
    void deleteTasks(List<ITask> tasks) throws PortalException;

    /**
     * The task data is passed alongside the task so it can be indexed together with it.
     */
    void indexTask(ITask task, ITaskData taskData) throws PortalException;

    /**
     * Each map key is a task and its value is that task's data to index.
     */
    void indexTasks(Map<ITask, ITaskData> tasks) throws PortalException;

    /**
     * Reindexes all tasks of the given task type.
     */
    void reindexTasks(ITaskDefinition tType) throws PortalException;

    /**
     * Stops a reindex which is in progress
     */
    void stopReindex(ITaskDefinition tType) throws PortalException;

    /**
     * Reindexes only the given tasks, not a whole task type.
     */
    void reindexTasks(List<ITask> tasks) throws PortalException;

    /**
     * Use countTasks with the same criteria and context to get the total number of hits.
     */
    List<ITaskSearchRecord> searchTasks(ITaskSearchQueryExtended taskCriteria, SearchContext context) throws PortalException;

    void updateTask(final ITask task) throws PortalException;

    void updateTasks(List<ITask> tasks) throws PortalException;

    /**
     * Names the engine, matching the name lookup in ITaskIndexEngineFlavours.
     */
    String getType();

    /**
     * Initializes the index manager.
     */
    void initialize() throws Exception;

}
