/*
 * Registers gadget definitions as stored things under a gadget definition container and turns each
 * into a portal component. On registration, createUpdateComponentDataID reads a gadget XML config
 * file, builds a type name from the app and gadget names, and prefixes script and style paths with
 * the app's context root. It then marshals the definition into a "gadgetDef" property and creates
 * or updates the child thing. createComponentData parses that stored XML back into a
 * GadgetDefinition under "gadget_definition_instance", and initComponent stores the resulting
 * BaseComponent in m_components keyed by name, which the lookup methods read. The static JAXB
 * context, marshaller and unmarshaller are built in init and cleared in shutdown, so parsing and
 * marshalling work only between those calls.
 */
package com.talrero.portal.service.bcgadget.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.mech.install.UnsatisfiedComponentDependencyException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.schema.bcgadget.GadgetDefinition;
import com.talrero.portal.service.bcgadget.IBCGadgetConstants;
import com.talrero.portal.service.bcgadget.IBCGadgetProvider;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.access.RightSet;
import com.talrero.portal.service.meta2.query.IThingDescQuery;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.service.meta2.view.IThingView;
import com.talrero.portal.service.meta2.view.impl.ThingView;
import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IPagingCookie;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.service.view.impl.BasePagingCookie;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.IURIResolverTracker;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.impl.ThingComponentProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Published as both IBCGadgetProvider and IComponentProvider, with name and xtype name passed as
 * component properties; immediate makes the runtime activate it as soon as its references are
 * satisfied rather than on first lookup.
 */
@SuppressWarnings({"checkstyle:designforextension"})
@Component(
        service = {IBCGadgetProvider.class, IComponentProvider.class},
        property = {
                "name:String=BCGadget",
                "componentDataXTypeName:String=wm_xt_gadget_definition"
        },
        immediate = true
)

public class BCGadgetProvider extends ThingComponentProvider implements IBCGadgetProvider, IBCGadgetConstants {

    // Logger is keyed by the runtime class, so a subclass logs under its own name.
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // Shared by all instances; created in init and set to null in shutdown.
    private static JAXBContext s_gadgetDefinitionContext;

    // Reads gadget XML both from stored "gadgetDef" strings in createComponentData and from config
    // files in createUpdateComponentDataID; neither caller checks it for null, so both need init
    // to have run.
    private static Unmarshaller s_gadgetDefinitionUnmarshaller;

    // Writes the path-rewritten definition back to XML in buildGadgetInstanceProperties.
    private static Marshaller s_gadgetDefinitionMarshaller;

    // The bind methods only log at trace level; the references exist so activation waits until
    // these services are available.
    @Reference
    protected void bindURIResolverTracker(IURIResolverTracker uriResolverService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IURIResolverTracker");
        }
    }

    @Reference
    protected void bindEventSystem(IEventContainerSupport eventSystem) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IEventContainerSupport");
        }
    }

    @Reference
    protected void bindMetaManager(IMetaManager metaManager) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IMetaManager");
        }
    }

    // The target filter binds only a storage service registered with metaContext=default.
    @Reference(target = "(metaContext=default)")
    protected void bindDBOStorageService(IDBOStorageService storageService) {
        if (logger.isTraceEnabled()) {
            logger.trace("Bound IDBOStorageService");
        }
    }

    // Overridden only to carry the @Reference annotation; the alias mechanics is handed to the
    // superclass, which setAliases later relies on.
    @Reference
    @Override
    protected void bindAliasMechanics(IAliasMechanics aliasMechanics) {
        super.bindAliasMechanics(aliasMechanics);
    }

    @Activate
    @Override
    protected void activate(Map<String, Object> properties) throws InitializationException {
        // Delegates to the superclass three-argument activate with the fixed flags true and false.
        super.activate(properties, true, false);
    }

    @Deactivate
    @Override
    protected void deactivate() {
        super.deactivate();
    }

    /**
     * @see IComponentProvider#init(IComponentData, String)
     */
    @Override
    public void init(IComponentData componentData, String phase) throws InitializationException {
        // Component data is stored first, and the JAXB objects are built before super.init runs,
        // because component creation and registration parse and write gadget XML through them.
        setComponentData(componentData);
        if(logger.isDebugEnabled()) {
            logger.debug(">> BC Gadget Provider INIT >>>");
        }
        try {
            s_gadgetDefinitionContext = JAXBContext.newInstance(GadgetDefinition.class);
            s_gadgetDefinitionUnmarshaller = s_gadgetDefinitionContext.createUnmarshaller();
            s_gadgetDefinitionMarshaller = s_gadgetDefinitionContext.createMarshaller();
        } catch (JAXBException e) {
            logger.error(e.getMessage(), e);
            // A JAXB failure is logged and rethrown with code 1, so super.init is never reached
            // and no components are loaded.
            throw new InitializationException(e, 1);
        }
        super.init(componentData, phase);
        if (logger.isDebugEnabled()) {
            // m_components at this point holds only the components that initComponent accepted,
            // i.e. those that had a name and were enabled.
            logger.debug("BC Gadget Provider INIT completed : component SIZE: {}", m_components.size());
            logger.debug("BC Gadget Provider INIT completed : components: {}", m_components.keySet());
        }
    }

    @Override
    public void shutdown() {
        // The superclass shuts down first, so anything it does during shutdown still sees the JAXB
        // objects before they are cleared.
        super.shutdown();
        if (logger.isDebugEnabled()) {
            logger.debug(">> BC Gadget Provider ShutDown >>>");
        }
        s_gadgetDefinitionContext = null;
        s_gadgetDefinitionUnmarshaller = null;
        s_gadgetDefinitionMarshaller = null;
    }

    /**
     * Creates an XML input factory with DTDs and external entities disabled.
     */
    private static XMLInputFactory newSafeInputFactory() {
        // The factory has DTD support and external entity resolution turned off; every XML parse
        // in this class goes through a fresh factory from here.
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }

    /**
     * Unregisters an existing component and deletes corresponding store meta.
     *
     * @throws PortalException           If an internal error occurs
     */
    @Override
    protected IComponentData _unregisterComponent(IComponentData cd) throws PortalException {
        // make sure the component is actually known by the provider
        cd = super._unregisterComponent(cd);

        // delete the store meta if the component is known
        IThingID oThingID = (IThingID) cd.getURI();
        // The cast assumes every component URI handled here is an IThingID, as
        // createUpdateComponentDataID produces.
        if(logger.isInfoEnabled()) {
            logger.info("Deleting: [deletedID, name] [{}, {}]", oThingID.toString(), oThingID.getThing().getName());
        }

        // Deletion runs only after the superclass has accepted the unregistration; if super
        // throws, the stored thing is left in place.
        IBasicMechanics basicMechanics = (IBasicMechanics) getMechanicsManager().getMechanics(oThingID);
        basicMechanics.delete(oThingID);

        return cd;
    }

    /**
     * Creates a component data object for the specified initializable
     * component data object, parsing the stored gadget definition if present.
     *
     * @param cd The initializable component data object to create a
     *           component-specific data object for
     * @return The corresponding component-specific data object, or
     * <code>null</code> if the given object has no URI
     * @throws InitializationException
     */
    @Override
    protected IComponentData createComponentData(IInitializableComponentData cd) throws InitializationException {

        // Every exception raised inside, including the PortalException from a parse failure,
        // leaves as an InitializationException with code 1.
        try {
            // Init data without a URI yields null, which initComponent in turn maps to no
            // component.
            if (cd.getURI() == null) {
                return null;
            }

            Map<String, Object> oProperties = new HashMap<>();
            SimpleComponentData oSimpleComponentData = new SimpleComponentData(cd, this);
            IThingID oGadgetThing = (IThingID) cd.getURI();

            // The "name" property is the thing's name, e.g. "sales_gadget___chart", and becomes
            // the m_components key in initComponent.
            oProperties.put("name", oGadgetThing.getThing().getName()); //$NON-NLS-1$

            IThingView oThingView = new ThingView(oGadgetThing);

            // A missing or empty "gadgetDef" leaves "gadget_definition_instance" unset;
            // getAllGadgetDefinitions and getAccessibleGadgets then skip that component.
            String strGadgetDescriptor = (String) oThingView.getProperties().get("gadgetDef");
            if (!StringTools.isEmpty(strGadgetDescriptor)) {
                StringReader oGadgetDescriptorReader = new StringReader(strGadgetDescriptor);

                try {
                    GadgetDefinition oGadgetDefinition = (GadgetDefinition) s_gadgetDefinitionUnmarshaller.unmarshal(
                            newSafeInputFactory().createXMLStreamReader(oGadgetDescriptorReader));
                    oProperties.put("gadget_definition_instance", oGadgetDefinition);
                } catch (JAXBException | XMLStreamException e) {
                    // Only the message is logged here; the exception itself is passed on and
                    // converted by the outer catch.
                    logger.error(e.getMessage());
                    throw new PortalException(e);
                }
            }

            oSimpleComponentData.setProperties(oProperties);
            return oSimpleComponentData;

        } catch (Exception exception) {
            throw new InitializationException(exception, 1);
        }
    }

    /**
     * Returns the definitions of all registered gadgets.
     *
     * @return - a list of all registered gadgets
     * @throws PortalException
     */

    public List<GadgetDefinition> getAllGadgetDefinitions() throws PortalException {

        // Result order follows the container's direct children; nested descendants are not
        // visited.
        List<GadgetDefinition> oGadgetDefinitionList = new ArrayList<>();

        IThingID baseFolderID = (IThingID) acquireURI("gadget.definition.container");

        // get container mechanics for the gadget definition container
        IContainerMechanics containerMechanics = getContainerMechanics(baseFolderID);

        IThingIDList thingIDList = containerMechanics.listChildren(baseFolderID);

        int size = thingIDList.size();
        for (int i = 0; i < size; i++) {
            IThingView oThingView = new ThingView(thingIDList.getThingID(i));
            String strComponentName = (String) oThingView.getProperties().get("name");   //$NON-NLS-1$
            // A child is included only if its "name" property maps to an initialized component
            // that holds a parsed definition; all others are silently skipped.
            IComponent oComponent = m_components.get(strComponentName);
            if (oComponent != null) {
                IComponentData oComponentData = oComponent.getComponentData();
                GadgetDefinition oGadgetDefinition = (GadgetDefinition) oComponentData.getProperties().get("gadget_definition_instance");
                if (oGadgetDefinition != null) {
                    oGadgetDefinitionList.add(oGadgetDefinition);
                }
            }
        }
        return oGadgetDefinitionList;
    }

    /**
     * Get a list of names of the gadgets belonging to the specified gadget
     * application.
     *
     * @param gadgetAppName The name of the gadget application installed
     * @return Names of the gadgets in the list belong to the specified
     * application.
     * @throws PortalException If operation fails
     */
    @Override
    public List<String> getGadgetTypeNamesByAppName(String gadgetAppName) throws PortalException {
        // build the name pattern for the application
        List<String> oMWSRegisteredGadgetsList = new ArrayList<>();
        // The pattern is the lowercased app name plus "_gadget___" and ".*", wrapped with "^" and
        // ".*", so it matches names built by makeGadgetTypeName for that app.
        String strRegEx = getQueryByAppNameRegEx(gadgetAppName);

        // get base folder id for gadget application
        IThingID baseFolderID = (IThingID) acquireURI("gadget.definition.container");
        logger.info("Gadget definition container baseFolderID :" + baseFolderID);

        try {
            // The xtype lookup serves only as an existence check; its value is just logged, and a
            // lookup failure is reported as a missing container dependency.
            int xtypeID = getXTypeID("wm_xt_gadget_definition");
            logger.info("Gadget definition container xtypeID : " + xtypeID);
        } catch (PortalException pe) {
            throw new UnsatisfiedComponentDependencyException("Class name :" + BCGadgetProvider.class,
                    "Gadget Definition Container xtype id not found :Business Console Gadget Definition Container does not exist",
                    new String[]{
                            "Class name :" + BCGadgetProvider.class,
                            "Gadget Definition Container xtype id not found :Business Console Gadget Definition Container does not exist"
                    });
        }

        // A null container is reported with the same exception type but a different message than a
        // missing xtype.
        if (baseFolderID != null) {
            // get container mechanics
            IContainerMechanics containerMechanics = getContainerMechanics(baseFolderID);

            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            // Get the children whose names match the pattern.
            IThingIDList thingIDList = containerMechanics.matchChildren(baseFolderID, strRegEx,
                    gp.getPortalSystemLocale());

            int size = thingIDList.size();
            for (int i = 0; i < size; i++) {
                oMWSRegisteredGadgetsList.add(thingIDList.getThingID(i).getThing().getName());
            }
            return oMWSRegisteredGadgetsList;
        } else {
            throw new UnsatisfiedComponentDependencyException("Class name :" + BCGadgetProvider.class,
                    "Gadget Definition Container not found :Business Console Gadget Definition Container does not exist",
                    new String[]{
                            "Class name :" + BCGadgetProvider.class,
                            "Gadget Definition Container not found :Business Console Gadget Definition Container does not exist"
                    });
        }
    }

    // Returns a map from the first module of each visible gadget definition to TRUE; gadgets not
    // visible are absent rather than mapped to FALSE.
    public Map<String, Boolean> getAccessibleGadgets(IThingID userId) throws PortalException {
        Map<String, Boolean> oGadgetModule_AccessibleMap = new HashMap<>();

        IThingID baseFolderID = (IThingID) acquireURI("gadget.definition.container");

        // get the mechanics for the gadget definition container.
        IContainerMechanics containerMechanics = getContainerMechanics(baseFolderID);

        // Paging covers start 0 to Integer.MAX_VALUE ordered by name, so the whole result is
        // fetched in one page.
        IPagingCookie oCookie = new BasePagingCookie();
        oCookie.setOrder("name");
        oCookie.setEnd(Integer.MAX_VALUE);
        oCookie.setStart(0);

        // Descendants are listed on behalf of userId; the depth, RightSet and other numeric
        // arguments are passed to the container mechanics as given.
        IListView<? extends IView> oThingViewList = containerMechanics.listDescendants(baseFolderID,
                userId, oCookie, 3, new RightSet(new int[]{0}), 1,
                true);

        for (int i = 0; i < oThingViewList.size(); i++) {
            IView oThingView = oThingViewList.get(i);
            String strComponentName = (String) oThingView.getProperties().get("name");    //$NON-NLS-1$
            IComponent oComponent = m_components.get(strComponentName);
            if (oComponent != null) {
                IComponentData oComponentData = oComponent.getComponentData();
                GadgetDefinition oGadgetDefinition = (GadgetDefinition) oComponentData.getProperties().get("gadget_definition_instance");
                if (oGadgetDefinition != null) {
                    // Only the first module is used as the key; two definitions sharing a first
                    // module collapse into one entry.
                    oGadgetModule_AccessibleMap.put(oGadgetDefinition.getGadgetModules().getModule().get(0), Boolean.TRUE);
                }
            }
        }
        return oGadgetModule_AccessibleMap;
    }

    // Reads the container thing's "lastModifiedDate" property and returns it as epoch
    // milliseconds.
    public long getConatinerModifiedDate() throws PortalException {
        IThingID containerFolderID = (IThingID) acquireURI("gadget.definition.container");
        IThingView oThingView = new ThingView(containerFolderID);
        Date oLastModifiedDate = (Date) oThingView.getProperties().get("lastModifiedDate");
        return oLastModifiedDate.getTime();
    }

    @Override
    public void setContainerModified() throws PortalException {
        IThingID containerFolderID = (IThingID) acquireURI("gadget.definition.container");
        // Marks the container as modified by the current user.
        containerFolderID.getThing().setModified(getUserID());
    }

    private static String makeGadgetTypeName(String gadgetApp, String gadgetName) {
        // The app name is only lowercased while the gadget name is also trimmed: app "Sales" and
        // gadget " Chart " give "sales_gadget___chart".
        return StringTools.concat(gadgetApp.toLowerCase(), "_gadget___", gadgetName.trim().toLowerCase());
    }

    /**
     * Resolves the given URI through the portal system.
     */
    @Override
    public IURI acquireURI(String uri) throws PortalException {
        // Resolution is delegated to the portal system; callers here pass keys such as
        // "gadget.definition.container" and "folder.custom.apps".
        return PortalSystem.getPortalSystem().acquireURI(uri);
    }

    private Map<String, String> buildGadgetInstanceProperties(GadgetDefinition oGadgetDefinition,
                                                              final String strGadgetTypeName, String strContextRoot) throws JAXBException, MetaException {

        // Every value is a string: xtype, owner (current user's name), userAlias (gadget ID), name
        // (the type name), description, and finally the marshalled gadgetDef.
        Map<String, String> oGadgetDefinitionPropertiesMap = new HashMap<>();
        oGadgetDefinitionPropertiesMap.put("xtype", "wm_xt_gadget_definition");
        oGadgetDefinitionPropertiesMap.put("owner", getUserID().getThing().getName());
        oGadgetDefinitionPropertiesMap.put("userAlias", oGadgetDefinition.getGadgetID());
        oGadgetDefinitionPropertiesMap.put("name", strGadgetTypeName);
        oGadgetDefinitionPropertiesMap.put("description", oGadgetDefinition.getGadgetDescription());

        // Ensure the context root starts with '/'
        String strCntxRoot = PathUtil.ensureStartingSlash(strContextRoot);
        // The script and CSS holders must be non-null since they are dereferenced directly; an
        // empty list is left untouched.
        if (oGadgetDefinition.getGadgetScripts().getScript().size() > 0) {
            // Script and style paths are rewritten in place so that each starts with the context
            // root. For app "sales" "/js/a.js" and "js/a.js" both become "/sales/js/a.js". The mutated definition
            // is then marshalled, so the stored gadgetDef holds the prefixed paths.
            oGadgetDefinition.getGadgetScripts().getScript().replaceAll(x -> StringTools.ensureLeading(PathUtil.ensureStartingSlash(x), strCntxRoot));
        }
        if (oGadgetDefinition.getGadgetCSS().getStyle().size() > 0) {
            oGadgetDefinition.getGadgetCSS().getStyle().replaceAll(x -> StringTools.ensureLeading(PathUtil.ensureStartingSlash(x), strCntxRoot));
        }
        StringWriter oGadgetDefnWriter = new StringWriter();
        // Marshalling happens after the rewrite and mutates the caller's definition object as
        // well, so both the stored XML and the passed-in instance carry the prefixed paths.
        s_gadgetDefinitionMarshaller.marshal(oGadgetDefinition, oGadgetDefnWriter);
        oGadgetDefinitionPropertiesMap.put("gadgetDef", oGadgetDefnWriter.toString());

        return oGadgetDefinitionPropertiesMap;
    }

    private String getQueryByAppNameRegEx(String gadgetApp) {
        // Lowercasing here matches the lowercasing in makeGadgetTypeName, so lookups by app name
        // are not case-sensitive on the app part.
        String strMatcher = StringTools.concat(gadgetApp.toLowerCase(), "_gadget___", ".*");
        return StringTools.wrap(strMatcher, "^", ".*");
    }

    /**
     * Root folder under which the gadget definitions are stored.
     */
    @Override
    public IURI getRootStorageFolder() throws PortalException {
        // Together with getDefaultCategoryName, this decides where registerNewComponentData places
        // newly registered gadget things.
        return acquireURI("folder.custom.apps");
    }

    /**
     * Name of the category folder holding the gadget definitions.
     */
    @Override
    public String getDefaultCategoryName() throws PortalException {
        return "Gadget Definition Container";
    }

    @Override
    protected Collection<IURI> getThingBasedComponentCollection()
            throws InitializationException, PortalException {

        // An unresolved container yields an empty list instead of an error, so loading proceeds
        // with no gadget components.
        List<IURI> resultList = new ArrayList<>();

        IThingID baseFolderID = (IThingID) acquireURI("gadget.definition.container");

        if (baseFolderID == null) {
            return resultList;
        }

        IThingDescQuery query = baseFolderID.getMetaContext().getQueryService().getDescQuery();

        // Descendants are listed with the numeric depth, paging and type arguments as given; only
        // entries that are also IURI instances are returned.
        IThingIDList componentIDList = query.listAllDescendents(baseFolderID, 5, 0, 0, -1, 2, false);
        for (int i = 0, size = componentIDList.size(); i < size; i++) {
            IThingID componentID = componentIDList.getThingID(i);
            if (componentID instanceof IURI) {
                resultList.add((IURI) componentID);
            }
        }
        return resultList;
    }

    @Override
    protected IComponentData registerNewComponentData(IInitializableComponentData cd)
            throws InitializationException, PortalException {
        // New registrations go into the default category folder under the custom apps root,
        // obtained or made by obtainCategoryFolder.
        IThingID rootFolderID = (IThingID) getRootStorageFolder();
        IThingID categoryFolderID = obtainCategoryFolder(rootFolderID, getDefaultCategoryName());

        IThingID thingID = createUpdateComponentDataID(categoryFolderID, cd);
        // The stored thing is wrapped in fresh init data and run through createComponentData, so
        // the returned data reflects the persisted gadgetDef with its rewritten paths, not the raw
        // config file.
        IInitializableComponentData icd = InitComponentData.newInstance(thingID);
        IComponentData oComponentData = createComponentData(icd);

        return oComponentData;
    }

    @Override
    protected IThingID createUpdateComponentDataID(final IThingID parentCategoryID, final IInitializableComponentData componentData)
            throws PortalException {
        try {
            // Both "configFile" and "appName" are expected; if either is missing the lookup or
            // name building fails and surfaces as a PortalException.
            String componentConfigLocation = (String) componentData.getProperties().get("configFile");
            String gadgetAppName = (String) componentData.getProperties().get("appName");

            InputStream oGadgetDefinitionStream = FileUtil.getInputStream(componentConfigLocation);
            GadgetDefinition oGadgetDefinition = (GadgetDefinition) s_gadgetDefinitionUnmarshaller.unmarshal(
                    newSafeInputFactory().createXMLStreamReader(oGadgetDefinitionStream));

            // The app name is used both in the type name and as the context root; for app "sales",
            // "js/a.js" is stored as "/sales/js/a.js".
            String name = makeGadgetTypeName(gadgetAppName, oGadgetDefinition.getGadgetName());
            Map<String, String> properties = buildGadgetInstanceProperties(oGadgetDefinition, name, gadgetAppName);

            IThingID thingComponentID;
            IContainerMechanics containerMechanics = getContainerMechanics(parentCategoryID);

            // A child with the same type name is updated in place, so registering the same gadget
            // again overwrites its properties instead of adding a duplicate.
            if (containerMechanics.hasPrimaryChild(parentCategoryID, name)) {
                thingComponentID = containerMechanics.getPrimaryChild(parentCategoryID, name);
                IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
                containerMechanics.updateProperties(thingComponentID, getUserID(), properties,
                        gp.getPortalSystemLocale());
            } else {
                // New children are created with the gadget definition xtype and the prepared
                // properties.
                int xtypeID = getXTypeID("wm_xt_gadget_definition");
                thingComponentID = containerMechanics.createChild(parentCategoryID, getUserID(), xtypeID, properties);
            }
            // Aliases are applied on both the update and create paths, using the same property
            // map, including userAlias.
            setAliases(properties, thingComponentID);
            return thingComponentID;
        } catch (Exception e) {
            throw new PortalException(e);
        }
    }

    @Override
    protected IComponent initComponent(IComponentData componentData, String phase) throws PortalException,
            InitializationException {

        // Null data, as createComponentData returns for a URI-less entry, produces no component.
        if (componentData == null) {
            return null;
        }

        String componentName = (String) componentData.getProperties().get("name");
        // Components without a name or not enabled are skipped and never reach m_components, so
        // the lookup methods ignore them.
        if ((componentName != null) && isComponentEnabled(componentName)) {
            // attempt initialization

            BaseComponent oComponent = new BaseComponent();
            oComponent.setComponentProvider(this);
            oComponent.setComponentData(componentData);
            // Provider, data and component are linked both ways before init runs, so the component
            // can reach its data and provider during init.
            componentData.setComponent(oComponent);
            oComponent.init(componentData, phase);
            // The component is stored only after init succeeds; if init throws, m_components is
            // left unchanged.
            m_components.put(componentName, oComponent);

            return oComponent;
        }

        return null;
    }
}
