package com.talrero.portal.service.sql;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface for connection infos.
 */
public interface IConnectionInfo {

  // 2 retries allowed (3 runs total), with a delay of 300ms in between
  public static final long DEFAULT_RETRY_COUNT = 2;
  /**
   * Retry delay is in milliseconds; with the default count of 2 a failing operation runs three
   * times and waits 600 ms in total.
   */
  public static final long DEFAULT_RETRY_DELAY = 300;

  /**
   * Reports whether the stored password was encrypted when this info was loaded.
   */
  public boolean getPasswordGotEncrypted();

  public String getName();
  
  public void setName(String newName);
  
  public String getDisplayName();
  
  public Class<ISqlWorker> getSqlWorkerClass();
  
  public String getConnProviderClass(); 
  
  public Properties getParams();

	public boolean getDefault();

  /**
   * Get the connection provider for this connection info.
   * 
   * @return The connection provider specified in the connection info
   */
  public IConnectionProvider getConnProvider();

  public String getServerType();

  public void setConnProvider(IConnectionProvider newProvider);
  
  public int getID();

  public String getJNDIName();
  
  /**
   * This is the old style way of XML serialization.
   */
  public Element toXMLNode(Document doc) throws PortalException;

  public IThingID getServiceID(IMetaContext ctx) throws MetaException;

  /**
   * Retries are extra attempts after the first run, so 0 means a single attempt.
   */
  public long getRetryCount();
  public void setRetryCount(long retryCount);

  public long getRetryDelay();
  public void setRetryDelay(long retryDelay);
}
