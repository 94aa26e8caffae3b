/*
 * Extends Jetty's Plus configuration so that descriptor values are resolved from portal
 * configuration. The affected descriptor entries are env-entry, context-param, resource-ref and
 * resource-env-ref. configure binds the user transaction and registers MwsPlusDescriptorProcessor
 * on the context metadata. Each visitor looks in the webapp-specific config first, which is
 * located from the context path, then in the global config, then falls back to the descriptor's
 * own value. For env-entries and both kinds of reference, a global entry is used only when its
 * type equals the descriptor's type. Resource references become JNDI LinkRefs when the resolved
 * name exists in the global namespace; otherwise they are bound through the superclass.
 */
package com.talrero.portal.webapp.jetty7;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.web.IWebAppRuntimeConfigManager;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.webapp.config.ICafAppConfig;
import com.talrero.portal.webapp.config.ICafWebAppConfig;
import com.talrero.portal.webapp.config.TypedValue;
import com.talrero.rtl.util.PathUtil;

import javax.faces.application.ProjectStage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.plus.webapp.PlusDescriptorProcessor;
import org.eclipse.jetty.util.TypeUtil;
import org.eclipse.jetty.webapp.Descriptor;
import org.eclipse.jetty.webapp.MetaData;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.xml.XmlParser;

public class MwsEnvConfiguration extends PlusConfiguration
{
    protected static Log log = LogFactory.getLog(MwsEnvConfiguration.class);
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jetty.plus.webapp.PlusConfiguration#configure(org.eclipse.jetty.webapp.WebAppContext)
	 */
	public void configure (WebAppContext context) throws Exception
	{
		// Inherited from PlusConfiguration, this binds the user transaction before any descriptor
		// is processed.
		bindUserTransaction(context);

		// Configurable Env
		MetaData metaData = context.getMetaData();
		// The processor's visitors run later, when the metadata processes the descriptors, not
		// during this call.
		metaData.addDescriptorProcessor(new MwsPlusDescriptorProcessor());
	}
	
	//
	// MwsPlusDescriptorProcessor, to handle mws context-param, env-entry and resource reference entries
	//
	public static class MwsPlusDescriptorProcessor extends PlusDescriptorProcessor
	{
		/**
		 * The per-app config is cached here once it is found; while it is still null, every visit
		 * repeats the lookup.
		 */
		protected ICafAppConfig fAppConfig;
		
		public MwsPlusDescriptorProcessor()
		{
			try 
			{
				// Adds a visitor for context-param elements through reflection, using the
				// superclass's visitor signature. A reflection failure is turned into
				// IllegalStateException, so the processor cannot be constructed without it.
				registerVisitor("context-param", getClass().getDeclaredMethod("visitContextParam", __signature));
			} 
			catch (Exception e) 
			{
				throw new IllegalStateException(e);
			}
		}
		
		public ICafAppConfig getCafAppConfig(WebAppContext context)
		{
			if (fAppConfig == null) 
            {
                IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);
                if (webAppProvider != null) {
                	IWebAppRuntimeConfigManager configMgr = webAppProvider.getWebAppRuntimeConfigManager();
                	if (configMgr != null) {
                		// The lookup key is the context path after removeStartingSlash,
                		// lower-cased; for example "/Portal" is passed through removeStartingSlash
                		// and then lower-cased before the lookup.
                		fAppConfig = configMgr.getCafAppConfig(PathUtil.removeStartingSlash(context.getContextPath()).toLowerCase());
                	}
                }
            }
			return fAppConfig;
		}
        
		protected ICafAppConfig getCafAppGlobalConfig()
		{
			// Unlike the per-app config, the global config is not cached and is fetched again on
			// every call.
			ICafAppConfig cafAppGlobalConfig = null;
            IWebApplication webAppProvider = PortalSystem.getComponentProvider(IWebApplication.class);
            if (webAppProvider != null)
            {
            	IWebAppRuntimeConfigManager configMgr = webAppProvider.getWebAppRuntimeConfigManager();
            	if (configMgr != null)
            		cafAppGlobalConfig = configMgr.getCafAppGlobalConfig();
            }
            return cafAppGlobalConfig;
		}
		
        /*
         * (non-Javadoc)
         * @see org.eclipse.jetty.plus.webapp.PlusDescriptorProcessor#visitEnvEntry(org.eclipse.jetty.webapp.WebAppContext, org.eclipse.jetty.webapp.Descriptor, org.eclipse.jetty.xml.XmlParser.Node)
         */
		public void visitEnvEntry(WebAppContext context, Descriptor descriptor, XmlParser.Node node) throws Exception
		{
			// All three values are read as trimmed element text.
			String name = node.getString("env-entry-name",false,true);
            String type = node.getString("env-entry-type",false,true);
            String valueStr = node.getString("env-entry-value",false,true);
            TypedValue value = null;
            
            // Check for env value in WebApp specific settings first
            ICafAppConfig cafAppConfig = getCafAppConfig(context);
            // A webapp-specific entry is taken whenever the name is present, without any type
            // check. An entry whose value is empty still falls through to the global lookup below.
            if (cafAppConfig != null)
            {
            	ICafWebAppConfig cafWebAppConfig = cafAppConfig.getCafWebAppConfig();
            	if ((cafWebAppConfig != null) && cafWebAppConfig.getEnvEntries().containsKey(name))
            		value = cafWebAppConfig.getEnvEntries().get(name);
            }
            
            // If not found go for globally defined value
            if ((value == null) || StringTools.isEmpty(value.getValue()))
            {
                ICafAppConfig cafAppGlobalConfig = getCafAppGlobalConfig();
                if (cafAppGlobalConfig != null)
                {
                	ICafWebAppConfig cafWebAppConfig = cafAppGlobalConfig.getCafWebAppConfig();
                	if (cafWebAppConfig != null)
                	{
                		TypedValue typedValue = cafWebAppConfig.getEnvEntries().get(name);
                		// A global entry only counts when its type matches the descriptor's
                		// env-entry-type.
                		if ((typedValue != null) && EqualsUtil.areEqual(type, typedValue.getType()))
                			value = typedValue;
                	}
                }
            }
            
    		// As a last resort the descriptor's own type and value are used, which may also be
    		// empty.
    		if ((value == null) || StringTools.isEmpty(value.getValue()))
    		{
	            // Otherwise use hardcoded values for MWS env-entries
	            value = new TypedValue ();
	            value.setType(type);
	            value.setValue(valueStr);
        	}

    		// The string is converted to the named type; for example type java.lang.Integer with
    		// value "5" gives Integer 5. An empty Boolean value is forced to null here, so it
    		// binds null rather than a parsed false.
    		Object valueTypeObj = TypeUtil.valueOf(value.getType(), value.getValue());
            if ((valueTypeObj instanceof Boolean) && (StringTools.isEmpty(value.getValue())))
            	valueTypeObj = null;
    		
            // The converted value, possibly null, is bound under the entry name by the inherited
            // bindEnvEntry.
            bindEnvEntry(name, valueTypeObj);
            
		}

		/*
		 * Resolves a context-param value from webapp specific, then global settings
		 */
		public void visitContextParam(WebAppContext context, Descriptor descriptor, XmlParser.Node node) throws Exception
		{
            String name = node.getString("param-name",false,true);
            // The value starts as the descriptor's param-value, and the steps below may overwrite
            // it.
            String value = node.getString("param-value",false,true);
           
            // Check for env value in WebApp specific settings first
            ICafAppConfig cafAppConfig = getCafAppConfig(context);
            if (cafAppConfig != null)
            {
	           	ICafWebAppConfig cafWebAppConfig = cafAppConfig.getCafWebAppConfig();
	           	// A webapp-specific entry replaces the descriptor value whenever the name is
	           	// present.
	           	if ((cafWebAppConfig != null) && cafWebAppConfig.getContextParams().containsKey(name))
	           		value = cafWebAppConfig.getContextParams().get(name);
            }
            
            // If not found go for globally defined value
           	if (StringTools.isEmpty(value))
           	{
                ICafAppConfig cafAppGlobalConfig = getCafAppGlobalConfig();
                if (cafAppGlobalConfig != null)
                {
                	ICafWebAppConfig cafWebAppConfig = cafAppGlobalConfig.getCafWebAppConfig();
                	if (cafWebAppConfig != null)
                		value = cafWebAppConfig.getContextParams().get(name);
                }

                if (StringTools.isEmpty(value))
           		{
	           		// Otherwise use hardcoded values for MWS Context Params
	           	   	if ("javax.faces.PROJECT_STAGE".equals(name))
	            	{
	            		// Use Development as default project stage if debug mode is enabled
	            		String debugValue = System.getProperty("debug");
	            		// Only the exact system property value "true" counts. In any other case
	            		// the project stage is left empty or null here.
	            		boolean isDebug = "true".equals(debugValue);
	            		if (isDebug)
	            			value = ProjectStage.Development.name();
	            	}
	           	}
           	}
           	
           	if (log.isDebugEnabled())
           		log.debug("ContextParam: " + name + "=" + value);
            // The value passed may still be null or empty when no source supplied one.
            context.setInitParameter(name,value);
		}
		
        /*
         * (non-Javadoc)
         * @see org.eclipse.jetty.plus.webapp.PlusDescriptorProcessor#visitResourceRef(org.eclipse.jetty.webapp.WebAppContext, org.eclipse.jetty.webapp.Descriptor, org.eclipse.jetty.xml.XmlParser.Node)
         */
		public void visitResourceRef(WebAppContext context, Descriptor descriptor, XmlParser.Node node) throws Exception
        {
            String name = node.getString("res-ref-name",false,true);
            String resType = node.getString("res-type",false,true);
            TypedValue value = null;

            // Check for resource-ref value in WebApp specific settings first
            ICafAppConfig cafAppConfig = getCafAppConfig(context);
            if (cafAppConfig != null)
            {
            	ICafWebAppConfig cafWebAppConfig = cafAppConfig.getCafWebAppConfig();
            	// A webapp-specific mapping is taken whenever the name is present, whatever its
            	// type.
            	if ((cafWebAppConfig != null) && cafWebAppConfig.getResourceRefMappings().containsKey(name))
            		value = cafWebAppConfig.getResourceRefMappings().get(name);
            }
        	
            // If not found go for globally defined value
            if ((value == null) || StringTools.isEmpty(value.getValue()))
            {
                ICafAppConfig cafAppGlobalConfig = getCafAppGlobalConfig();
                if (cafAppGlobalConfig != null)
                {
                	ICafWebAppConfig cafWebAppConfig = cafAppGlobalConfig.getCafWebAppConfig();
                	if (cafWebAppConfig != null)
                	{
                		TypedValue typedValue = cafWebAppConfig.getResourceRefMappings().get(name);
                		// Global mappings are used only when their type equals the descriptor's
                		// res-type.
                		if ((typedValue != null) && EqualsUtil.areEqual(resType, typedValue.getType()))
                			value = typedValue;
                	}
                }
            }
            
            if ((value == null) || StringTools.isEmpty(value.getValue()))
            {
	            // Otherwise use the ref-name as global env entry
	            value = new TypedValue ();
	            value.setType(resType);
	        
	            // Special case for DataSource as MWS uses java:webmethods/jdbc mapping by default
	            String type = resType;
	            // With no configured DataSource mapping, the name is placed under
	            // java:webmethods/jdbc/; for example "MyDS" becomes "java:webmethods/jdbc/MyDS".
	            // Any other type maps to the bare ref name.
	            if ("javax.sql.DataSource".equals(type))
	            {
	            	// Map to the java:webmethods/jdbc location
	            	value.setValue("java:webmethods/jdbc/" + name); 
	            	// The computed mapping is stored in the app-specific map, so a later visit of
	            	// the same name finds it in the first branch.
	            	ICafWebAppConfig cafWebAppConfig = (cafAppConfig != null) ? cafAppConfig.getCafWebAppConfig() : null;
	            	if (cafWebAppConfig != null)
	            		cafWebAppConfig.getResourceRefMappings().put(name, value);
	            }
	            else
	            	value.setValue(name);
            }
            
            if (log.isDebugEnabled())
                log.debug("Linking resource-ref java:comp/env/"+name+" to global "+value.getValue());
            
            //check to see if the resource has been aliased
            Object o = null;
            // A new InitialContext is created for each visit. A NamingException is only logged and
            // treated as not found.
            Context ic = new InitialContext();
            try {
            	o = ic.lookup(value.getValue());
            } catch (NamingException e) {
            	if (log.isWarnEnabled())
            		log.warn("Could not find Object in global namespace: " + value.getValue());
            }
           	if (o != null) 
           	{
           		if (log.isDebugEnabled())
           			log.debug("Found Object in global namespace: " + o.toString());
           		// When the target exists, the local java:comp/env name becomes a LinkRef, so
           		// lookups are redirected to the global name.
           		Context env = (Context) ic.lookup("java:comp/env");
           		NamingUtil.bind(env, name,new LinkRef("" + value.getValue()));
           	}
           	else
           	{
           		// When the target does not exist, the type is loaded with the webapp class loader
           		// and bound by the superclass; a missing class propagates as
           		// ClassNotFoundException. The type may come from configuration rather than the
           		// descriptor.
           		Class<?> type = context.getClassLoader().loadClass(value.getType());
           		bindResourceRef(context,name, type);
           	}
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jetty.plus.webapp.PlusDescriptorProcessor#visitResourceEnvRef(org.eclipse.jetty.webapp.WebAppContext, org.eclipse.jetty.webapp.Descriptor, org.eclipse.jetty.xml.XmlParser.Node)
         */
        public void visitResourceEnvRef(WebAppContext context, Descriptor descriptor, XmlParser.Node node) throws Exception
        {
            String name = node.getString("resource-env-ref-name",false,true);
            String resType = node.getString("resource-env-ref-type",false,true);
            TypedValue value = null;
            
            // Check for resource-env-ref-name value in WebApp specific settings first
            ICafAppConfig cafAppConfig = getCafAppConfig(context);
            if (cafAppConfig != null)
            {
           		ICafWebAppConfig cafWebAppConfig = cafAppConfig.getCafWebAppConfig();
	           	// Same precedence as for resource-ref: an app entry whenever the name is present,
	           	// then a global entry with a matching type.
	           	if ((cafWebAppConfig != null) && cafWebAppConfig.getResourceEnvRefMappings().containsKey(name))
	           		value = cafWebAppConfig.getResourceEnvRefMappings().get(name);
            }
           
            // If not found go for globally defined value
            if ((value == null) || StringTools.isEmpty(value.getValue()))
            {
                ICafAppConfig cafAppGlobalConfig = getCafAppGlobalConfig();
                if (cafAppGlobalConfig != null)
                {
	            	ICafWebAppConfig cafWebAppConfig = cafAppGlobalConfig.getCafWebAppConfig();
	            	if (cafWebAppConfig != null)
	            	{
	            		TypedValue typedValue = cafWebAppConfig.getResourceEnvRefMappings().get(name);
	            		if ((typedValue != null) && EqualsUtil.areEqual(resType, typedValue.getType()))
	            			value = typedValue;
	            	}
                }
            }

            // No DataSource special case applies here; the fallback target is simply the ref name.
            if ((value == null) || StringTools.isEmpty(value.getValue()))
            {
                // Otherwise use the ref-name as global env entry
                value = new TypedValue ();
                value.setType(resType);
            	value.setValue(name);
            }
            
            if (log.isDebugEnabled())
                log.debug("Linking resource-env-ref java:comp/env/" + name + " to global " + value.getValue());
            
            //check to see if the resource has been aliased
            Object o = null;
            Context ic = new InitialContext();
            try 
            {
            	o = ic.lookup(value.getValue());
            } 
            catch (NamingException e) 
            {
            	if (log.isWarnEnabled())
            		log.warn("Could not find Object in global namespace: " + value.getValue());
            }
           	if (o != null) 
           	{
           		if (log.isDebugEnabled())
           			log.debug("Found Object in global namespace: " + o.toString());
           		// As for resource-ref, an existing global object is reached through a LinkRef
           		// bound in java:comp/env.
           		Context env = (Context) ic.lookup("java:comp/env");
           		NamingUtil.bind(env,name,new LinkRef(""+value.getValue()));
           	}
           	else
           	{
           		// Otherwise the inherited bindResourceEnvRef binds the name using the type loaded
           		// by the webapp class loader.
           		Class<?> type = context.getClassLoader().loadClass(value.getType());
           		bindResourceEnvRef(context,name, type);
           	}
        }

        /* ------------------------------------------------------------------------------- */
        /* 
         * @see org.eclipse.jetty.plus.webapp.PlusDescriptorProcessor#visitMessageDestinationRef(org.eclipse.jetty.webapp.WebAppContext, org.eclipse.jetty.webapp.Descriptor, org.eclipse.jetty.xml.XmlParser.Node)
         */
        @Override
        public void visitMessageDestinationRef(WebAppContext context, Descriptor descriptor, XmlParser.Node node) throws Exception
        {
            // Message-destination-ref, post-construct and pre-destroy are delegated unchanged,
            // with no lookup in portal config.
            super.visitMessageDestinationRef(context, descriptor, node);
        }

        /* ------------------------------------------------------------------------------- */
        /* 
         * @see org.eclipse.jetty.plus.webapp.PlusDescriptorProcessor#visitPostConstruct(org.eclipse.jetty.webapp.WebAppContext, org.eclipse.jetty.webapp.Descriptor, org.eclipse.jetty.xml.XmlParser.Node)
         */
        @Override
        public void visitPostConstruct(WebAppContext context, Descriptor descriptor, XmlParser.Node node)
        {
            super.visitPostConstruct(context, descriptor, node);
        }

        /* ------------------------------------------------------------------------------- */
        /* 
         * @see org.eclipse.jetty.plus.webapp.PlusDescriptorProcessor#visitPreDestroy(org.eclipse.jetty.webapp.WebAppContext, org.eclipse.jetty.webapp.Descriptor, org.eclipse.jetty.xml.XmlParser.Node)
         */
        @Override
        public void visitPreDestroy(WebAppContext context, Descriptor descriptor, XmlParser.Node node)
        {
            super.visitPreDestroy(context, descriptor, node);
        }
	}
}
