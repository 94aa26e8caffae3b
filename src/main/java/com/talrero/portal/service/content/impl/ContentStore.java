package com.talrero.portal.service.content.impl;

import com.talrero.portal.service.content.IContentStore;
import com.talrero.portal.service.meta2.thing.IThingID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class supports a stream of bytes with mime type data. Suitable for
 * moving data created on the portal server in memory to some client.
 */

public class ContentStore implements IContentStore
{
	/** The logger instance. */
	private Logger logger = LoggerFactory.getLogger(getClass());
    public ContentStore()
    {
        super();
    } 
    
    /** This field contains the input stream of bytes to be delivered. */
    protected java.io.InputStream m_InputStream = null;

    /** This field contains the mime type of the content served by this application. */
    protected java.lang.String m_MimeType = null;

    /** This field contains the length.*/
    protected long m_length = 0; 

    /** This field contains the thing id for the content store. */
    protected IThingID m_thingID = null;
    
    /** This field contains and indicator whether the content is to be insoConverted. */
    protected boolean m_insoConvert = false;

    /** This field contains and indicator whether the content is to close input stream after use. */
    protected boolean m_releaseStream = true;

    /**
     * Return the input stream of bytes contained by this object.
     * @param releaseStream if true, then the input stream is closed when the store
     *        is released. If false, the caller must close the input stream.
     */
    @Override
    public java.io.InputStream getInputStream( boolean releaseStream )
    {
        // Recording the flag here means the most recent caller decides whether release() closes
        // the stream; passing false hands ownership of closing to that caller.
        m_releaseStream = releaseStream;
    	return m_InputStream;
    } 
     
    /** Set the input stream. */
    @Override
    public void setInputStream(java.io.InputStream value)
    {
    	// A newly set stream is owned by this store again, so a false flag left over from an
    	// earlier getInputStream call does not carry over.
    	m_releaseStream = true;
        m_InputStream = value;
        try
        {
        	// available() serves only as a probe: a stream that throws on it is dropped and stored
        	// as null rather than kept in a broken state.
        	if (m_InputStream != null) m_InputStream.available();
        }
        catch (NullPointerException nullpointerexception)
        {
        	m_InputStream = null;
        }
        catch (java.io.IOException ioexception)
        {
        	m_InputStream = null;
        }
    } 
     
    /** Get the mime type of the content contained by this object. */
    @Override
    public java.lang.String getMimeType()
    {
        return m_MimeType;
    } 

    /** Sets the mime type of the content contained by this object. */
    @Override
    public void setMimeType(java.lang.String value)
    {
        m_MimeType = value;
    } 
    
    /** Get the length. */
    @Override
    public long getLength()
    {
        return m_length;
    } 
    /** Set the length. */
    @Override
    public void setLength(long length)
    {
        m_length = length;
    } 
	
	/**
	 * Release any resources held by this instance. Subsequent calls to interact
	 * yield undefined results.
	 */
	@Override
	public void release() 
	{
		try 
		{
			// The stream is closed only while this store still owns it; after
			// getInputStream(false) it is left open for the caller to close.
			if (m_InputStream != null && m_releaseStream) 
			{
				m_InputStream.close();
				// Clearing the reference makes a second release(), including the one from
				// finalize(), do nothing.
				m_InputStream = null;
			}
		} 
		catch (Exception ex) 
		{
			// A failure to close is logged and not rethrown, so release() never throws.
			logger.error(ex.getMessage(), ex);
		}
	}
      
    /** gets the thing id for the content store. */
    @Override
    public IThingID getThingId()
    {
        return m_thingID;
    }

    /** sets the thing id for the content store. */
    @Override
    public void setThingId(IThingID value)
    {
        m_thingID = value;
    }
    
    /** gets insoConvert */
    @Override
    public boolean getInsoConvert()
    {
        return m_insoConvert;
    }

    /** sets insoConvert */
    @Override
    public void setInsoConvert(boolean value)
    {
    	m_insoConvert = value;
    }
    
    /** Releases the resources of this instance when it is removed by the garbage
     * collector.
     * 
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable 
    {
        // This relies on the garbage collector and is not a substitute for calling release()
        // explicitly.
        release();
    }

}
