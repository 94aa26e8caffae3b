package com.talrero.portal.system.lock;

import com.talrero.portal.system.IURI;

import java.util.Date;

/**
 * Interface of a lock object represents synchronization lock.
 * 
 */
public interface IClusterLock extends AutoCloseable {

    /**
     * @deprecated use {@link IClusterLock#getThingURI()}.
     *
     * @return the URI of the owning task.
     */
    @Deprecated
    IURI getTaskURI();

    /**
     * Get the URI of the object to be locked.
     * The default implementation returns <code>null</code>; subclasses
     * can override this method and return the URI of the object to be locked.
     */
	default IURI getThingURI() {
	    // Callers must handle null, since implementations that do not override this have no thing
	    // URI.
	    return null;
	}

    /**
     * 
     * @return the time when this lock was created.
     */
    Date getCreatedDate();

    /**
     * 
     * @return the expiration date of this lock.
     */
    Date getExpirationDate();
    
    /**
     * Indicates if this lock is expired.
     * @deprecated use isExpired() method.
     * @param serverDate
     *          the valid server date.
     * @return 
     *          <code>true</code> if the lock is expired at the given date.
     */
    @Deprecated
    boolean isExpired(Date serverDate);
    
    /**
     * Indicates if this lock is expired before the system time.
     * @return
     * <code>true</code> if the expiration date is before the system time
     */
    default boolean isExpired() {
        // Lock expiry is compared against this JVM's clock, not a server date; a null expiration
        // date throws NullPointerException.
        return System.currentTimeMillis() > this.getExpirationDate().getTime();
    }
    
    /**
     * Increments the number of entries using this lock.
     */
    void incEntry();
    
    /**
     * Decrements the number of entries using this lock.
     */
    void decEntry();
    
    /**
     * Returns the number of entries using this lock.
     */
    int getEntryCount();

    /**
     * Narrowed to throw no checked exception, so try-with-resources on a lock needs no catch.
     */
    @Override
    void close();
}
