/*
 * Keeps one process-wide IXSLProcessor in a static field, built from a class name. OSGi activation
 * wraps the component configuration and calls init, which loads the class named by a system
 * property or the default Xalan-based one. Deactivation calls shutdown, which clears the field.
 * getXSLProcessor lazily creates the default when the field is null, so callers get a processor
 * even before activation or after shutdown.
 */
package com.talrero.rtl.util.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * manages a stylesheet transformation facade. The default configuration refers
 * to the xalan based processor.
 * 
 */
@Component(service = IInitializable.class, property = "name:String=XSLProcessorFactory", immediate = true)
public class XSLProcessorFactory implements IInitializable {
	private Logger logger = LoggerFactory.getLogger(getClass());

  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    if (logger.isInfoEnabled()) {
      logger.info("Activating service");
    }
        
    IComponentData data = new OsgiServiceComponentData(config, this);
    init(data, "services");
  }
    
  @Deactivate
  protected void deactivate() {
    if (logger.isInfoEnabled()) {
      logger.info("Deactivating service");
    }
    shutdown();
  }

  /* (non-Javadoc)
   * @see com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData, java.lang.String)
   */
  public void init(IComponentData data, String phase) throws InitializationException {
    try {
      // Any RtlException from creating the processor is rethrown as an InitializationException.
      init();
    } catch (RtlException e) {
      throw new InitializationException(e,2);
    }
  }
  
  /* (non-Javadoc)
   * @see com.talrero.portal.system.init.IInitializable#shutdown()
   */
  public void shutdown() {
    // After this, the next getXSLProcessor call creates the default class, not the one named by
    // the system property.
    m_instance = null;
  }
  

	/**
	 * creates the processor named by the system property, or the default one
	 * 
	 * @throws RtlException
	 */
	public static void init() throws RtlException {
		String xslimpl = System.getProperty(UTIL_XSL_PROCESSOR_IMPL);

		// An unset or empty property falls back to the default class name.
		if (StringTools.isEmpty(xslimpl))
			xslimpl = XSLT_PROCESSOR_IMPL_NAME_DEFAULT;

		try {
			// Any exception here, including a ClassCastException when the created object is not an
			// IXSLProcessor, is wrapped in an RtlException.
			m_instance = (IXSLProcessor) ObjectUtil.createObject(xslimpl);
		} catch (Exception e) {
			throw new RtlException(e);
		}
	}

	public static IXSLProcessor getXSLProcessor() {
		if(m_instance== null)
    {
      try {
        // This fallback ignores the system property; if creation fails, the error is logged and
        // null is returned.
        m_instance = (IXSLProcessor) ObjectUtil.createObject(XSLT_PROCESSOR_IMPL_NAME_DEFAULT );
      } catch (Exception e) {
    	  Logger logger = LoggerFactory.getLogger(XSLProcessorFactory.class); 
    	  logger.error(e.getMessage(),e);
      }
    }
		return m_instance;
	}

	protected static IXSLProcessor m_instance = null;

	protected static final String XSLT_PROCESSOR_IMPL_NAME_DEFAULT = "com.talrero.rtl.util.xml.XalanXSLProcessor";

	/**
	 * System property key that init reads to choose the processor class.
	 */
	protected static final String UTIL_XSL_PROCESSOR_IMPL = "rtl.util.IXSLProcessor.impl";
}
