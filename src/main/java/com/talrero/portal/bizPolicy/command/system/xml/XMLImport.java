package com.talrero.portal.bizPolicy.command.system.xml;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.access.IAccessPolicy;
import com.talrero.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.talrero.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.Command;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportElementVisitor;
import com.talrero.portal.bizPolicy.command.system.xml.record.IXMLImportRecord;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingContext;
import com.talrero.portal.bizPolicy.command.system.xml.record.RecordingTools;
import com.talrero.portal.framework.propertyeditor.impl.ListTools;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.mech.storage.IVersionableMechanics;
import com.talrero.portal.resources.BizPolicy;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.service.dir.IDirConstants;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.thing.impl.ThingInfoBase;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.URI;
import com.talrero.portal.system.impl.ThingComponentProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.DifferenceMap;
import com.talrero.rtl.util.xml.SimpleNodeList;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.jackrabbit.util.ISO9075;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

/**
 * 
 * XMLImport command handler class
 * 
 * Loads an xml document and creates or updates the things it describes,
 * importing child elements recursively under the thing of their parent element.
 *
 */
@Component(
	service = ICommand.class,
	property = {
		"name:String=xmlImport",
		"category:String=system",
		"securityRealm:String=securityrealm.command.restricted",
		"axsrft:Boolean=true"
	},
	immediate = true
)
public class XMLImport 
  extends Command implements IXMLImportRecord
{
	private Logger logger = LoggerFactory.getLogger(getClass());

	public static final String XML_IMPORT = "xmlImport";
	
	public static final String ACL_NAME = "aclName";
	public static final String ALIAS = "alias";
	public static final String VERSIONED = "isVersioned";
	public static final String USER_ALIAS = "userAlias";
	public static final String SECURITY_REALM = "securityRealm";
	public static final String FILE_IDS = "fileIDs";
	
	public static final String IMPORT_FILE_PATH = "importFile";
	public static final String IMPORT_LANGUAGE_PACK = "importLanguagePack";
	public static final String IMPORT_LOCALE = "importLocale";
	
	public static final String UID = "uid";
	public static final String PRINCIPAL_TYPE = "principalType";
	
	public static final String MODE = "mode_xmlImport";
	public static final String ISLANGUAGE = "xmlImportLP";
	
	public static final String DEFAULT_MODE = "default";
	public static final String UPDATE_MODE = "update";
	public static final String SYNC_MODE = "sync";
	
	public static final String COMPONENT_UPDATE_ONLY_MODE = "component-update-only";
	
	/**
	 * Context attribute holding the recording mode.
	 */
	protected static final String RECORDING_MODE = "mode_xmlImportRecord";
	protected static final String RECORDING_MODE_RECORD = "record";
	protected static final String RECORDING_MODE_ROLLBACK = "rollback";
	
	/**
	 * Context attribute holding the name of the folder to extract data to during Recording.
	 */
	protected static final String RECORDING_FOLDER = "mode_xmlImportRecordFolder";

	protected static final String RESOURCE_BUNDLE_CLASS = "resourceBundleClass";
	protected static final String RESOURCE_BUNDLE_KEY = "key";
	protected static final String VALUE = "value";
	protected static final String VALUE_LOCATION = "valuelocation";

	protected static final String RETURN_RESULT = "return_result";
	protected static final String ARG_LIST = "arg_list";
		
	protected static final String TEMP_ALIAS_PREFIX = "temp_alias_";


    /**
     * Null place holder object 
     * 
     *
     */
    protected static final Object NULL_RESULT = new Object()
    {
        @Override
        public String toString()
        {
            return "";
        }
    };
	
	@Activate
	@Override
	protected void activate( final Map<String, Object> config) throws InitializationException
	{
	    super.activate(config);
	}
	
	@Deactivate
	@Override
	protected void deactivate()
	{
	    super.deactivate();
	}

	/**
	 * Creates a bean from the context and properties passed in.
	 */
	@Override
	public ICommandBean createBean(IContext context,  final Map<String, ?> properties) throws BizException
	{
		XMLImportBean commandBean = (XMLImportBean) super.createBean(context, properties);
		
		if(commandBean.getConfigElement() == null)
		{
			// A config element that is already set takes precedence over the importFile path.
			String path = (String)properties.get(IMPORT_FILE_PATH);
			
			if(StringTools.isEmpty(path) == false)
			{
				Document doc = XMLUtil.loadDocument(path);
				
				if(null == doc)
				{
					// A file that cannot be loaded fails bean creation before anything is
					// imported.
					throw (new BizException(BizPolicy.class, "POP.002.0105", new Object[]{path}));
				}
	    	
				commandBean.setConfigElement( doc.getDocumentElement() );
				
				if(logger.isTraceEnabled() == true)
				{
					logger.trace("loaded xml doc from "+path);
				}
			}
		}
		
		String languagePack = (String)properties.get(IMPORT_LANGUAGE_PACK);
		// Only the text "true", in any case, turns on language pack import.
		if(languagePack != null && languagePack.equalsIgnoreCase("true"))
		{
			commandBean.setLanguagePack(true);
		}
		
		String localeString = (String)properties.get(IMPORT_LOCALE);
		if(localeString != null)
		{
			// The text is used as the language part of the locale. For example, "de_DE" is not
			// split into a language and a country.
			Locale locale = new Locale(localeString);
			commandBean.setLocale(locale);
		}
		
		if(commandBean.getLocale() == null)
		{
			// Without an importLocale, the portal system locale is used.
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			Locale locale = gp.getPortalSystemLocale();
			commandBean.setLocale(locale);
		}

		return commandBean;
	}

	@Override
	protected String getCommandBeanClassName()
	{
		return XMLImportBean.class.getName();
	}

	@Override
	public Class<?> getReturnType()
	{
		return List.class;
	}

	/**
	 * Executes the command in the context specified.
	 */
	@Override
	public Object handle(IContext context,  final ICommandBean commandBean) throws BizException
	{
		XMLImportBean xmlImportBean = (XMLImportBean)commandBean;
		
		IContextProvider contextProvider = PortalSystem.getComponentProvider(IContextProvider.class);
		
		IContext originalContext;
		
		try{
			originalContext = contextProvider.getCurrentContextForThread();
		}
		catch(PortalException e1)
		{
			throw(new BizException(e1, XML_IMPORT));
		}
		
		List<IURI> list;
		
		try{
			
			// The command context becomes the thread's current context for the import. The
			// previous context is restored in the finally block, even on failure.
			contextProvider.setCurrentContext(context);		
			
			//update the context with this because the components need to get at it
			setImportLanguagePack(context, xmlImportBean.isLanguagePack());
			
			list = xmlImport(context,xmlImportBean.getConfigElement(), xmlImportBean.getParent(), xmlImportBean.getLocale());
			
			IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
			if(!gp.getPortalSystemLocale().equals(xmlImportBean.getLocale()))
			{
			}
			
		}
		catch(PortalException e)
		{
			throw(new BizException(e, XML_IMPORT));
		}
			finally
		{
			try{
				contextProvider.setCurrentContext(originalContext);
			}
			catch(PortalException e1)
			{
				logger.warn(e1.getMessage(), e1);
			}		
		}
		
		return list;
	}

	/**
	 * Imports the xml read from the stream. Returns null when the file was
	 * installed before and has not changed since.
	 */
	@SuppressWarnings("unchecked")
	public List<IURI> xmlImport(IContext context, String fileName, InputStream is, IURI parent, Locale locale) throws BizException
	{
		String xmlText = null;
		String compName = null;
		
		try {
			xmlText = StringTools.toString(is);
			// The stream is closed here, before parsing, so the caller must not rely on it staying
			// open.
			is.close();
			
			// when bit 1 of installFlags is set, check whether this file needs to be installed
			Map<String, Object> componentProps = (Map<String, Object>) context.getAttribute("componentProperties", IContext.SCOPE_REQUEST);
			if(componentProps != null && fileName != null)
			{
				Integer installFlags = (Integer) componentProps.get("installFlags");
				// Bit 1 of installFlags turns on the check for changed files. For example,
				// installFlags 3 enables it and installFlags 2 does not.
				if(installFlags != null && (installFlags.intValue() & 1) > 0)
				{
					compName = (String) componentProps.get("name");
					boolean needToInstall = checkInstalledFile(context, compName, fileName, xmlText);
					// Returning null, rather than an empty list, tells the caller that the import
					// was skipped.
					if(!needToInstall)
						return null;
				}
			}
		}
		catch(Exception e)
		{
			throw(new BizException(e, XML_IMPORT));
		}
		
		try {
			// load the document from the text
			Element elem = XMLUtil.loadDocumentFromXML(xmlText).getDocumentElement();
			
			return xmlImport(context,elem, parent, locale);
		}
		finally {
			// store the MD5 of the installed file
			if(compName != null) try {
				updateInstalledFile(context,compName, fileName, xmlText);
			}
			catch(PortalException pe) {
				throw(new BizException(pe, XML_IMPORT));
			}
		}
	}
	
	
	/**
	 * Imports the element, or the children of the element if it is a CONFIG element.
	 * 
	 * @param context		the command context
	 * @param configElement the element of the config document to be imported
	 * @param parent		the parent to import under
	 * @param locale		the locale used for the duration of the import
	 * @return				returns a list of IURIs that were imported
	 * @throws BizException 
	 */
	public List<IURI> xmlImport(IContext context, Element configElement, IURI parent, Locale locale) throws BizException
	{
		List<IURI> uriList = new LinkedList<IURI>();
		NodeIterator nodeIterator = null;	
		
		// A root named CONFIG is only a wrapper, so its child nodes are imported. Any other root
		// is imported itself as a single node. ISO9075.decode turns escaped tag names back into
		// their plain names before they are compared.
		if("CONFIG".equals(ISO9075.decode(configElement.getTagName())))
		{
			nodeIterator = new XMLUtil.NodeListIterator(configElement.getChildNodes());
		}
		else
		{
			//explicitly create a nodeList so we can parse it using the common interface
			SimpleNodeList simpleNodeList = new SimpleNodeList();
			simpleNodeList.add(configElement);
			nodeIterator = new XMLUtil.NodeListIterator( simpleNodeList );
		}
		
		// Set locale for the duration of import.
		Locale previousLocale = context.getLocale();
		context.setLocale(locale);
		
		// Set mode for the duration of import.
		String currentMode = getMode(context);
		// Each top-level import starts in default mode. A sync or update mode has to be set by the
		// commands running during the import.
		setMode(context, DEFAULT_MODE);

		try
		{
			xmlImportList(context, nodeIterator, parent, uriList);
			// Delayed elements are imported only after the whole tree has been processed, so the
			// aliases they reference may exist by then.
			processDelayList(context, uriList);
		}
		catch(PortalException e)
		{
			throw(new BizException(e, getComponentName()));
		}
		finally {
			context.setLocale(previousLocale);
			if(StringTools.isEmpty(currentMode))
			    currentMode = DEFAULT_MODE;
			setMode(context, currentMode);
		}

		return uriList;
	}
	
	/**
	 * Process the nodes that were delayed
	 * @param context
	 * @param uriList
	 * @throws PortalException
	 */
	protected void processDelayList(IContext context, List<IURI> uriList) throws PortalException
	{
		// The isDelaying flag stops delayed elements from being delayed again, so processing the
		// list cannot loop forever.
		startProcessingDelayList(context);
		try
		{
			// The delay list lives in the context and is never cleared here. Elements that are
			// delayed during a later import in the same context join the same list.
			for(DelayImport delayImport : getDelayList(context))
			{
				String type = ISO9075.decode(delayImport.getConfigElem().getTagName().toLowerCase());

				// Each element is handled by the xmlImport command registered for its lowercase
				// tag name. Subclasses take over the import of their own element types this way.
				XMLImport actualCommand = (XMLImport) getManager().getCommand(context, XML_IMPORT, type);
				// During this pass importNode does not recurse into children, and it does not
				// apply aliases, access, events or sort ids. Only the properties are written.
				actualCommand.importNode(context, delayImport.getConfigElem(), delayImport.getParent(), uriList);
			}
		}
		finally
		{
			stopProcessingDelayList(context);			
		}
	}
	
	/**
	 * Imports each element of the iterator under the parent, adding the
	 * updated and created nodes to the uri list.
	 * @param context
	 * @param nodeIterator
	 * @param parent
	 * @param uriList
	 * @throws BizException 
	 */
	protected void xmlImportList(IContext context, NodeIterator nodeIterator, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException
	{
		for(Node configNode = nodeIterator.nextNode(); configNode != null; configNode = nodeIterator.nextNode())
		{
			// Text, comment and other non-element nodes between elements are skipped.
			if( configNode.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}
			
			if(logger.isDebugEnabled() == true)
			{
				logger.debug(XMLUtil.toString( configNode, 0, true ));
			}
			
			Element configElem = (Element)configNode;
			
			String type = ISO9075.decode(configElem.getTagName().toLowerCase());
			
			// The command is looked up by tag name for every element, so different element types
			// in one document go to different handlers.
			XMLImport actualCommand = (XMLImport) getManager().getCommand(context, XML_IMPORT, type);
			actualCommand.importNode(context, configElem, parent, uriList);
		}
	}
	
	/**
	 * Import the specified ojbect.
	 * @param context
	 * @param configElem
	 * @param parent
	 * @param uriList
	 * @throws BizException
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	protected IURI importNode(IContext context, Element configElem, IURI parent, List<IURI> uriList) throws BizException, PortalException, PortalAccessException
	{
		// Only things can hold children, so the parent must be a thing id.
		if(false == (parent instanceof IThingID) )
		{
			throw(new BizException(BizPolicy.class, "POP.002.0059", new Object[]{parent} ));
		}
		
		if(logger.isDebugEnabled() == true)
		{
			logger.debug("Importing node: "+XMLUtil.toString( configElem, 0, true ));
		}
		
		IThingID parentID = (IThingID)parent;
		
		String typeName = ISO9075.decode(configElem.getTagName().toLowerCase());

		int xtype = parentID.getMetaContext().getXTypeService().getXTypeID(typeName);
		
		// An xtype id of 0 means the tag name is not a known type.
		if(0 == xtype)
		{
			throw(new BizException(BizPolicy.class, "POP.002.0097", new Object[] { typeName, configElem.getAttribute("name") }));
		}
		
		checkAccess(context, parentID, xtype);
		
		Map<String, Object> properties = new HashMap<String, Object> (XMLUtil.getMapFromElementAttributes(configElem));
		
		// 'unless' controls the import and is not stored as a property
		properties.remove("unless");
		
		IThingIDList children = null;
		
		// check for properties that need to be resolved before we can be imported
		boolean allResolved = resolveProperties(context, properties);
		// An element that is still unresolved goes on importing with the unresolved properties
		// left out. It is then imported again from the delay list.
		if(allResolved == false)
		{
			if(isProcessingDelayList(context) == false)
			{
				//we will record the elem and try again
				delayImport(context, configElem, parent);
			}
		}
		
		String childName = (String)properties.get("idname");
		
		// The name used to find an existing child comes from the first non-empty of these: the
		// idname attribute, the idname property element, the name attribute, or the name property
		// element.
		if(StringTools.isEmpty(childName))
		{
			// fall back to an idname property element, then to the name attribute or name property element
			
			Node idPropertyNode = XMLUtil.selectSingleNode(configElem, "property[@name = 'idname']");
			if(idPropertyNode != null)
			{
				childName = resolvePropertyValueString((Element)idPropertyNode);
			}
			
			if(StringTools.isEmpty(childName))
			{
				childName = (String)properties.get("name");
				
				if(StringTools.isEmpty(childName))
				{
					Node namePropertyNode = XMLUtil.selectSingleNode(configElem, "property[@name = 'name']");
					if(namePropertyNode != null)
					{
						childName = resolvePropertyValueString((Element)namePropertyNode);
					}
				}
			}
		}		
		
		// A null or empty name means no existing child is found, so a new node is created.
		IURI child = nodeExists(parentID, childName);
		
		// Check for unless
		if (child != null && "exists".equals(configElem.getAttribute("unless")))
		{
			logger.info("XMLImport: Skipping update node because child named '" + childName+ "' was found in container '" + parentID.toString() + "' and unless='exists'.");
			if(isSyncMode(context))
			{
				uriList.add(child);
			}
			return child;
		}
		
		if(child instanceof IThingID)
		{
			// When a child with type id 9 has a different xtype from the one requested, it is
			// deleted and created again as the requested type. An import as "basic" keeps it as it
			// is.
			if((((IThingID) child).getTypeID() == 9) && !"basic".equalsIgnoreCase(typeName))
			{
				int childXTypeID = ((IThingID) child).getXTypeID();
				
				// check for if the child and desired type do not match
				if(childXTypeID != xtype)
				{
					
					logger.info("XMLImport: Deleting child named '" + childName + "' was found in container '" + parentID.toString());
						
					IContainerMechanics cm = (IContainerMechanics)getMechanics(parentID);
						
					cm.delete((IThingID) child);
						
					child = null;
				}
			}
		}
		
		Object contentUriObj = properties.get("contentURI");
		// A contentURI given as text in the XML is turned into a URI object before it is stored.
		if(contentUriObj instanceof String)
		{
			IURI contentURI = new URI((String)contentUriObj);
			properties.put("contentURI", contentURI);
		}
		
		DifferenceMap diffMap = null;
		boolean updated = true;
		
		if(child != null)
		{
			diffMap = updateNode(context, child, properties);
			
			// In sync mode remember the existing children, so that those not imported can be deleted
			if(isSyncMode(context) && !isProcessingDelayList(context))
			{
				IMechanics mech = getMechanics(child);
				if(mech instanceof IContainerMechanics && child instanceof IThingID)
				{
					IContainerMechanics cm = (IContainerMechanics) mech;
					children = cm.listChildren((IThingID) child);
				}
			}
		}
		else
		{
			// In update mode, missing nodes are not created, and their subtree is skipped.
			if(isUpdateMode(context))
			{
				logger.warn("XMLImport: Unable to update node because child named '" + childName+ "' was not found in container '" + parentID.toString() + "'");
				
				// Update mode specified and this is not new, so, just skip it
				return null;
			}
			
			child = createNode(context, parentID, xtype, properties);
			updated = false;
		}
		
		
		// During the delay pass the node's properties have already been written. Running these
		// steps again would repeat the events, aliases and children.
		if(isProcessingDelayList(context) == false)
		{
			// Add a tempAlias
			String tempAlias = (String)properties.get("tempAlias");
			if (tempAlias != null) {
			    // Later elements in the same import can refer to this node as _{temp_alias_...}_
			    // through the alias map in the context.
			    getTempAliases(context).put(tempAlias, child);
			}

			checkVersioned(context, child, configElem);
			checkAlias(context, child, configElem);
			addAccess(context, child, configElem);
			addSecurityRealm(context, child, configElem);
		
			// The cast assumes that updated or created nodes are thing ids.
			fireEvents(context, parentID, (IThingID)child, updated, diffMap);
			
			setSortId(context, parentID, (IThingID)child, configElem);
			
			importChildren(context, configElem, uriList, children, child);
		}
		
		return child;
	}

	/**
	 * Imports the child elements under the child. In sync mode the existing
	 * children that were not imported are deleted.
	 * @param context
	 * @param configElem
	 * @param uriList
	 * @param children
	 * @param child
	 * @throws BizException
	 * @throws PortalException
	 * @throws PortalAccessException
	 */
	protected void importChildren(IContext context, Element configElem, List<IURI> uriList, IThingIDList children, IURI child)
			throws BizException, PortalException, PortalAccessException
	{
		NodeIterator nodeIterator = new XMLUtil.NodeListIterator(configElem.getChildNodes());
		// recurse through the children
		List<IURI> childUriList = new ArrayList<IURI>();
		xmlImportList(context, nodeIterator, child, childUriList);
		
		// Sync mode deletes the existing children that this import did not return. Children that
		// were skipped by update mode are not in the list, so they are deleted too.
		if(isSyncMode(context) && children != null)
		{
		    for (int i = 0; i < children.size(); i++)
		    {
			IThingID childID = children.getThingID(i);
			
	    	if (! childUriList.contains(childID))
	    	{
	    	    logger.info("XMLImport(Sync Mode): Deleting thing '" + childID.toString());

	    	    IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
	
				IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(childID);
				
			    bp.delete(context, childID);
	    	}
		    	
		    }
		}
		
		// Children are added before their parent, so the list runs bottom-up within each subtree.
		uriList.addAll(childUriList);
		uriList.add(child);
	}
	
	/**
	 * Resolves aliases and replaces variables in the string properties.
	 * Properties whose aliases can not be resolved yet are removed.
	 * @param context
	 * @param properties
	 * @return false if some property could not be resolved
	 * @throws PortalException
	 */
	protected boolean resolveProperties(IContext context, Map<String, Object> properties) throws PortalException
	{
		// check for properties that need to be resolved before we can be imported
		Iterator<Map.Entry<String, Object> > it = properties.entrySet().iterator();
		boolean allResolved = true;
		while(it.hasNext() == true)
		{
			Map.Entry<String, Object > entry = it.next();
			
			if((entry.getValue() instanceof String) == false)
			{
				continue;
			}
			
			String value = (String)entry.getValue();
			
			if(needResolve(value) == true)
			{
				// A value that is entirely of the form [prefix:]_{...}_ is resolved as aliases.
				// Any other value only has its ${var} parts replaced. The two never combine in one
				// value.
				value = resolveProperty(context, value);
				
				if(value == null)
				{
					allResolved = false;
					// Properties that cannot be resolved yet are removed, so they are not written
					// on the first pass.
					it.remove();
				}
				else
				{
					entry.setValue(value);
				}
			}
			else
			{
				value = replaceVariables(context, value);
				entry.setValue(value);
			}
		}
		return allResolved;
	}

	// The alias pattern has to match the whole value, with an optional word prefix and colon. For
	// example, "uri:_{a,b}_" has the prefix "uri:" and the list "a,b".
	static Pattern s_aliasResolvePattern = Pattern.compile("(\\w+:)?_\\{(.*)\\}_");
	// Only simple names match, such as ${name}. Names with dots or dashes stay as they are.
	static Pattern s_variableReplacePattern = Pattern.compile("(\\$\\{\\w+\\})");
	
	protected String replaceVariables(IContext context, String value)
	{
		if(value == null)
		{
			return null;
		}

		Matcher matcher = s_variableReplacePattern.matcher(value);
	
		StringBuffer b = new StringBuffer(value.length());
		while(matcher.find() == true)
		{
			String variableName = matcher.group(1);

			Object variableValue = getContextVariable(context, variableName);
			if(variableValue instanceof String) {
				// Backslashes and dollar signs are escaped because appendReplacement treats them
				// as group references.
				variableValue = ((String) variableValue).replace("\\", "\\\\").replace("$", "\\$");
			}
			// An unset variable is replaced with an empty string.
			variableValue = variableValue == null ? "" : variableValue;

			matcher.appendReplacement(b, variableValue.toString());
		}

		matcher.appendTail(b);
		
		return b.toString();
	}
	
	protected boolean needResolve(String value)
	{
		if(value == null)
		{
			return false;
		}

		return s_aliasResolvePattern.matcher(value).matches();
	}
	
	/**
	 * Resolves the aliases in a value of the form [prefix:]_{list}_ and
	 * replaces each resolvable alias with its uri.
	 * @return the resolved value, but returns null if a temp alias can not be resolved
	 * @throws PortalException 
	 */
	protected String resolveProperty(IContext context, String value) throws PortalException
	{
		if(value == null)
		{
			return null;
		}

		Matcher matcher = s_aliasResolvePattern.matcher(value);
		
		if(matcher.matches())
		{
			String prefix = matcher.group(1);
			
			// Get the list values.
			value = matcher.group(2);
			List<String> listValues = ListTools.stringToList(value);
			
			// Do the resolution.
			List<String> resolvedValues = new ArrayList<String>(listValues.size());
			for(int i = 0 ; i < listValues.size(); i++)
			{
				String s = listValues.get(i);
				// A temp_alias is looked up in the context map first, even when it already
				// resolves as a system alias.
				boolean tempAlias = s.startsWith(TEMP_ALIAS_PREFIX);
				boolean validAlias = isValidAlias(context, s);
				
				// Valid system aliases stay as alias names and are not turned into uris.
				if(!tempAlias && validAlias)
				{
					// Just add it as is.
					resolvedValues.add(s);
				}
				else
				{
					// Try to resolve the alias.
					IURI resolved = resolveAlias(context, s);
					
					// Check if exists.
					if(resolved == null)
					{
						if(tempAlias)
						{
							// Only a temp_alias that is both unknown to the context and not valid
							// in the system makes the whole value unresolvable. The element is
							// then delayed.
							if(!validAlias)
							{
								// It is a temp_alias that is not valid and can 
								// not be resolved yet.
								return null;
							}
							
							resolvedValues.add(s);
						}
						else
						{
							// Just add it as is.
							resolvedValues.add(s);
						}
					}
					else
					{
						// Use the resolved on.
						resolvedValues.add(resolved.toString());
					}
				}
			}
			
			// Reconstruct the string to its original format.
			String result = ListTools.listToString(resolvedValues);
			// The prefix is put back in front of the resolved list.
			return prefix != null ? prefix + result : result;
		}
		else
		{
			return value;
		}
	}
	
	/**
	 * Confirm that this alias is valid, i.e. that it can be acquired as a uri.
	 * 
	 * @param context context to access in.
	 * @param value either a alias or temp_alias.
	 * @return true if valid alias; false otherwise.
	 */
	public boolean isValidAlias(IContext context, String value) throws PortalException
	{
		IURI resolved = PortalSystem.getPortalSystem().acquireURI(value);
		
		return resolved != null;
	}
	
	protected IURI resolveAlias(IContext context, String value) throws PortalException 
	{
		IURI resolved = getTempAliases(context).get(value);
		if (resolved instanceof IThingID) {
			return resolved;
		}
		
		return resolveURIByPath(value);
	}
	
	/**
	 * Resolves a uri by its path.
	 * @param value
	 * @return
	 * @throws PortalException
	 */
	public static IURI resolveURIByPath(String value) throws PortalException
	{
		return PortalSystem.getPortalSystem().resolveURIByPath(value);
	}

    @SuppressWarnings("unchecked")
    protected Map<String, IURI> getTempAliases(IContext context) {
	// The temp alias map lives in the context. It is shared by all nested commands and by later
	// imports in the same context.
	Map<String, IURI> result = (Map<String, IURI>) context.getAttribute("tempAliases", IContext.SCOPE_REQUEST);
	if (result == null) {
	    result = new HashMap<String, IURI>();
	    context.setAttribute("tempAliases", result, IContext.SCOPE_REQUEST);
	}
	return result;
    }

    /**
     * Confirm that the current user has access to add a child of the specified
     * xtype to the parent.
     * 
     * @param context
     *            command context.
     * @param parentID
     *            parent's thing id.
     * @param xtype
     *            xtype of the prospective child.
     * 
     * @throws PortalException
     * @throws PortalAccessException
     */
    protected void checkAccess(IContext context, IThingID parentID, int xtype) throws PortalException, PortalAccessException {
	// access check fast-fail
	ITraits traits = context.getTraits();
	// The check runs only when the command traits ask for access checks. Otherwise any child type
	// can be added.
	if(traits.hasAccess() == true)
	{
		IMechanics mechanics = getMechanics(parentID);
		if (!(mechanics instanceof IContainerMechanics)) {
		    throw(new BizException(BizPolicy.class, "POP.002.0060", new Object[] { parentID }));
		}
		IContainerMechanics containerMechanics = (IContainerMechanics) mechanics;
		containerMechanics.checkAddChild(parentID, context.getUserID(), xtype);
	}
    }

    /**
	 * Create a node in the parent
	 * @param context
	 * @param parentID
	 * @param xtype
	 * @param properties
	 * @return
	 * @throws PortalException
	 */
	protected IURI createNode(IContext context, IThingID parentID, int xtype, Map<String, ?> properties) throws PortalException
	{
		IMechanics mechanics = getMechanics(parentID);
		if(false == (mechanics instanceof IContainerMechanics) )
		{
			throw(new BizException(BizPolicy.class, "POP.002.0060", new Object[]{parentID} ));
		}
		
		IContainerMechanics containerMechanics = (IContainerMechanics)mechanics;
		
		IURI uri = containerMechanics.createChild(parentID, context.getUserID(), xtype, properties, context.getLocale());

		// The owner and the dates given in the XML override those set by the mechanics when the
		// node is created.
		updateDateOwnerInfo(context, uri, properties);
		
		return uri;
	}

	/**
	 * Update properties of a node.
	 * @param context
	 * @param child
	 * @param properties
	 * @throws PortalException
	 */
	protected DifferenceMap updateNode(IContext context, IURI child, Map<String, ?> properties) throws PortalException
	{
		IMechanics mechanics = getMechanics(child);
		if(false == (mechanics instanceof IBasicMechanics) )
		{
			throw(new BizException(BizPolicy.class, "POP.002.0096", new Object[]{} ));
		}
		
		IBasicMechanics basicMechanics = (IBasicMechanics)mechanics;
		
		// The difference map holds the properties that changed. fireEvents uses it to decide
		// whether an update event is fired.
		DifferenceMap diffMap = basicMechanics.updateProperties((IThingID)child, context.getUserID(), properties, context.getLocale());
		
		updateDateOwnerInfo(context, child, properties);
		
		return diffMap;
	}

	/**
	 * Update the specified node's date/owner info. Relies on
	 * the basic mechanics implementation to do the update.
	 * @param context
	 * @param node
	 * @param properties
	 * @throws PortalException
	 */
	protected void updateDateOwnerInfo(IContext context, IURI node, Map<String, ?> properties) throws PortalException
	{
		String ownerID = (String)properties.get("ownerID");
		String lastModifiedDateStr = (String)properties.get("lastModifiedDate");
		String creationDateStr = (String)properties.get("creationDate");
		
		if((node instanceof IThingID) == false)
		{
			return;
		}
		
		// cast to thing id
		IThingID thingID = (IThingID)node;
		
		IMechanics mechanics = getMechanics(thingID);
		
		if ((mechanics instanceof IBasicMechanics) == false)
		{
			return;
		}
		
		IBasicMechanics basicMechanics = (IBasicMechanics)mechanics;
		
		if(StringTools.isEmpty(ownerID) == false)
		{
			// An owner uid that cannot be found is ignored, and the current owner stays.
			IDirPrincipal dirPrincipal = lookupPrincipalByUID(context, ownerID);
			
			if(dirPrincipal != null)
			{
				basicMechanics.setOwner(thingID, dirPrincipal.getDirectoryPrincipalID());
			}
		}
		
		// When neither date is given, the extended info is not loaded or saved.
		if ((StringTools.isEmpty(creationDateStr) == true) && (StringTools.isEmpty(lastModifiedDateStr) == true))
		{
			return;
		}
		
		// the dates are saved through ThingInfoBase
		IThing thing = thingID.getThing();
		
		if((thing instanceof ThingInfoBase) == false)
		{
			return;
		}
		
		ThingInfoBase thingInfoBase = (ThingInfoBase)thing;
		
		Time creationDate = null;
		Time lastModifiedDate = null;
		try {
			if(StringTools.isEmpty(creationDateStr) == true)
			{
				creationDate = thing.getCreationDate();
			}
			else if(creationDateStr.indexOf(":") > 0)
			{
				creationDate = Time.valueOf(creationDateStr);
			}
			else
			{
				creationDate = new Time(Long.parseLong(creationDateStr)); 
			}
		}
		catch(NumberFormatException nfe)
		{
			// A date that cannot be parsed keeps the thing's existing date. Time.valueOf throws
			// IllegalArgumentException, which is not caught here.
			creationDate = thing.getCreationDate();
		}
		
		try {
			if(StringTools.isEmpty(lastModifiedDateStr) == true)
			{
				lastModifiedDate = thing.getLastModifiedDate();
			}
			else if(lastModifiedDateStr.indexOf(":") > 0)
			{
				lastModifiedDate = Time.valueOf(lastModifiedDateStr);
			}
			else
			{
				lastModifiedDate = new Time(Long.parseLong(lastModifiedDateStr)); 
			}
		}
		catch(NumberFormatException nfe)
		{
			lastModifiedDate = thing.getLastModifiedDate();
		}
		
		// The extended info is loaded first, so saving it writes back the other extended fields
		// along with the new dates.
		thingInfoBase.loadExtendedInfo();
		
		thing.putDates(creationDate, lastModifiedDate);

		thingInfoBase.saveExtendedInfo();
	}
	
	/**
	 * Check if the named node exists in the parent container
	 * @param parentID
	 * @param name
	 * @return uri if it exists, null if not
	 * @throws PortalException
	 */
	protected IURI nodeExists(IThingID parentID, String name) throws PortalException
	{
		IMechanics mechanics = getMechanics(parentID);
		if(false == (mechanics instanceof IContainerMechanics) )
		{
			throw(new BizException(BizPolicy.class, "POP.002.0060", new Object[]{parentID} ));
		}
		
		IContainerMechanics containerMechanics = (IContainerMechanics)mechanics;
		
		// Only the primary child with this name is matched.
		IThingID childID = containerMechanics.getPrimaryChild(parentID, name);
		
		return childID;
	}
	
	/**
	 * check to see if the 'newChild' object should be versioned. If it
	 * should add it.
	 * 
	 * @param newChild
	 * @param configElement
 	 * @throws PortalException 
	 */
	protected void checkVersioned(IContext context, IURI newChild, Element configElement) throws PortalException
	{
		boolean isVersioned = StringTools.toBoolean(configElement.getAttribute(VERSIONED));
		
		if (isVersioned)
		{
			IMechanics m = getMechanics(newChild);
			
			if (m instanceof IVersionableMechanics)
			{
				IVersionableMechanics vm = (IVersionableMechanics)m;
				// Versioning is added only once, and only for things that support it. A false or
				// missing isVersioned attribute does nothing.
				if (vm.isVersioned((IThingID)newChild) == false)
				{
					if(vm.isVersionable((IThingID)newChild) == true)
					{
						vm.addToVersioning((IThingID)newChild, context.getUserID());
					}
				}
			}
		}
	}
	
	/**
	 * check to see if the 'newChild' object should have an alias
	 * that points to it.
	 * @param context
	 * @param newChild
	 * @param configElem
	 * @throws PortalException
	 */
	protected void checkAlias(IContext context, IURI newChild, Element configElem) throws PortalException
	{
		if (newChild == null)
		{
			return;
		}
		
		ITraits traits = context.getTraits();
		if(traits.hasAlias() == true)
		{
			// The alias attribute takes precedence over userAlias. Only aliases from the alias
			// attribute are created as system aliases.
			boolean systemAlias = true;
			String aliasList = configElem.getAttribute(ALIAS);
			if (StringTools.isEmpty(aliasList))
			{
				aliasList = configElem.getAttribute(USER_ALIAS);
				if (StringTools.isEmpty(aliasList))
				{
					return;
				}
				systemAlias = false;
			}
			
			IAliasMechanics aliasMechanics = (IAliasMechanics)getMechanics("alias");
			
			List<String> list = StringTools.getListFromCsv(aliasList);
			
			Iterator<String> it = list.iterator();
			
			while(it.hasNext())
			{
			    String aliasName = it.next();
			    // The temp_alias_ prefix is reserved for the import's own context map, so such
			    // names are skipped and never created.
			    if (aliasName.startsWith(TEMP_ALIAS_PREFIX)) {
				logger.warn ("XMLImport: Unable to create " + ((systemAlias) ? "alias" : "userAlias") + " named '" + aliasName + "' since it starts with the reserved tempAlias prefix on '" + newChild.toString() + "'");
				continue;
			    }
				
				aliasMechanics.createAlias(aliasName, newChild, systemAlias);
				
				// verify that the alias was added, and added correctly
				IURI testURI = PortalSystem.getPortalSystem().acquireURI(aliasName);
				
				if(testURI == null)
				{
					throw(new NullPointerException());
				}
				
				if(testURI.equals(newChild) == false)
				{
					String targetName = (testURI instanceof IThingID) ? ((IThingID)testURI).getThing().getName() : testURI.toString();
					
					// the alias points to a different thing
					throw(new PortalException(BizPolicy.class, "POP.002.0103", new Object[]{aliasName, targetName} ));
				}		
			}	
		}
	}
	
	/**
	 * Processes the authLevel, and aclName attributes to add correct acls (actually aces) for a single Node
	 * @param context
	 * @param newChild
	 * @param configElem
	 * @throws PortalException
	 */
	protected void addAccess(IContext context, IURI newChild, Element configElem) throws PortalException
	{
		if( (newChild instanceof IThingID) == false)
		{
			return;
		}
		
		// Check for an authLevel 
		String authType = configElem.getAttribute("authLevel");
		// An authLevel that is not in the auth type map leaves the thing's auth type as it is.
		Integer type = ThingComponentProvider.s_authTypeMap.get(authType);
		if (type != null)
		{
			IThing thing = ((IThingID)newChild).getThing();
			thing.setThingInfo(thing.getOwnerID(), thing.getStyleID(), type);
		}
		
		// Check for an acl name as well
		String aclName = configElem.getAttribute(ACL_NAME);
		
		if(StringTools.isEmpty(aclName) == true) 
		{
			return;
		}
		
		IAliasMechanics aliasMechanics = (IAliasMechanics)getMechanics("alias");
		
		IAliasValue aliasValue = aliasMechanics.lookupAlias(aclName);
		
		if(aliasValue == null)
		{
			throw(new PortalException(BizPolicy.class, "POP.002.0061", new Object[]{aclName}));
		}
		
		// the alias value holds the rights to grant
		int grantRights = Integer.parseInt(aliasValue.getValue());
		
		IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		
		IAccessPolicy accessPolicy = (IAccessPolicy)bizPolicyManager.getComponent("access");
		
		IMetaManager metaManager = PortalSystem.getComponentProvider(IMetaManager.class);
		IMetaContext metaContext = metaManager.getDefaultContext();
		
		IThingID everyoneGroupID = metaContext.getUserService().getEveryoneGroupID();
		List<IURI> principalIds = new ArrayList<IURI>();
		principalIds.add(everyoneGroupID);
		// The rights are granted to the everyone group only.
		accessPolicy.setAces(context, (IThingID)newChild, principalIds, false, grantRights, 0, 0, 0, 0);
	}
	
	/**
	 * Sets the security realm on the specified child.
	 * 
	 * @param context
	 *            command context.
	 * @param newChild
	 *            child item.
	 * @param configElem
	 *            current configuration element.
	 * @throws PortalException
	 */
	protected void addSecurityRealm(IContext context, IURI newChild, Element configElem) throws PortalException
	{
		if((newChild instanceof IThingID) == false)
		{
			return;
		}
		
		String securityRealm = configElem.getAttribute(SECURITY_REALM);
		if(StringTools.isEmpty(securityRealm) == true)
		{
			return;
		}
		
		IThingID componentID = (IThingID)newChild;
		IBasicMechanics mech = (IBasicMechanics)getMechanics(componentID);

		// The realm may be given as an alias expression such as _{...}_.
		securityRealm = resolveProperty(context, securityRealm);
		
		IURI securityRealmUri = PortalSystem.getPortalSystem().acquireURI(securityRealm);
	
		// Check if it is an IThingID.
		if(securityRealmUri instanceof IThingID)
		{
			IThingID securityRealmID = (IThingID)securityRealmUri;
			
			int securityRealmXTypeID = securityRealmID.getMetaContext().getXTypeService().getXType("wm_securityrealm").getID();
			
			// A realm thing is used directly. Any other thing passes on the realm it belongs to,
			// if it has one.
			if(securityRealmID.getXTypeID() == securityRealmXTypeID)
			{
				// Set the security realm of the child.
				mech.setSecurityRealm(componentID, securityRealmID, false);
			}
			else
			{
				securityRealmID = mech.getSecurityRealm(securityRealmID);
				if (securityRealmID != null) {
				    // Set the security realm of the child, if it is known.
				    mech.setSecurityRealm(componentID, securityRealmID, false);
				}
			}
		}
		else
		{
			// A realm that cannot be found is only logged, and the import goes on.
			logger.info("Security realm " + securityRealm + " not found, skipping");
		}
	}
	
	
	// The uid attribute is required. A principalType attribute, when given, must be an integer.
	protected IDirPrincipal lookupPrincipalByUID(IContext context, Element configElem) throws PortalException
	{
		String uid = configElem.getAttribute(UID);
		
		if(StringTools.isEmpty(uid) == true)
		{
			throw(new PortalException(BizPolicy.class, "POP.002.0086"));
		}
		
		try
		{
			// Try with the principal type.
			String principalType = configElem.getAttribute(PRINCIPAL_TYPE);
			if(StringTools.notEmpty(principalType))
			{
				// A principalType of 0 or less falls back to trying all principal types.
				return lookupPrincipalByUID(context, uid, Integer.parseInt(principalType));
			}
		}
		catch(NumberFormatException nfe)
		{
			throw(new PortalException(BizPolicy.class, "POP.002.0087", new Object[]{uid}));
		}
		
		IDirPrincipal dirPrincipal = lookupPrincipalByUID(context, uid);
		
		if(dirPrincipal == null)
		{
			throw(new PortalException(BizPolicy.class, "POP.002.0087", new Object[]{uid}));
		}
		
		return dirPrincipal;
	}
	
	protected IDirPrincipal lookupPrincipalByUID(IContext context, String uid) throws PortalException
	{
		return lookupPrincipalByUID(context, uid, -1);
	}
	
	protected IDirPrincipal lookupPrincipalByUID(IContext context, String uid, int principalType) throws PortalException
	{
		IBizPolicyManager bizPolicyManager = PortalSystem.getComponentProvider(IBizPolicyManager.class);
		
		IDirSystemBizPolicy dirSystemBizPolicy = (IDirSystemBizPolicy)bizPolicyManager.getBizPolicy("directorysystem"); 
		
		// Lookup with the specified type.
		if(principalType > 0)
		{
			return dirSystemBizPolicy.lookupPrincipalByID(context, uid, principalType);
		}
		
		// otherwise try the principal types 0, 1 and 2 in turn
		IDirPrincipal dirPrincipal = dirSystemBizPolicy.lookupPrincipalByID(context, uid, IDirConstants.USER_TYPE); 
		if(dirPrincipal == null)
		{
			dirPrincipal = dirSystemBizPolicy.lookupPrincipalByID(context, uid, IDirConstants.GROUP_TYPE);
		}
		
		if(dirPrincipal == null)
		{
			dirPrincipal = dirSystemBizPolicy.lookupPrincipalByID(context, uid, IDirConstants.ROLE_TYPE);
		}		
		
		return dirPrincipal;
	}
	
	
	protected void fireEvents(IContext context, IThingID parentID, IThingID newChildID, boolean isUpdate, DifferenceMap diffMap) throws PortalException
	{
		ITraits traits = context.getTraits();
		if(traits.hasEvents() == false)
		{
			return;
		}
		
		if(isUpdate)
		{
			// no point doing anything if the difference map is empty (no properties were updated)
			if(diffMap == null || diffMap.isEmpty() == false)
			{
				IMechanics mechanics = getMechanics(newChildID);
				if (mechanics instanceof IBasicMechanics) {
					IBasicMechanics basicMechanics = (IBasicMechanics)mechanics;
					// Both events use the same flag value, 512.
					basicMechanics.fireUpdatePropertiesEvent(newChildID, context.getUserID(), 512, diffMap != null ? diffMap : new DifferenceMap());
				}
			}
		}
		else
		{
			IMechanics mechanics = getMechanics(parentID);
			
			if(false == (mechanics instanceof IContainerMechanics) )
			{
				throw(new BizException(BizPolicy.class, "POP.002.0060", new Object[]{parentID} ));
			}

			IContainerMechanics containerMechanics = (IContainerMechanics)mechanics;
			containerMechanics.fireAddChildEvent(parentID, context.getUserID(), 512, newChildID);
		}
	}
	
	/**
	 * Determines the sort ID and sets it on the thing
	 * @param context
	 * @param parentID
	 * @param newChildID
	 * @param configElem
	 * @throws PortalException
	 */
	protected void setSortId(IContext context, IThingID parentID, IThingID newChildID, Element configElem) throws PortalException
	{
		// get sort id
		int sortID = newChildID.getThing().getSortID();
		// A sort id that is already set is kept. Only a sort id of 0 is replaced.
		if(sortID == 0)
		{
			IMechanics mechanics = getMechanics(parentID);
			
			if(false == (mechanics instanceof IContainerMechanics) )
			{
				throw(new BizException(BizPolicy.class, "POP.002.0060", new Object[]{parentID} ));
			}

			try
			{
				//try to get the sort id of the imported element
				int importedSortID = Integer.parseInt(configElem.getAttribute("sortID"));
				// A sortID attribute that is missing or not a number leaves the sort id at 0 here.
				if(importedSortID != 0)
				{
					sortID = importedSortID;
				}
			}
			catch(NumberFormatException e)
			{
				// ignore
			}
			
			if(sortID == 0 && !isSystemDirectoryService(newChildID))
			{
                IContainerMechanics containerMechanics = (IContainerMechanics)mechanics;
                // The node goes after the current children. For example, with 4 children, which
                // already include the new node, the sort id becomes 5.
                sortID = containerMechanics.listChildren(parentID).size() + 1;
			}

		    // Now set sort id.
		    newChildID.getThing().setSortID(sortID);
		}
	}
    
    /**
     * Returns true if the specified thingID is system.directory.service,
     * whose sort id is not reset to the size of its parent on import.
     * 
     * @param thingID
     *            thing id to check.
     * @return true if it is system.directory.service; false otherwise.
     */
    private boolean isSystemDirectoryService(IThingID thingID) {
	boolean result = false;
	try {
	    IThingID systemId = (IThingID) PortalSystem.getPortalSystem().acquireURI("system.directory.service");
	    // The nodes are compared by database id, so two different id objects for the same thing
	    // still match.
	    result = (systemId != null) && (systemId.getDbID() == thingID.getDbID());
	} catch (PortalException pe) {
	    logger.debug("Couldn't get system.directory.service URI");
	}
	
	return result;
    }

	
	// Holds an element whose import was delayed, together with the parent it belongs under.
	protected static class DelayImport
	{
		Element m_configElem;
		IURI m_parent;
		
		public DelayImport(Element configElem, IURI parent)
		{
			m_configElem = configElem;
			m_parent = parent;
		}
		public Element getConfigElem()
		{
			return m_configElem;
		}
		public void setConfigElem(Element configElem)
		{
			m_configElem = configElem;
		}
		public IURI getParent()
		{
			return m_parent;
		}
		public void setParent(IURI parent)
		{
			m_parent = parent;
		}
	}
	
	/**
	 * Delays the import of an element whose properties could not all be
	 * resolved yet. The delayed elements are imported again after the rest
	 * of the import, when the things they reference may exist.
	 * @param context
	 * @param configElem
	 * @param parent
	 */
	protected void delayImport(IContext context, Element configElem, IURI parent)
	{
		// Elements are never delayed again while the delay list is being processed.
		if(isProcessingDelayList(context) == false)
		{
			List<DelayImport> delayList = getDelayList(context);
			
			delayList.add(new DelayImport(configElem, parent));
		}
	}
	
	protected boolean isContextVariable(String name)
	{
		return name.startsWith("${") && name.endsWith("}");
	}
	
	protected void removeContextVariable(IContext context, String name)
	{
		context.setAttribute("var_"+name, null, IContext.SCOPE_REQUEST);
	}
	
	protected Object getContextVariable(IContext context, String name)
	{
		// Accepts both "${name}" and "name". Variables are stored under "var_" plus the bare name.
		if (name.startsWith("${") && name.endsWith("}")) {
			name = name.substring(2, name.length()-1);
		}
		
		return context.getAttribute("var_"+name, IContext.SCOPE_REQUEST);
	}

	protected void setContextVariable(IContext context, String name, Object value)
	{
		context.setAttribute("var_"+name, value, IContext.SCOPE_REQUEST);
	}
	
	protected boolean isProcessingDelayList(IContext context)
	{
		// Any value, not only "true", marks that the delay list is being processed.
		return context.getAttribute("isDelaying", IContext.SCOPE_REQUEST) != null;
	}
	
	protected void startProcessingDelayList(IContext context)
	{
		context.setAttribute("isDelaying", "true", IContext.SCOPE_REQUEST);
	}
	
	protected void stopProcessingDelayList(IContext context)
	{
		context.removeAttribute("isDelaying", IContext.SCOPE_REQUEST);
	}
	
	protected String getMode(IContext context)
	{
		return (String)context.getAttribute(MODE, IContext.SCOPE_REQUEST);
	}
	
	/**
	 * Returns if the current mode is the default mode.
	 * 
	 * @param context
	 * 		Context to get the mode information from.
	 * @return
	 * 		Returns true if default mode;
	 */
	public boolean isDefaultMode(IContext context)
	{
		return DEFAULT_MODE.equalsIgnoreCase(getMode(context));
	}
	
	public boolean isSyncMode(IContext context)
	{
		return SYNC_MODE.equalsIgnoreCase(getMode(context));
	}
	
    public boolean isUpdateMode(IContext context) {
	return UPDATE_MODE.equalsIgnoreCase(getMode(context));
    }

	protected void setMode(IContext context, String mode)
	{
		context.setAttribute(MODE, mode, IContext.SCOPE_REQUEST);
	}
	
    public boolean isImportLanguagePack(IContext context) {
	// Only a Boolean TRUE counts. The string "true" does not.
	return Boolean.TRUE.equals(context.getAttribute(ISLANGUAGE, IContext.SCOPE_REQUEST));
    }
	
    public void setImportLanguagePack(IContext context, boolean languagePack) {
	context.setAttribute(ISLANGUAGE, languagePack, IContext.SCOPE_REQUEST);
    }
	
	/**
     * Returns true if we are recording.
     * 
     * @return true when recording; false otherwise.
     */
    public static boolean isRecordingMode(IContext context) {
	String recordingMode = getRecordingMode(context);
	return StringTools.equals(RECORDING_MODE_RECORD, recordingMode, true);
    }
    
    /**
     * Returns true if we are rolling back.
     * 
     * @return true when rollback; false otherwise.
     */
    public static boolean isRollbackMode(IContext context) {
	String recordingMode = getRecordingMode(context);
	return StringTools.equals(RECORDING_MODE_ROLLBACK, recordingMode, true);
    }
    
	/**
	 * Returns the recording mode for the context.
	 * @param context
	 * @return
	 */
	protected static String getRecordingMode(IContext context)
	{
		return (String)context.getAttribute(RECORDING_MODE, IContext.SCOPE_REQUEST);
	}
	
	/**
	 * Sets the recording for the context.
	 * @param context
	 * @param mode
	 */
	protected void setRecordingMode(IContext context, String mode)
	{
		context.setAttribute(RECORDING_MODE, mode, IContext.SCOPE_REQUEST);
	}
	
	/**
	 * Returns the recording folder for the context.
	 * @param context
	 * @return
	 */
    public static String getRecordingFolder(IContext context) {
	return (String) context.getAttribute(RECORDING_FOLDER, IContext.SCOPE_REQUEST);
    }

	/**
	 * Sets the recording folder for the context.
	 * @param context
	 * @param folderName
	 */
	protected void setRecordingFolder(IContext context, String folderName)
	{
		context.setAttribute(RECORDING_FOLDER, folderName, IContext.SCOPE_REQUEST);
	}
	
	@SuppressWarnings("unchecked")
	protected List<DelayImport> getDelayList(IContext context)
	{
		List<DelayImport> delayList = (List)context.getAttribute("delayList", IContext.SCOPE_REQUEST);
		
		if(delayList == null)
		{
			delayList = new ArrayList<DelayImport> ();
			context.setAttribute("delayList", delayList, IContext.SCOPE_REQUEST);
		}
		return delayList;
	}
	
	/**
	 * Returns the property value as a string; the first entry for an array value.
	 * @param configElem
	 * @return
	 * @throws PortalException 
	 */
	protected String resolvePropertyValueString(Element configElem) throws PortalException
	{
		String retValue = null;
		Object obj = resolvePropertyValue(configElem);
		if(obj != null)
		{
			if(obj instanceof String)
			{
				retValue = (String)obj;
			}
			else if(obj instanceof String[])
			{
				String[] arr = (String[])obj;
				// An empty array gives null.
				if(arr.length > 0)
				{
					retValue = arr[0];
				}
			}
			else
			{
				retValue = obj.toString();
			}
		}
		return retValue;
	}
	
	/**
	 *
	 * Retrieve the raw property value.
	 * 1. Resolve property value file if specified.
	 * 2. Resolve local resource if specified.
	 * 3. else get the string value, or the value child elements or text.
	 * 
	 * @param configElem
	 * @return
	 * @throws PortalException 
	 */
	protected Object resolvePropertyValue(Element configElem) throws PortalException
	{
		Object propertyValue = configElem.getAttribute(VALUE); 
		
		String rbClass = configElem.getAttribute(RESOURCE_BUNDLE_CLASS);
		String key = configElem.getAttribute(RESOURCE_BUNDLE_KEY);
		String location = configElem.getAttribute(VALUE_LOCATION);
		
		// The value sources are tried in a fixed order: a file location first, then a resource
		// bundle class and key, then the value attribute, then the value child elements or the
		// text.
		if(StringTools.isEmpty(location) == false)
		{
			try
			{
				// Read it from the file. We call it propertyValue since it can
				// be any raw property type.
				propertyValue = FileUtil.toString(location);
				if (logger.isDebugEnabled()) {
				    logger.debug("Resolved property: " + StringTools.truncate((String) propertyValue, 200) + " from file: " + FileUtil.getRealLocation(location));
				}
			}
			catch(IOException e)
			{
				throw(new PortalException(e));
			}
		}
		else if (StringTools.isEmpty(rbClass) == false && StringTools.isEmpty(key) == false)
		{
			try
			{
				propertyValue = PortalSystem.localizeMessage(ObjectUtil.getClass(rbClass), key, null, false);
			}
			catch(ClassNotFoundException e)
			{
				throw(new PortalException(e));
			}
		}
		else if ((propertyValue == null || (propertyValue instanceof String) && StringTools.isEmpty((String) propertyValue)) && configElem.hasChildNodes() == true)
		{
			// Check if next level is an array.
			NodeList childNodeList = configElem.getElementsByTagName(VALUE);
			
			if(childNodeList.getLength() > 0)
			{
				String[] nodeTexts = new String[childNodeList.getLength()];

				for (int ix = 0; ix < childNodeList.getLength(); ix++)
				{
					Node currentNode = childNodeList.item(ix);
					nodeTexts[ix] = XMLUtil.getNodeText(currentNode);
				}
				
				propertyValue = nodeTexts;
			}
			else
			{
			    // Extract data directly (but only for String objects)
			    String propertyText = XMLUtil.getAllText(configElem).trim();
			    propertyValue = StringTools.removeCR(propertyText);
		    
			}
		}
		
		return propertyValue;
	}
	
	/**
	 * Verify if we need to install this file
	 * @param context
	 * @param fileName
	 * @param fileContent
	 * @return
	 * @throws PortalException
	 */
	protected boolean checkInstalledFile(IContext context, String componentName, String fileName, String fileContent) throws PortalException
	{
		boolean result;
		IThingID fileID;
		
		// a file imported from within another installed file is recorded under the parent file
		IThingID parentFileID = peekFileID(context);
		if(parentFileID != null)
		{
			fileID = getFileID(context, parentFileID, fileName);
			result = true;
		}
		else
		{
			// Without the installed components data folder, nothing can be tracked, so every file
			// is installed.
			IThingID installedComponentDataID = (IThingID)PortalSystem.getPortalSystem().acquireURI("folder.installed.components.data");
			if(installedComponentDataID == null)
			{
				// no installed components data folder, so no checking can be done
				return true;
			} 
			
			// look for application folder
			IThingID applicationDataFolderID = getAppDataFolder(context, componentName);
			if(applicationDataFolderID == null)
			{
				return true;
			}
			
			fileID = getFileID(context, applicationDataFolderID, fileName);
			// Only a top-level file is checked against its stored hash.
			result = verifyMD5(fileID, fileContent);
		}
		
		logger.debug("Checking installed file: " + fileName + " -> " + result);
		
		// The file id is pushed only when the file will be installed. updateInstalledFile pops it
		// again in the finally block of the stream import, so each push must be matched by exactly
		// one pop.
		if(result) pushFileID(context, fileID);
		
		return result;
	}
	
	/**
	 * Update the md5 for an installed file check
	 * @param context
	 * @param componentName
	 * @param fileName
	 * @param fileContent
	 * @throws PortalException
	 */
	protected void updateInstalledFile(IContext context, String componentName, String fileName, String fileContent) throws PortalException
	{
		// Pops the id pushed by checkInstalledFile. When nothing was pushed, for example because
		// the folder data is missing, no hash is stored.
		IThingID fileID = popFileID(context);
		if(fileID != null)
		{
			logger.debug("Updating MD5 for file: " + fileName);
			
			String md5 = MD5(fileContent);
			
			IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);
			IBasicPolicy bp = (IBasicPolicy) bpm.getBizPolicy(fileID);
			bp.updateProperties(context, fileID, Collections.singletonMap("description", (Object) md5));
		}
	}

	@SuppressWarnings("unchecked")
	private IThingID peekFileID(IContext context) throws PortalException
	{
		List<IThingID> fileIDs = (List<IThingID>)context.getAttribute(FILE_IDS, IContext.SCOPE_REQUEST);
		// Returns the most recently pushed file id, or null when no installed file is being
		// imported.
		return fileIDs != null && fileIDs.size() > 0 ? fileIDs.get(fileIDs.size()-1) : null;
	}
	
	@SuppressWarnings("unchecked")
	private void pushFileID(IContext context, IThingID fileID) throws PortalException
	{
		List<IThingID> fileIDs = (List<IThingID>)context.getAttribute(FILE_IDS, IContext.SCOPE_REQUEST);
		if(fileIDs == null) 
		{
			fileIDs = new ArrayList<IThingID>();
			context.setAttribute(FILE_IDS, fileIDs, IContext.SCOPE_REQUEST);
		}
		fileIDs.add(fileID);
	}
	
	@SuppressWarnings("unchecked")
	private IThingID popFileID(IContext context) throws PortalException
	{
		List<IThingID> fileIDs = (List<IThingID>)context.getAttribute(FILE_IDS, IContext.SCOPE_REQUEST);
		IThingID fileID = null;
		if(fileIDs != null && fileIDs.size() > 0) 
		{
			fileID = fileIDs.remove(fileIDs.size()-1);
			// The attribute is removed once the stack is empty, so the next top-level file starts
			// without a parent file id.
			if(fileIDs.size() == 0) context.removeAttribute(FILE_IDS, IContext.SCOPE_REQUEST);
		}
		return fileID;
	}
	
	/**
	 * Verify whether a folder or file md5 matches what we have already imported.
	 * For a file, this will compare the md5 for the data of an exported file
	 * For a folder, this will recurse, checking each data file in the folder.
	 * @param fileID The id of the folder or file to check
	 * @param fileContent The data of the exported parent folder we're checking (the exported file if fileID is a file)
	 * @return true if the file or one of its existing child files changed
	 * @throws PortalException
	 */
	private boolean verifyMD5(IThingID fileID, String fileContent) throws PortalException
	{
		// A changed hash of this file alone is enough to report a change. The child files are
		// compared only when this file's stored hash still matches.
		String md5 = MD5(fileContent);
		// The hash of the last installed content is kept in the description property of the file's
		// folder, as written by updateInstalledFile.
		String checkMd5 = fileID.getThing().getDescription();
		if(!md5.equals(checkMd5))
		{
			return true;
		}
		
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(fileID);
		IThingIDList children = cm.listChildren(fileID);
		for(int i = 0; i < children.size(); i++)
		{
			IThingID childID = children.getThingID(i);
			String fileName = childID.getThing().getName();
			String childContent = "";
			try
			{
				File file = new File(FileUtil.getRealLocation(fileName));
				// Children whose file no longer exists on disk are skipped, so a removed file
				// never counts as a change.
				if (!file.exists()) continue;
				InputStream inputStream = FileUtil.getInputStream(fileName);
				childContent = StringTools.toString(inputStream);
				inputStream.close();
				
				// Recurses into the child's own folder, so a change anywhere below makes the whole
				// file count as changed. A child that is unchanged lets the loop go on to the next
				// one.
				if (!verifyMD5(childID, childContent)) continue;
				
				return true;
			}
			catch(IOException e)
			{
				// A child that cannot be read is logged and then treated as unchanged.
				logger.warn(e.getMessage(), e);
			}
		}
		
		return false;
	}
	
	/**
	 * Get the child named 'fileName' of 'parentFileID', otherwise create it as a folder. This
	 * will be used to store installed file information
	 * @param context
	 * @param parentFileID
	 * @return the id of the found or created child
	 * @throws PortalException
	 */
	private IThingID getFileID(IContext context, IThingID parentFileID, String fileName) throws PortalException
	{
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(parentFileID);
		
		IThingIDList list = cm.listChildren(parentFileID, fileName);
		
		// The first child with this name is reused. Otherwise a folder with this name is created
		// to hold the file's hash.
		if(list.size() > 0)
		{
			return list.getThingID(0);
		} 

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);

        IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(parentFileID);

        Map<String, Object> props = new HashMap<String, Object>();

        props.put("name", fileName);
        props.put("xtype", "folder");

        return cp.createChild(context, parentFileID, props);
	}
	
	private IThingID getAppDataFolder(IContext context, String componentName) throws PortalException
	{
		IThingID installedComponentDataID = (IThingID)PortalSystem.getPortalSystem().acquireURI("folder.installed.components.data");
		
		if(installedComponentDataID == null) return null;
		
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IContainerMechanics cm = (IContainerMechanics)mm.getMechanics(installedComponentDataID);
		
		// Each component keeps its own folder under the installed components data, created the
		// first time it is needed.
		IThingIDList list = cm.listChildren(installedComponentDataID, componentName);
		
		if(list.size() > 0)
		{
			return list.getThingID(0);
		} 

        IBizPolicyManager bpm = PortalSystem.getComponentProvider(IBizPolicyManager.class);

        IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(installedComponentDataID);

        Map<String, Object> props = new HashMap<String, Object>();

        props.put("name", componentName);
        props.put("xtype", "folder");

        return cp.createChild(context, installedComponentDataID, props);
	}
 
	private static String convertToHex(byte[] data) { 
		StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) { 
            // Each byte becomes two lowercase hex digits, high nibble first; for example the byte
            // 0xA7 gives halfbyte 10, written as "a", then 7, written as "7", so the output is
            // "a7". The mask drops the sign bits that a negative byte brings in through the shift.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do { 
                if ((0 <= halfbyte) && (halfbyte <= 9)) 
                    buf.append((char) ('0' + halfbyte));
                else 
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    } 
    
	public static String MD5(String text) throws PortalException
	{
		MessageDigest md;
		
		try
		{
			md = MessageDigest.getInstance("MD5");
	    	
	    	byte[] md5hash = new byte[32];
	    
	    	// The bytes come from the platform default charset, so the same text can hash
	    	// differently on hosts with different default encodings. Stored hashes are only
	    	// comparable between runs that share that charset.
	    	byte[] textBytes = text.getBytes();
	    	md.update(textBytes, 0, textBytes.length);
	    	md5hash = md.digest();
	    	
			return convertToHex(md5hash); 
		}
		catch(NoSuchAlgorithmException e)
		{
			throw (new PortalException(e));
		}
	}

    @Override
    public boolean isWebServiceEnabled() throws PortalException {
	return false;
    }

    @Override
    public void acceptRecord(IXMLImportElementVisitor visitor) throws BizException, PortalException, PortalAccessException {

	logger.debug("recordState called for: " + getClass().getSimpleName());

	RecordingContext recordingContext = visitor.getContext();
	Element currentElement = recordingContext.getCurrentElement();
	String tagName = currentElement.getTagName();

	IThingID itemID = RecordingTools.getCurrentThing(visitor);
	
	if (itemID != null)
	{
		try
		{
			Element thingExportElement = RecordingTools.getThingExport(recordingContext, itemID);
			Map<String, String> diffMap = RecordingTools.getAttribChangeMap(thingExportElement, recordingContext.getCurrentElement());

			Element outputParent = recordingContext.getOutputParent();
			// The recorded element gets the thing's current name, together with the attributes
			// that differ between the export of the thing and the current element.
			Element folderElement = (Element) XMLUtil.createElement(outputParent, tagName);
			// set OUR name attribute to be the original value (overriding this below)
			folderElement.setAttribute("name", itemID.getThing().getName());

			// stick in all of our new attribs
			for (Iterator<Map.Entry<String, String>> it = diffMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, String> diffEntry = it.next();
				folderElement.setAttribute(diffEntry.getKey(), diffEntry.getValue());
			}

			// The element is appended before its children are visited, so the custom elements come
			// after it in the document.
			outputParent.appendChild(folderElement);		// append us to the DOM (so the custom elements are added *after* us in the doc)

			RecordingTools.processAliases(itemID, visitor);

			RecordingTools.visitChildren(visitor, itemID, folderElement, false);
		}
		catch (Exception e)
		{
			// A failure while recording is only logged, so recording goes on with the other
			// elements.
			logger.warn("Failed to save exported file", e);
		}
	}
	else
	{
		// If not found, log will be output by RecordingTools already.
		// Most likely command delete.
		Element outputParent = recordingContext.getOutputParent();
		// A missing thing is recorded as a delete element. It names the thing by its alias when
		// one is given, and by its name otherwise.
		Element deleteElement = (Element) XMLUtil.createElement(outputParent, "delete");
		String newItemAlias = currentElement.getAttribute(ALIAS);
		if (StringTools.notEmpty(newItemAlias))	// prefer alias if available
		{
			deleteElement.setAttribute("alias", newItemAlias);
		}
		else	// use name otherwise
		{
			String newItemName = currentElement.getAttribute("name");
			deleteElement.setAttribute("name", newItemName);
		}
	}
    }

}
