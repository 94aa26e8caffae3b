package com.talrero.rtl.io;

import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.RtlException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
	service = IInitializable.class,
	property = "name:String=FileIOManager",
	immediate = true
)
public class FileIOManager implements IInitializable
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String PROP_FILEIOMANAGER_MAX_FILES = "rtl.io.fileiomanager.maxfiles";
	public static final int PROP_FILEIOMANAGER_MAX_FILES_DEFAULT = 512;
	public static final String PROP_FILEIOMANAGER_TIMEOUT = "rtl.io.fileiomanager.timeout";
	public static final long PROP_FILEIOMANAGER_TIMEOUT_DEFAULT = 10000;

    /**
     * Static, so a shutdown followed by a new activation runs init again.
     */
    protected static boolean m_fInitialized = false;
    private static FileIOManager s_singleton = null;
    private int m_maxFileDescriptors = 0;
    private int m_usedFileDescriptors = 0;
    private long m_waitTimeoutMillis = -1;
    private Object m_resourceLock = new Object();

    @Activate
    protected void activate(Map<String, Object> config) throws InitializationException {
        if ( logger.isInfoEnabled() )  logger.info("Activating service");
        OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
        init(data, "services");
    }
    @Deactivate
    protected void deactivate() {
        if ( logger.isInfoEnabled() )  logger.info("Deactivating service");
    	shutdown();
    }

    @Override
    public void init(IComponentData data, String phase) throws InitializationException {
        try {
            init();
        } catch (RtlException e) {
            throw new InitializationException(e, 2);
        }
    }

    @Override
    public void shutdown() {
        // Clears the static instance, so the next init builds a fresh manager. Streams handed out
        // earlier keep their reference to the old instance.
        s_singleton = null;
        m_maxFileDescriptors = 0;
        m_usedFileDescriptors = 0;
        m_waitTimeoutMillis = -1;
        m_resourceLock = new Object();
        m_fInitialized = false;
    }

    /**
     * Initialize the FileIOManager with the values specified as system
     * properties. Missing properties fall back to default values.
     */
    public static void init() throws RtlException
    {
		// A repeat call does nothing once initialized, even if the properties have changed in the
		// meantime.
		if (m_fInitialized == false)
		{
			String strMaxFileDescriptors = System.getProperty(PROP_FILEIOMANAGER_MAX_FILES);
			int maxFileDescriptors = PROP_FILEIOMANAGER_MAX_FILES_DEFAULT;
			if (strMaxFileDescriptors != null)
				maxFileDescriptors = Integer.parseInt(strMaxFileDescriptors);
			
			String strTimeout = System.getProperty(PROP_FILEIOMANAGER_TIMEOUT);
			long timeout = PROP_FILEIOMANAGER_TIMEOUT_DEFAULT;
			if (strTimeout != null)
				timeout = Integer.parseInt(strTimeout);
			
			initialize(maxFileDescriptors, timeout);
	        m_fInitialized = true;
		}
	}

	/**
	 * Initialize the FileIOManager with
	 * <li>maxFileDescriptors: maximum number of file handles that will ever be allowed
	 * <li>waitTimeout: maximum amount of time in milliseconds that we will wait
	 *     for a file handle to become available.  0 or less means indefinite.
	 */
	
	public static void initialize(int maxFileDescriptors, long waitTimeoutMillis) 
	{
		//the first coming wins - later calls do not change the parameters
		if (s_singleton == null)
  			s_singleton = new FileIOManager(maxFileDescriptors, waitTimeoutMillis);
	}

	/**
	 * Check whether file IO manager is initialized
	 */
	public static boolean isInitialized()
	{
		return (s_singleton != null);
	}
	
	/**
	 * Get the FileIOManager instance.
	 */
	public static FileIOManager getFileIOManager()
		throws RtlException
	{
		if (s_singleton == null)
            throw new RtlException("POP.011.0060");   
		return s_singleton;
	}

	/**
	 * Constructor used by the component framework.
	 */
    public FileIOManager()
    {
    }

	/**
	 * Constructor (use static creation method).
	 */
	public FileIOManager(
		int maxFileDescriptors,
		long waitTimeoutMillis)
    {
		m_maxFileDescriptors = maxFileDescriptors;
		m_waitTimeoutMillis = waitTimeoutMillis;
    }


	/**
	 * Acquire one resource lock from the file IO manager.
	 */
	protected boolean acquireResourceLock()
	{
		boolean ret = false;
		try
		{
			synchronized (m_resourceLock)
			{
				// Used descriptors stay at or below the maximum. A maximum of 0, which is the
				// no-argument constructor's value, makes every acquire wait.
				if (m_usedFileDescriptors >= m_maxFileDescriptors)
				{
					logger.warn("FileIOManager: all file handles are in use. Waiting.");
					if (m_waitTimeoutMillis <= 0)
					{
						// Waits with no timeout and is woken by a release. The count is then taken
						// without checking the limit again.
						m_resourceLock.wait();
						++m_usedFileDescriptors;
						ret = true;
					}
					else
					{
						// One timed wait. Afterwards the limit is checked again, and the call
						// returns false if the slot was taken or the time ran out.
						m_resourceLock.wait(m_waitTimeoutMillis);
						if (m_usedFileDescriptors >= m_maxFileDescriptors)
							logger.warn("FileIOManager: timed out waiting for file handle.");
						else
						{
							++m_usedFileDescriptors;
							ret = true;
						}
					}
				}
				else
				{
					++m_usedFileDescriptors;
					ret = true;
				}
			}

		}
		catch (InterruptedException ex)
		{
			// Fall through to return false.
		}
		return ret;
	}

	/**
	 * Release one resource lock from the file IO manager.
	 */
	protected synchronized void releaseResourceLock()
	{
		synchronized (m_resourceLock)
		{
			--m_usedFileDescriptors;
			// One release frees one slot, so it wakes a single waiter.
			m_resourceLock.notify();
		}
	}
	
	/**
	 * Returns a fully managed FileOutputStream.
	 * @param file file, must not be <code>null</code>
	 * @return A FileOutputStream if the file IO resource can be acquired.
	 * Returns null if the file IO resource could not be acquired.
	 * @throws FileNotFoundException
	 */
	public FileOutputStream getFileOutputStream(File file)
		throws FileNotFoundException
	{
		// A null return means no descriptor was available within the timeout, so callers must
		// check for it. The managed stream is handed this manager.
		if (acquireResourceLock())
		{
			try
			{
				return new ManagedFileOutputStream(file, this);
			}
			catch (FileNotFoundException | RuntimeException e)
			{
				releaseResourceLock();
				throw e;
			}
		}
		else
			return null;
	}

	/**
	 * Returns a fully managed FileOutputStream.
	 * @param fdObj file descriptor, must not be <code>null</code>
	 * @return A FileOutputStream if the file IO resource can be acquired.
	 * Returns null if the file IO resource could not be acquired.
	 * @throws FileNotFoundException
	 */
	public FileOutputStream getFileOutputStream(FileDescriptor fdObj)
		throws FileNotFoundException
	{
		if (acquireResourceLock())
			return new ManagedFileOutputStream(fdObj, this);
		else
			return null;
	}
	
	/**
	 * Returns a fully managed FileOutputStream.
	 * @param name file name, must not be <code>null</code>
	 * @return A FileOutputStream if the file IO resource can be acquired.
	 * Returns null if the file IO resource could not be acquired.
	 * @throws FileNotFoundException
	 */
	public FileOutputStream getFileOutputStream(String name)
		throws FileNotFoundException
	{
		if (acquireResourceLock())
		{
			try
			{
				return new ManagedFileOutputStream(name, this);
			}
			catch (FileNotFoundException | RuntimeException e)
			{
				releaseResourceLock();
				throw e;
			}
		}
		else
			return null;
	}

	/**
	 * Returns a fully managed FileOutputStream.
	 * @param name file name, must not be <code>null</code>
	 * @return A FileOutputStream if the file IO resource can be acquired.
	 * Returns null if the file IO resource could not be acquired.
	 * @throws FileNotFoundException
	 */
	public FileOutputStream getFileOutputStream(String name, boolean append)
		throws FileNotFoundException
	{
		if (acquireResourceLock())
		{
			try
			{
				return new ManagedFileOutputStream(name, append, this);
			}
			catch (FileNotFoundException | RuntimeException e)
			{
				releaseResourceLock();
				throw e;
			}
		}
		else
			return null;
	}

	/**
	 * Returns a fully managed FileInputStream.
	 * @param name file name, must not be <code>null</code>
	 * @return A FileInputStream if the file IO resource can be acquired.
	 * Returns null if the file IO resource could not be acquired.
	 * @throws FileNotFoundException
	 */
	public FileInputStream getFileInputStream(String name)
		throws FileNotFoundException
	{
		if (acquireResourceLock())
			return new ManagedFileInputStream(name, this);
		else
			return null;
	}

	/**
	 * Returns a fully managed FileInputStream.
	 * @param fdObj file descriptor, must not be <code>null</code>
	 * @return A FileInputStream if the file IO resource can be acquired.
	 * Returns null if the file IO resource could not be acquired.
	 * @throws FileNotFoundException
	 */
	public FileInputStream getFileInputStream(FileDescriptor fdObj)
		throws FileNotFoundException
	{
		if (acquireResourceLock())
			return new ManagedFileInputStream(fdObj, this);
		else
			return null;
	}
	
	/**
	 * Returns a fully managed FileInputStream.
	 * @param file file, must not be <code>null</code>
	 * @return A FileInputStream if the file IO resource can be acquired.
	 * Returns null if the file IO resource could not be acquired.
	 * @throws FileNotFoundException
	 */
	public FileInputStream getFileInputStream(File file)
		throws FileNotFoundException
	{
		if (acquireResourceLock())
			return new ManagedFileInputStream(file, this);
		else
			return null;
	}

}
