package com.talrero.portal.task.events.orchestrator;

import com.talrero.portal.PortalException;

import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Interface defining the methods a provider of Task orchestration storage must
 * implement to support storage of scheduling.
 */
public interface ITaskOrchestratorStore
{
    void initialize(Properties props);
    void shutdown();

    // Simplified interface to handle most use cases
    default List<ScheduleEntry> getEntries(long maxTime, int maxEntries) throws PortalException {
        // Passing 0 as the lower bound means the range only has an upper limit, so every entry due
        // up to maxTime qualifies.
        return getEntries(0L, maxTime, maxEntries);
    }
    
    /**
     * Get a batch of ScheduledEntry objects.
     * 
     * @param minTime
     *            Lower boundary of the scheduled time (epoch millis)
     * @param maxTime
     *            Upper boundary of the scheduled time (epoch millis)
     * @param maxEntries
     *            Return no more than maxEntries entries
     * @throws PortalException
     */
    List<ScheduleEntry> getEntries(long minTime, long maxTime, int maxEntries) throws PortalException;

    /**
     * Get ScheduleEntry object.
     * 
     * @param taskID
     *            TaskID
     * @param ruleID
     *            RuleID
     * @throws PortalException
     */
    ScheduleEntry getEntry(int taskID, int ruleID) throws PortalException;

    /**
     * Adds an entry to the schedule store.
     * 
     * @param entry
     *            Entry to add
     * @throws PortalException
     *             Thrown for any errors
     */
    void addEntry(ScheduleEntry entry) throws PortalException;

    /**
     * Bulk form of addEntry for a list of entries.
     */
    void addEntries(List<ScheduleEntry> entries) throws PortalException;

    /**
     * Updates an entry in the schedule store.
     * 
     * @param entry
     *            the updated entry
     * @return true on successful update
     * @throws PortalException
     */
    boolean updateEntry(ScheduleEntry entry) throws PortalException;;
    
    /**
     * The orchestrator calls this with a whole batch after stamping each entry with its run
     * status, so one call marks the batch.
     */
    void updateEntries(List<ScheduleEntry> entries) throws PortalException;;

    /**
     * Remove entry.
     * 
     * @param entry
     *            Entry to remove
     * @return true on successful removal
     * @throws PortalException
     *             Thrown for any errors
     */
    boolean removeEntry(ScheduleEntry entry) throws PortalException;

    /**
     * The atomic flag is passed through to the store; the orchestrator passes true when it removes
     * fired entries.
     */
    boolean removeEntry(ScheduleEntry entry, boolean atomic) throws PortalException;

    void removeEntries(List<ScheduleEntry> entries) throws PortalException;
    /**
     * The orchestrator calls this with atomic true and a possibly empty list of fired entries, so
     * an empty list must be accepted.
     */
    void removeEntries(List<ScheduleEntry> entries, boolean atomic) throws PortalException;

    /**
     * Removes every schedule linked to one rule, whatever task it belongs to.
     */
    void removeEntriesByRuleID(int ruleID) throws PortalException;

    public int getScheduleCount(List<Integer> ruleIDs) throws PortalException;

    public int getTotalScheduleCount() throws PortalException;

    /**
     * Moves every entry that has status currStatus to nextStatus. The orchestrator uses this to
     * free entries still carrying its run's random mark.
     */
    void allChangeStatus(int currStatus, int nextStatus) throws PortalException;;
    /**
     * Sets every entry to nextStatus whatever its current status. The orchestrator calls this at
     * startup with STATUS_FREE.
     */
    void allSetStatus(int nextStatus) throws PortalException;;
    
    /**
     * Store specific configuration.
     * 
     * @return Store specific configuration parameters
     */
    public Map<String, String> getConfigParams();
    
    /**
     * Return store configuration; if properties contains any PortalStore specific
     * parameters then return those instead of regular store configuration.
     * 
     * @param props Configuration properties
     * @return store specific configuration parameters
     */
    public Map<String, String> getConfigParams(Properties props);

    /**
     * Validate the given configuration 
     * 
     * @param props Configuration properties
     * @throws PortalException
     */
    public void validateConfigParams(Properties props) throws PortalException;

    /**
     * The orchestrator logs a warning and skips the run when this returns null.
     */
    ILockingService getLockingService();
    
    /**
     * A lock held on one task and rule pair, or on the whole store, until released or expired.
     */
    interface ILock
    {
        int getTaskID();

        int getRuleID();

        long getExpireTime();

        boolean isExpired();

        String getID();

        default String getLockCondition() {
            // Key format is "taskID:ruleID:_lock"; task 12 with rule 7 gives "12:7:_lock".
            return new StringBuffer().append(getTaskID()).append(':').append(getRuleID()).append(":_lock").toString();
        }
    }

    /**
     * Locks that serialize store access across cluster nodes.
     */
    interface ILockingService
    {
        /**
         * Acquire a global lock (Only one lock per cluster allowed)
         * 
         * @return Acquired lock or null
         * @throws PortalException
         *             Thrown for any errors
         */
        ILock acquireLock(long expiration) throws PortalException;
        
        /**
         * Acquire an exclusive (entry) lock
         * 
         * @param taskID TaskID
         * @param ruleID RuleID
         * @param expiration in millis since UNIX epoch 
         * @return Acquired lock or null if not possible
         * @throws PortalException
         *             Thrown for any errors
         */
        ILock acquireEntryLock(int taskID, int ruleID, long expiration) throws PortalException;

        /**
         * Release an acquired lock
         * 
         * @param lock
         *            Acquired lock
         * @throws PortalException
         *             Thrown for any errors
         */
        void releaseLock(ILock lock) throws PortalException;
    }

}
