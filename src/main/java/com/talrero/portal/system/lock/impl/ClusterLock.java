/*
 * Represents one lock held on a thing. It stores the creation time and expiration time in
 * milliseconds, and a count of nested entries that starts at 1. Expiry is judged against
 * SystemWideLockUtil.getAdjustedTime, which is local time shifted by the database clock offset, so
 * hosts compare times on the same clock. close hands the lock back to ClusterLockingService, which
 * decrements the count and frees the lock only when the count reaches zero.
 */
package com.talrero.portal.system.lock.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.lock.IClusterLock;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ClusterLock implements IClusterLock
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    private ClusterLockingService lockingService;
    private int entryCount;

    private IURI thingURI;
    private Date createdDate;
    private Date exprirationDate;

    /**
     * CTor
     * @param lockingService service that releases this lock
     * @param thingURI locked thing
     * @param created creation time in ms
     * @param expiration expiration time in ms
     */
    ClusterLock(ClusterLockingService lockingService, IURI thingURI, long created, long expiration)
    {
        this.lockingService = lockingService;
        this.thingURI = thingURI;
        this.createdDate   = new Date(created);
        this.exprirationDate = new Date(expiration);
        // Construction stands for the first acquisition. releaseLock decrements before it checks
        // the count, so a single release of a fresh lock frees it.
        entryCount = 1;
    }

    @Deprecated
    public IURI getTaskURI()
    {
        return thingURI;
    }

    @Override
    public IURI getThingURI()
    {
        return thingURI;
    }


    @Override
    public Date getCreatedDate()
    {
        return createdDate;
    }

    @Override
    public Date getExpirationDate()
    {
        return exprirationDate;
    }

    /** @deprecated in favor of isExpired(), which uses the maintained db time offset
     */
    @Deprecated
    public boolean isExpired(Date currentDate)
    {
        return isExpired();
    }

    @Override
    public boolean isExpired()
    {
        long currentTime = SystemWideLockUtil.getAdjustedTime();
        // The comparison is strict. With an expiration of 1000, an adjusted time of 1000 is still
        // valid and 1001 is expired.
        boolean expired = (currentTime > exprirationDate.getTime());
        logger.trace(String.format("%s -> [current time = %s, expired = %s]", this, currentTime, expired));
        return expired;
    }

    @Override
    public int getEntryCount()
    {
        return entryCount;
    }

    @Override
    public void incEntry()
    {
        entryCount += 1;
    }

    @Override
    public void decEntry()
    {
        entryCount -= 1;
    }

    public void close()
    {
        try
        {
            // This gives back only one entry. With an entry count of 2, the lock stays held after
            // close.
            lockingService.releaseLock(this);
        }
        catch (PortalException e)
        {
            // A PortalException from the release is logged and not thrown, so callers of close
            // never see it.
            logger.error("Error while releasing lock: " + this, e);
        }
    }

    @Override
    public String toString()
    {
        return String.format("ClusterLock [thingURI=%s, createdDate=%s, exprirationDate=%s, entryCount=%s]",
                thingURI, createdDate, exprirationDate, entryCount);
    }




}
