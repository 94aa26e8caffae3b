/*
 * Derives new portlet types at runtime from portlet types that are already installed, and
 * registers them with the portal. prepRegisterDynamicPortletType copies the descriptors of an
 * existing type's application and renames one portlet entry. registerDynamicPortletType serializes
 * the result and registers it through the portlet provider, with "pdp" install-service hooks
 * around it and, when given, a mechanics entry copied from the original type. Names containing the
 * "___" marker are handled as JSR 168: the part before the marker names the portlet application
 * and the part after it names the portlet; their descriptors are also written back to the
 * application's WEB-INF files. Callers run prep first and pass its wrapper to register;
 * unRegisterDynamicPortletType removes a type by URI.
 */
package com.talrero.portal.framework.mech.install;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPortletContainer;
import com.talrero.portal.framework.IPortletWebManager;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.portletcontainer.IPortletApplication;
import com.talrero.portal.framework.portletcontainer.beans.PortletBean;
import com.talrero.portal.framework.portletcontainer.impl.JSR168PortletType;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.install.IInstallMechanics;
import com.talrero.portal.resources.Mech;
import com.talrero.portal.schema.portletapp.InitParamType;
import com.talrero.portal.schema.portletapp.ObjectFactory;
import com.talrero.portal.schema.portletapp.PortletApp;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.portletapp.PreferenceType;
import com.talrero.portal.schema.wmportletapp.ControllerLayoutType;
import com.talrero.portal.schema.wmportletapp.PortletAppType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceGroupType;
import com.talrero.portal.schema.wmportletapp.PortletPreferenceType;
import com.talrero.portal.schema.wmportletapp.PortletPreferencesType;
import com.talrero.portal.service.install.impl.IPortletInstallService;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingState;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.service.portlet.impl.PortletProvider;
import com.talrero.portal.service.portlet.impl.PortletProvider.PortletDescriptorWrapper;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.webapp.config.WebDescriptorAdapter;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Published as both an install mechanic and a general mechanic under the name
 * dynamicPortletInstall in the install category; immediate makes Declarative Services activate it
 * as soon as it is satisfied rather than on first use.
 */
@Component(service = {IInstallMechanics.class, IMechanics.class}, property = {"name:String=dynamicPortletInstall", "category:String=install"}, immediate =
               true)
public class DynamicPortletInstallMechanics extends WebApplicationInstallMechanics {

   // Separates application name from portlet name, e.g. "myApp___copy" gives application "myApp"
   // and portlet "copy"; its presence anywhere in a name selects the jsr168 container instead of
   // legacy.
   private static final String JSR168_MARKER = "___"; //$NON-NLS-1$

   // Prefixed to portlet names to build provider URIs, e.g. portlet "copy" becomes
   // "/portlet/copy".
   protected static String PORTLET_PROVIDER_URI = "/portlet/"; //$NON-NLS-1$

   // Carries the Declarative Services activation annotation for this component; all setup is done
   // by the superclass.
   @Override
   @Activate
   protected void activate(Map<String, Object> config) throws InitializationException {
      super.activate(config);
   }

   @Override
   @Deactivate
   protected void deactivate() {
      super.deactivate();
   }

   // Returns a copy of the descriptors of the application holding portletTypeName, in which one
   // entry carries the plain name taken from newPortletTypeName. For JSR names a duplicate entry
   // is appended and the original stays; for legacy names the copied original entry itself is
   // renamed. The wm-portlet resource bundle (JSR) or the portlet.xml resource bundle (legacy) is
   // cleared.
   public PortletDescriptorWrapper prepRegisterDynamicPortletType(String portletTypeName, String newPortletTypeName)
            throws PortalException {
      IPortletApplication portletApplication = getPortletApplication(portletTypeName);

      PortletApp portletApp = portletApplication.getPortletApp();
      PortletAppType wmPortletApp = portletApplication.getWmPortletApp();
      PortletDescriptorWrapper wrapper = new PortletDescriptorWrapper(portletApp, wmPortletApp);

      try {
         // All later edits go to this clone, not to the wrapper built directly over the
         // application's descriptor objects; a clone failure surfaces as PortalException.
         wrapper = (PortletDescriptorWrapper) wrapper.clone();
      } catch (Exception e) {
         throw new PortalException(e);
      }

      try {
         // Both lookups match on the text after the marker, ignoring case; either returns null
         // when no entry has that name.
         PortletType origPortletType = getPortletType(wrapper, portletTypeName);
         com.talrero.portal.schema.wmportletapp.PortletType origWmPortletType = getWmPortletType(wrapper, portletTypeName);

         boolean isJSR = portletTypeName.contains(JSR168_MARKER);
         com.talrero.portal.schema.portletapp.PortletType portletType;
         com.talrero.portal.schema.wmportletapp.PortletType wmPortletType;

         // For JSR the copies are appended next to the original entries, so the application then
         // lists both the source portlet and the new one.
         if (isJSR) {
            portletType = clonePortletType(origPortletType);
            wmPortletType = cloneWmPortletType(origWmPortletType);

            wrapper.getPortletApp().getPortlets().add(portletType);
            wrapper.getWmPortletApp().getWmPortlet().add(wmPortletType);
         } else {
            portletType = origPortletType;
            wmPortletType = origWmPortletType;
         }

         // E.g. "myApp___copy" gives "copy"; a legacy name without the marker is used whole.
         String plainPortletName = extractPortletName(newPortletTypeName);
         portletType.getPortletName().setValue(plainPortletName);
         wmPortletType.setPortletName(plainPortletName);
         if (isJSR) {
	         wmPortletType.setPortletResourceBundle(""); //$NON-NLS-1$
         } else {
	         portletType.getResourceBundle().setValue(""); //$NON-NLS-1$
         }

         return wrapper;
      } catch (JAXBException e) {
         throw new PortalException(e);
      }
   }

   // Expects the wrapper produced by prepRegisterDynamicPortletType and the new portletName, with
   // the marker for JSR types. When origPortletType is not null, the mechanics class bound to
   // "/portlet/" plus that name is reused for the new type. Returns the URI the provider resolves
   // for the new portlet.
   public IURI registerDynamicPortletType(PortletDescriptorWrapper wrapper, String portletName, String origPortletType)
            throws PortalException, IOException {
      String portletDescriptor = null;
      boolean isJSR = portletName.contains(JSR168_MARKER);

      // For JSR, the full descriptors are first written into the application's WEB-INF files, then
      // the wrapper is replaced by one describing only the new portlet.
      if (isJSR) {
         wrapper = prepareDynamicJSR168Wrapper(wrapper, portletName);
      }

      // serialize out of the wrapper for use by a portlet service
      portletDescriptor = serializeWrapper(wrapper);

      // Passes optimizedInstall as false, so the pdp pre- and post-register hooks run.
      IURI newPortletTypeURI = registerNewPortletType(wrapper, portletDescriptor, portletName, origPortletType, false);

      // Runs after the new type is registered; the application is looked up again by the part of
      // portletName before the marker.
      if (isJSR) {
         // register the portlet application with the JSR 168 container
         IPortletApplication portletApplication = getPortletApplication(portletName);

         IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
         IPortletWebManager portletWebManager = webApplication.getPortletWebManager();
         IPortletContainer portletContainer = portletWebManager.getPortletContainer("jsr168"); //$NON-NLS-1$
         portletContainer.registerPortletApplication(portletApplication.getServletContext());
      }

      return newPortletTypeURI;
   }

   // Runs the pdp pre-unregister hook with the portlet URI under "uri" before the provider looks
   // up the portlet info and unregisters it.
   public void unRegisterDynamicPortletType(IURI portletURI) throws PortalException {
      IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
      IPortletInstallService portletInstallService = (IPortletInstallService) getInstallProvider().getService("pdp"); //$NON-NLS-1$

      Map<String, Object> properties = new HashMap<String, Object>();
      properties.put("uri", portletURI.toString()); //$NON-NLS-1$
      portletInstallService.preUnregisterPortlet(properties);

      IPortletInfo portletInfo = pp.getPortletInfo(portletURI);
      pp.unregisterComponent(portletInfo, true);
   }

   // Builds component data from the serialized descriptor, decides whether this is an upgrade,
   // registers the portlet with the provider between the optional install hooks, and optionally
   // registers matching mechanics. optimizedInstall true skips both hooks; within this class it is
   // always called with false.
   protected IURI registerNewPortletType(PortletDescriptorWrapper wrapper, String portletDescriptor, String portletName,
            String origPortletType, boolean optimizedInstall) throws PortalException {
      IInitializableComponentData icd = InitComponentData.newInstance(portletDescriptor);

      // an upgrade only when the portlet thing already exists and is alive (state 1)
      boolean isUpgrade = false;
      // acquireURI yields an IThingID only when something is already known under this URI; any
      // other result counts as a fresh install.
      String uri = PORTLET_PROVIDER_URI + portletName;
      IURI portletURI = PortalSystem.getPortalSystem().acquireURI(uri);
      // isUpgrade ends true only if the URI is a thing ID with a non-null thing, and either no
      // default meta context exists or the thing's state is NORMAL. E.g. an existing thing in a
      // non-NORMAL state is treated as a new install.
      if (portletURI instanceof IThingID) {
         isUpgrade = true;
         IThing thing = ((IThingID) portletURI).getThing();
         if (thing != null) {
            IMetaManager mm = PortalSystem.getComponentProvider(IMetaManager.class);
            IMetaContext metaContext = mm.getDefaultContext();
            if (metaContext != null) {
               // The thing's cache entry is flushed before its state is checked, so the state
               // check follows the flush.
               metaContext.getThingService().flushCache(thing.getThingID());
               if (thing.getState() != IThingState.NORMAL) {
                  isUpgrade = false;
               }
            }
         } else {
            isUpgrade = false;
         }
      }

      // Pre- and post-register hooks get the same three properties; the pre hook runs before
      // registerComponent and the post hook after it.
      if (!optimizedInstall) {
         IPortletInstallService portletInstallService = (IPortletInstallService) getInstallProvider().getService("pdp"); //$NON-NLS-1$

         Map<String, Object> properties = new HashMap<String, Object>();
         properties.put("portlet.name", portletName); //$NON-NLS-1$
         properties.put("isUpgrade", isUpgrade); //$NON-NLS-1$
         properties.put("optimizedInstall", false); //$NON-NLS-1$
         portletInstallService.preRegisterPortlet(properties);
      }

      // create a new PortletMech
      IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
      // Registers from the descriptor string built at the start; this is the step that creates the
      // portlet component.
      pp.registerComponent(icd, true);

      if (!optimizedInstall) {
         IPortletInstallService portletInstallService = (IPortletInstallService) getInstallProvider().getService("pdp"); //$NON-NLS-1$

         Map<String, Object> properties = new HashMap<String, Object>();
         properties.put("portlet.name", portletName); //$NON-NLS-1$
         properties.put("isUpgrade", isUpgrade); //$NON-NLS-1$
         properties.put("optimizedInstall", false); //$NON-NLS-1$
         portletInstallService.postRegisterPortlet(properties);
      }

      // create a new PortletMechanics to match the same implementation as the OriginalPortletType
      if (origPortletType != null) {
         String mechanicsDescriptor =
                   generatePortletMechanicsDescriptorEx(portletName, portletName, PORTLET_PROVIDER_URI + origPortletType);
         // The generated XML string is parsed into a DOM document, and its root element feeds the
         // component data for the mechanics manager.
         icd = InitComponentData.newInstance(XMLUtil.loadDocumentFromXML(mechanicsDescriptor).getDocumentElement());
         IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
         mm.registerComponent(icd, true);
      }

      // The URI is resolved through the provider after registration; portletURI above was acquired
      // before the portlet was registered.
      return pp.acquireURI(uri);
   }

   // E.g. "myApp___copy" looks up application "myApp" in the jsr168 container, while "legacyType"
   // is looked up whole in the legacy container.
   protected IPortletApplication getPortletApplication(String portletTypeName) {
      IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
      IPortletWebManager portletWebManager = webApplication.getPortletWebManager();
      IPortletContainer portletContainer = null;

      boolean isJSR = portletTypeName.contains(JSR168_MARKER);
      if (isJSR) {
         portletContainer = portletWebManager.getPortletContainer("jsr168"); //$NON-NLS-1$
         portletTypeName = extractPortletAppName(portletTypeName);
      } else {
         portletContainer = portletWebManager.getPortletContainer("legacy"); //$NON-NLS-1$
      }

      return portletContainer.getPortletApplication(portletTypeName);
   }

   // Builds a fresh descriptor pair holding only portletName, derived from the given entries. The
   // portlet class defaults to PortletBean unless an init-param overrides it, and a
   // componentClassName init-param naming JSR168PortletType is added. wmPortletType may be null,
   // and then all wm-side settings come from defaults.
   protected PortletDescriptorWrapper prepareJSR168PortletDescriptorWrapper(String portletName,
            com.talrero.portal.schema.portletapp.PortletType portletType,
            com.talrero.portal.schema.wmportletapp.PortletType wmPortletType, WebDescriptorAdapter webApp)
            throws PortalException {
      try {
         // rebuild the portlet.xml
         com.talrero.portal.schema.portletapp.ObjectFactory portletObjectFactory =
                  new com.talrero.portal.schema.portletapp.ObjectFactory();
         com.talrero.portal.schema.portletapp.PortletApp newPortletApp = portletObjectFactory.createPortletApp();
         newPortletApp.setVersion("1.0"); //$NON-NLS-1$

         com.talrero.portal.schema.portletapp.PortletType newPortletType = clonePortletType(portletType);
         newPortletApp.getPortlets().add(newPortletType);
         newPortletType.setPortletName(portletObjectFactory.createPortletNameType());
         newPortletType.getPortletName().setValue(portletName);

         String portletBeanClassName = PortletBean.class.getName();
         // Scans the source entry's init-params without stopping, so when "mws.portlet.bean.class"
         // appears more than once the last value wins.
         List<InitParamType> initParams = portletType.getInitParams();
         if (initParams != null) {
            for (InitParamType initParamType : initParams) {
               if ("mws.portlet.bean.class".equals(initParamType.getName().getValue())) { //$NON-NLS-1$
                  portletBeanClassName = initParamType.getValue().getValue();
               }
            }
         }

         newPortletType.setPortletClass(portletBeanClassName);
         InitParamType initParam = portletObjectFactory.createInitParamType();
         initParam.setName(portletObjectFactory.createNameType());
         initParam.getName().setValue("componentClassName"); //$NON-NLS-1$
         initParam.setValue(portletObjectFactory.createValueType());
         initParam.getValue().setValue(JSR168PortletType.class.getName());
         newPortletType.getInitParams().add(initParam);

         // rebuild the wm-portlet.xml
         com.talrero.portal.schema.wmportletapp.ObjectFactory wmFactory = new com.talrero.portal.schema.wmportletapp.ObjectFactory();
         com.talrero.portal.schema.wmportletapp.PortletAppType newWmPortletApp = wmFactory.createPortletAppType();
         com.talrero.portal.schema.wmportletapp.PortletType newWmPortletType = wmFactory.createPortletType();
         newWmPortletApp.getWmPortlet().add(newWmPortletType);
         newWmPortletType.setPortletName(portletName);

         // Category falls back in order: source wm category, then the web application's display
         // name, then the localized "default.portlet.category" message.
         String category = (wmPortletType == null ? null : wmPortletType.getCategory());
         if (StringTools.isEmpty(category)) {
            category = webApp.getDisplayName(null);
            if (StringTools.isEmpty(category)) {
		         category = PortalSystem.localizeMessage(Mech.class, "default.portlet.category", null, false); //$NON-NLS-1$
            }
         }

         newWmPortletType.setCategory(category);
         // These values are fixed for every portlet built here and do not come from the source
         // entry.
         newWmPortletType.setIcon("../wm_psuedoportlet/images/icon_widget.gif"); //$NON-NLS-1$
         newWmPortletType.setStatus("enabled"); //$NON-NLS-1$
         newWmPortletType.setVersion("1.0"); //$NON-NLS-1$
         newWmPortletType.setMinServerVersion("6.5.2"); //$NON-NLS-1$
         newWmPortletType.setMaxServerVersion(""); //$NON-NLS-1$

         // setup the restful JSR portlet
         newWmPortletType.setPortletController(wmFactory.createPortletControllerType());
         ControllerLayoutType controllerLayoutType = wmFactory.createControllerLayoutType();
         controllerLayoutType.setName("default"); //$NON-NLS-1$
         controllerLayoutType.setDefault(true);
         newWmPortletType.getPortletController().setType("restful"); //$NON-NLS-1$
         newWmPortletType.getPortletController().getLayout().add(controllerLayoutType);

         // Two preference groups are declared; the loop below assigns every preference to
         // "portlet-preferences", and nothing here uses "init-params".
         newWmPortletType.setPortletPreferenceGroups(wmFactory.createPortletPreferenceGroupsType());
         PortletPreferenceGroupType group = wmFactory.createPortletPreferenceGroupType();
         group.setName("portlet-preferences"); //$NON-NLS-1$
         group.setDisplayName("Portlet preferences"); //$NON-NLS-1$
         newWmPortletType.getPortletPreferenceGroups().getGroup().add(group);

         group = wmFactory.createPortletPreferenceGroupType();
         group.setName("init-params"); //$NON-NLS-1$
         group.setDisplayName("Init Parameters"); //$NON-NLS-1$
         newWmPortletType.getPortletPreferenceGroups().getGroup().add(group);

         newWmPortletType.setPortletPreferences(wmFactory.createPortletPreferencesType());
         // For each portlet.xml preference, the matching wm preference from the source entry is
         // reused if one exists, otherwise a new one is created. Display name, scope "user" and a
         // "text" editor are filled in only where missing. A reused entry is the same object held
         // in wmPortletType's list, so setting its name and group changes it there too.
         if (newPortletType.getPortletPreferences() != null) {
            @SuppressWarnings("unchecked")
            List<PreferenceType> preferences = newPortletType.getPortletPreferences().getPreferences();
            for (int i = 0; i < preferences.size(); i++) {
               PreferenceType prefType = preferences.get(i);
               PortletPreferenceType portletPreference =
                        findPortletPreferenceType(prefType.getName().getValue(), i, wmPortletType);
               if (portletPreference == null) {
                  portletPreference = wmFactory.createPortletPreferenceType();
               }

               portletPreference.setName(prefType.getName().getValue());
               portletPreference.setGroup("portlet-preferences"); //$NON-NLS-1$
               if (StringTools.isEmpty(portletPreference.getDisplayName())) {
                  portletPreference.setDisplayName(prefType.getName().getValue());
               }
               if (StringTools.isEmpty(portletPreference.getScope())) {
                  portletPreference.setScope("user"); //$NON-NLS-1$
               }
               if (portletPreference.getPropertyEditor() == null) {
                  portletPreference.setPropertyEditor(wmFactory.createPropertyEditorType());
                  portletPreference.getPropertyEditor().setType("text"); //$NON-NLS-1$
               }

               newWmPortletType.getPortletPreferences().getPreference().add(portletPreference);
            }
         }

         return new PortletDescriptorWrapper(newPortletApp, newWmPortletApp);
      } catch (JAXBException e) {
         throw new PortalException(e);
      }
   }

   // Looks up the mechanics currently bound to uri and returns a descriptor that names its runtime
   // class, so the new portlet gets the same mechanics implementation.
   protected String generatePortletMechanicsDescriptorEx(String portletApp, String portletName, String uri)
            throws PortalException {
      IPortletProvider pp = PortalSystem.getComponentProvider(IPortletProvider.class);
      IURI defaultPortletURI = pp.acquireURI(uri);

      IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
      IMechanics mechanics = mm.getMechanics(defaultPortletURI);
      return generatePortletMechanicsDescriptor(portletApp, portletName, mechanics.getClass().getName());
   }

   // E.g. ("p", "p", "x.Y") gives <Mechanics><Category name="p"><Mechanic name="p" class="x.Y"
   // enabled="true"/></Category></Mechanics>.
   protected String generatePortletMechanicsDescriptor(String portletApp, String portletName, String mechanicsClassName) {
      StringBuffer sb = new StringBuffer();
      sb.append("<Mechanics><Category name=\""); //$NON-NLS-1$
      sb.append(portletApp);
      sb.append("\"><Mechanic name=\""); //$NON-NLS-1$
      sb.append(portletName);
      sb.append("\" class=\""); //$NON-NLS-1$
      sb.append(mechanicsClassName);
      sb.append("\" enabled=\"true\"/></Category></Mechanics>"); //$NON-NLS-1$
      return sb.toString();
   }

   // The output is the provider's combined descriptor; prepareDynamicJSR168Wrapper reads it as a
   // length line, that many characters of portlet.xml, another line, then wm-portlet.xml.
   protected String serializeWrapper(PortletDescriptorWrapper wrapper) throws PortalException {
      try {
         StringWriter writer = new StringWriter();
         PortletProvider.savePortletDescriptor(wrapper, writer);
         return writer.toString();
      } catch (IOException e) {
         throw new PortalException(e);
      }
   }

   // Overwrites the application's WEB-INF portlet.xml and wm-portlet.xml with the full descriptors
   // from the wrapper, which include the source portlet and the new one. It then returns a
   // single-portlet wrapper built from the new entries.
   protected PortletDescriptorWrapper prepareDynamicJSR168Wrapper(PortletDescriptorWrapper wrapper, String portletName)
            throws PortalException, IOException, MalformedURLException {
      // serialize out of the wrapper for use by a portlet service
      String tempDescriptor = serializeWrapper(wrapper);

      // split the serialized descriptor into portlet.xml and wm-portlet.xml
      BufferedReader reader = new BufferedReader(new StringReader(tempDescriptor));
      // The first line holds the portlet.xml length, e.g. "120" makes the next 120 characters
      // portlet.xml.
      int length = Integer.parseInt(reader.readLine().trim());
      char[] chars = new char[length];
      reader.read(chars);
      String portletXML = new String(chars);
      reader.readLine(); // skip the line length for wm-portlet.xml
      // Everything left in the stream becomes wm-portlet.xml.
      String wmPortletXML = StringTools.toString(reader);

      // get the web application
      IPortletApplication portletApplication = getPortletApplication(portletName);

      // locate portlet.xml
      URL portletXMLLocation = portletApplication.getServletContext().getResource("/WEB-INF/portlet.xml"); //$NON-NLS-1$
      // Both files are opened through FileUtil persistent streams, using the URLs that the servlet
      // context gives for the WEB-INF paths.
      Writer portletXMLWriter = new BufferedWriter(new OutputStreamWriter(FileUtil.getPersistentStream(portletXMLLocation
               .toString())));

      // locate wm-portlet.xml
      URL wmPortletXMLLocation = portletApplication.getServletContext().getResource("/WEB-INF/wm-portlet.xml"); //$NON-NLS-1$
      Writer wmPortletXMLWriter = new BufferedWriter(new OutputStreamWriter(FileUtil
               .getPersistentStream(wmPortletXMLLocation.toString())));

      // write out the new portlet.xml and wm-portlet.xml
      portletXMLWriter.write(portletXML);
      wmPortletXMLWriter.write(wmPortletXML);
      // Closing flushes the buffered writers; without it the files could be left partly written.
      portletXMLWriter.close();
      wmPortletXMLWriter.close();

      // prepare the wrapper
      com.talrero.portal.schema.portletapp.PortletType portletType = getPortletType(wrapper, portletName);
      com.talrero.portal.schema.wmportletapp.PortletType wmPortletType = getWmPortletType(wrapper, portletName);
      wrapper = prepareJSR168PortletDescriptorWrapper(portletName, portletType, wmPortletType, portletApplication.getWebApp());
      return wrapper;
   }

   // Keeps the text after the first marker, e.g. "a___b___c" gives "b___c"; a name without the
   // marker is returned unchanged.
   private static String extractPortletName(String portletTypeName) {
      int index = portletTypeName.indexOf(JSR168_MARKER);
      if (index != -1) {
         portletTypeName = portletTypeName.substring(index + JSR168_MARKER.length());
      }

      return portletTypeName;
   }

   // Keeps the text before the first marker, e.g. "a___b___c" gives "a"; a name without the marker
   // is returned unchanged.
   private static String extractPortletAppName(String portletTypeName) {
      int index = portletTypeName.indexOf(JSR168_MARKER);
      if (index != -1) {
         portletTypeName = portletTypeName.substring(0, index);
      }

      return portletTypeName;
   }

   // Linear search that returns the first portlet.xml entry whose trimmed name equals the plain
   // name, ignoring case; null when none matches.
   public static PortletType getPortletType(PortletDescriptorWrapper wrapper, String portletTypeName) {
      String plainPortletName = extractPortletName(portletTypeName);

      PortletType portletType = null;
      PortletType testPortletType = null;
      for (Iterator it = wrapper.getPortletApp().getPortlets().iterator(); it.hasNext();) {
         testPortletType = (PortletType) it.next();
         if (testPortletType.getPortletName().getValue().trim().equalsIgnoreCase(plainPortletName)) {
            portletType = testPortletType;
            break;
         }
      }

      return portletType;
   }

   // Same search over wm-portlet entries; their names are compared without trimming, ignoring
   // case.
   public static com.talrero.portal.schema.wmportletapp.PortletType getWmPortletType(PortletDescriptorWrapper wrapper,
            String portletTypeName) {
      String plainPortletName = extractPortletName(portletTypeName);

      com.talrero.portal.schema.wmportletapp.PortletType wmPortletType = null;
      com.talrero.portal.schema.wmportletapp.PortletType testWmPortletType = null;
      for (Iterator it = wrapper.getWmPortletApp().getWmPortlet().iterator(); it.hasNext();) {
         testWmPortletType = (com.talrero.portal.schema.wmportletapp.PortletType) it.next();
         if (testWmPortletType.getPortletName().equalsIgnoreCase(plainPortletName)) {
            wmPortletType = testWmPortletType;
            break;
         }
      }

      return wmPortletType;
   }

   // Checks the entry at firstGuess, then scans the whole list, comparing names case-sensitively.
   // Returns null when the wm type or its preferences are null, or when no name matches.
   private static PortletPreferenceType findPortletPreferenceType(String name, int firstGuess,
            com.talrero.portal.schema.wmportletapp.PortletType wmPortletType) {
      if (wmPortletType == null) {
         return null;
      }

      PortletPreferencesType portletPreferences = wmPortletType.getPortletPreferences();
      if (portletPreferences == null) {
         return null;
      }

      List<PortletPreferenceType> preferencesList = portletPreferences.getPreference();
      if (preferencesList.size() > firstGuess) {
         PortletPreferenceType preferenceType = preferencesList.get(firstGuess);
         if (name.equals(preferenceType.getName())) {
            return preferenceType;
         }
      }
      for (PortletPreferenceType preferenceTypeCandidate : preferencesList) {
         if (name.equals(preferenceTypeCandidate.getName())) {
            return preferenceTypeCandidate;
         }
      }

      return null;
   }

   // Creates a new entry whose fields are set from the original's references and whose lists are
   // filled with addAll of the original's elements. Only the portlet name gets a new name object,
   // holding the trimmed original value.
   protected com.talrero.portal.schema.portletapp.PortletType clonePortletType(
            com.talrero.portal.schema.portletapp.PortletType portletType) throws JAXBException {
      com.talrero.portal.schema.portletapp.ObjectFactory portletObjectFactory =
               new com.talrero.portal.schema.portletapp.ObjectFactory();
      com.talrero.portal.schema.portletapp.PortletType newPortletType = portletObjectFactory.createPortletType();
      newPortletType.setExpirationCache(portletType.getExpirationCache());
      newPortletType.setPortletInfo(portletType.getPortletInfo());
      newPortletType.setPortletClass(portletType.getPortletClass());
      newPortletType.setPortletPreferences(portletType.getPortletPreferences());
      newPortletType.setResourceBundle(portletType.getResourceBundle());
      newPortletType.getInitParams().addAll(portletType.getInitParams());
      newPortletType.getDescriptions().addAll(portletType.getDescriptions());
      newPortletType.getDisplayNames().addAll(portletType.getDisplayNames());
      newPortletType.getSecurityRoleReves().addAll(portletType.getSecurityRoleReves());
      newPortletType.getSupportedLocales().addAll(portletType.getSupportedLocales());
      newPortletType.getSupports().addAll(portletType.getSupports());
      newPortletType.setPortletName(portletObjectFactory.createPortletNameType());
      newPortletType.getPortletName().setValue(portletType.getPortletName().getValue().trim());
      return newPortletType;
   }

   // Creates a new wm entry from the original's field values and list elements, with the same
   // portlet name; callers rename it afterwards.
   protected com.talrero.portal.schema.wmportletapp.PortletType cloneWmPortletType(
            com.talrero.portal.schema.wmportletapp.PortletType origWmPortletType) throws JAXBException {
      com.talrero.portal.schema.wmportletapp.ObjectFactory wmPortletObjectFactory =
               new com.talrero.portal.schema.wmportletapp.ObjectFactory();
      com.talrero.portal.schema.wmportletapp.PortletType newWmPortletType = wmPortletObjectFactory.createPortletType();
      newWmPortletType.getAlias().addAll(origWmPortletType.getAlias());
      newWmPortletType.setCategory(origWmPortletType.getCategory());
      newWmPortletType.setIcon(origWmPortletType.getIcon());
      newWmPortletType.setMaxServerVersion(origWmPortletType.getMaxServerVersion());
      newWmPortletType.setMinServerVersion(origWmPortletType.getMinServerVersion());
      newWmPortletType.setPortletController(origWmPortletType.getPortletController());
      newWmPortletType.setPortletName(origWmPortletType.getPortletName());
      newWmPortletType.setPortletPreferenceGroups(origWmPortletType.getPortletPreferenceGroups());
      newWmPortletType.setPortletPreferences(origWmPortletType.getPortletPreferences());
      newWmPortletType.getRequiredComponent().addAll(origWmPortletType.getRequiredComponent());
      newWmPortletType.setStatus(origWmPortletType.getStatus());
      newWmPortletType.setVersion(origWmPortletType.getVersion());
      newWmPortletType.setXtype(origWmPortletType.getXtype());
      return newWmPortletType;
   }
}
