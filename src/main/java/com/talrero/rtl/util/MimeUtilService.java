/*
 * Exposes MIME lookups as an OSGi IMimeUtil service. Activation builds a MimeUtil and initialises
 * it, which fills MimeUtil's static type tables; every query method then delegates to MimeUtil's
 * static methods, which read those shared tables. Lookups therefore need activation first.
 */
package com.talrero.rtl.util;

import com.talrero.portal.framework.presentation.IMimeUtil;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = IMimeUtil.class, 
        property = "name:String=MimeUtil", 
        immediate = true)
public class MimeUtilService implements IMimeUtil
{
  private Logger logger = LoggerFactory.getLogger(getClass());

  private MimeUtil mimeUtil = null;

  @Activate
  protected void activate(Map<String,Object> config) throws InitializationException
  {
    if (logger.isInfoEnabled())
      logger.info("Activating service");

    // Wrap config map...
    SimpleComponentData data = new SimpleComponentData(config, null);
    mimeUtil = new MimeUtil();
    // Loads the properties file named by rtl.util.mime.config; a load failure throws
    // InitializationException, so activation fails.
    mimeUtil.init(data, "services");
  }

  @Deactivate
  protected void deactivate()
  {
    if (logger.isInfoEnabled())
      logger.info("Deactivating service");

    if (mimeUtil != null)
    {
      // shutdown nulls the static tables, so later map-based lookups from any caller fail.
      mimeUtil.shutdown();
      mimeUtil = null;
    }
  }

	public String getContentTypeFromLocation(String location)
	{
    return MimeUtil.getContentTypeFromLocation(location);
	}
  
  public String getMimeType(String ext)
  {
    // The extension is lowercased before lookup, so "HTML" and "html" resolve alike.
    return MimeUtil.getMimeType(ext);
  }

  public String getEncoding(String mimeType)
  {
    // For example, "text/html; charset= utf-8 ;x" gives "utf-8"; a missing or empty value gives
    // null.
    return MimeUtil.getEncoding(mimeType);
  }

  public String setEncoding(String mimeType, String encoding)
  {
    // Any existing "; charset=" suffix is dropped first: "text/html; charset=a" with "b" gives
    // "text/html; charset=b".
    return MimeUtil.setEncoding(mimeType, encoding);
  }

  public String getMimeExtension(String mimeType)
  {
    return MimeUtil.getMimeExtension(mimeType);
  }
  
  public boolean isCompressed(String mimeType)
  {
    // A null or unknown type reports true here, while isStreaming reports false.
    return MimeUtil.isCompressed(mimeType);
  }
  
  public boolean isStreaming(String mimeType)
  {
    return MimeUtil.isStreaming(mimeType);
  }

  public String stripEncoding(String mimeType)
  {
    return MimeUtil.stripEncoding(mimeType);
  }

}
