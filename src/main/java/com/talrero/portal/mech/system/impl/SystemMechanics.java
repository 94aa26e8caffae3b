/*
 * Provides system-level mechanics as an OSGi component: raising system-property change events,
 * importing core components from XML configuration, and computing dependency names from an XML
 * import document. Component import loads a provider's XML config and selects elements with the
 * provider's query string. It re-registers each component whose file properties differ from the
 * live component's, then recurses into any resulting component that is itself a provider.
 * Dependency computation walks every element of a document and of its resolvable includes, mapping
 * element and attribute names to dependency names. That mapping comes from a properties table that
 * is loaded on first use into two instance maps and reused by later calls.
 */
package com.talrero.portal.mech.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.ISystemPropertyEvent;
import com.talrero.portal.event.impl.SystemPropertyEvent;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.impl.Mechanics;
import com.talrero.portal.mech.system.IDependencyFileLocator;
import com.talrero.portal.mech.system.ISystemMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.impl.InitComponentData;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.obj.DifferenceEntry;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;

@Component(service = {ISystemMechanics.class, IMechanics.class}, property = { "name:String=system", "category:String=system" }, immediate = true)
public class SystemMechanics extends Mechanics implements ISystemMechanics {

	// getClass() is used rather than a class literal, so a subclass logs under its own class name.
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		super.activate(config);
	}

	@Deactivate
	protected void deactivate() {
		super.deactivate();
	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.system.ISystemMechanics#fireSystemPropertyEvent(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void fireSystemPropertyEvent(String propertyName, String oldPropertyValue, String newPropertyValue) throws PortalException {
		// The property name, old value and new value travel together as one entry; the event is
		// built around it and raised at once, and any PortalException propagates to the caller.
		DifferenceEntry propertyEntry = new DifferenceEntry(propertyName, oldPropertyValue, newPropertyValue);
		ISystemPropertyEvent event = new SystemPropertyEvent(propertyEntry);
		event.raise();
	}


    // Properties keys are element names, or attribute names when prefixed with ATTRIBUTE_PREFIX;
    // values are comma-separated dependency names, or empty.
    protected static final String DEPENDENCY_CONFIG = "config:/xmlDependencyConfig.properties";
	// A config location ending with this suffix is treated as non-XML and skipped by
	// importCoreComponents before any parsing.
	protected static final String PROPERTIES_SUFFIX_HINT = ".properties";
	protected static final String ATTRIBUTE_PREFIX = "attribute.";
	// One shared marker for names mapped to an empty value: such a name contributes no
	// dependencies, and unlike an unmapped element name it is not added itself.
	protected static final DependencyEntry EMPTY_ENTRY = new DependencyEntry(true);
	// Lower-cased element name to entry; it stays null until initDependencyList runs, and
	// computeDependenciesFromXMLImport uses that null as its trigger to load.
	protected Map<String, DependencyEntry> m_dependencyElements;
	// Lower-cased attribute name, with ATTRIBUTE_PREFIX stripped, to entry; filled together with
	// m_dependencyElements.
	protected Map<String, DependencyEntry> m_dependencyAttributes;

	// Dependency names for one element or attribute name; the empty form leaves m_entries null, so
	// callers check isEmpty() before getEntries().
	protected static class DependencyEntry {
    	protected boolean m_isEmpty;
    	protected String[] m_entries;

    	public DependencyEntry(final boolean p_empty) {
    		m_isEmpty = p_empty;
    	}

    	public DependencyEntry(final String[] p_entries) {
    		m_entries = p_entries;
    		m_isEmpty = false;
    	}

       	public boolean isEmpty() {
    		return m_isEmpty;
    	}

       	public String[] getEntries() {
    		return m_entries;
    	}

	 }

	/*
	 * (non-Javadoc)
	 *
	 * @see com.talrero.portal.mech.system.ISystemMechanics#importCoreComponents(com.talrero.portal.system.IComponentProvider,
	 *      com.talrero.portal.service.meta2.thing.IThingID,
	 *      java.lang.String)
	 */
	@SuppressWarnings("unchecked")
	public List<IComponent> importCoreComponents(IComponentProvider componentProvider, IThingID userId, String configLocation) throws PortalException {

		// Collects components registered here and in every nested provider; an empty list is
		// returned whenever nothing is imported.
		List<IComponent> componentList = new ArrayList<IComponent>();

		// Get config location
		//
		if (StringTools.isEmpty(configLocation)) {
			configLocation = componentProvider.getComponentData().getConfigFile();
			if (configLocation == null) {
				logger.info("Unable to find configLocation for component: " + componentProvider.getComponentName() + ".  Skipping import");
				return componentList;
			}
		}

		Element configInfo = null;
		try {
			// A .properties location is rejected before parsing and logged the same way as a load
			// failure.
			if (configLocation.endsWith(PROPERTIES_SUFFIX_HINT)){
				logger.info("Did not find a valid xml file for importCoreComponents for component: " + componentProvider.getComponentName() + ".  Skipping import");
				return componentList;
			}
			configInfo = XMLUtil.loadDocument(configLocation).getDocumentElement();
		} catch(Exception e) {
			logger.info("Did not find a valid xml file for importCoreComponents for component: " + componentProvider.getComponentName() + ".  Skipping import");
			return componentList;
		}

		// Each node the provider's query selects is cast to Element, so the query must select
		// elements only.
		NodeIterator nodeList = XMLUtil.selectNodeIterator(configInfo, componentProvider.getComponentQueryString());
		for (Node node = nodeList.nextNode(); node != null; node = nodeList.nextNode()) {
			Element configElem = (Element) node;

			String compKey = ComponentUtil.constructComponentKey(configElem);
			IInitializableComponentData initCompData = InitComponentData.newInstance(configElem);
			Map<String, Object> configProps = initCompData.getProperties();

			// The live component is found by a key built from the element; if it is missing or has
			// no data, the file properties are compared against an empty map.
			IComponent component = componentProvider.getComponent(compKey);
			Map<String, Object> componentProps = Collections.emptyMap();
			if (component != null) {
				if (component.getComponentData() != null) {
					componentProps = component.getComponentData().getProperties();
				}
			}

			// Find whether the componentData given in configInfo is different from component itself
			//
			if (!configEquals(configProps, componentProps)) {
				component = componentProvider.<IComponent>registerComponent(initCompData, true);
				componentList.add(component);
			}

			// Recurse into nested component providers to import all their Components too
			//
			if (component instanceof IComponentProvider) {
				logger.info("ImportCoreComponents is recursing into nested component provider: " + component.getComponentName());
				String nestedConfigLocation = null;
				IComponentProvider nestedComponentProvider = (IComponentProvider) component;
				IComponentData componentData = nestedComponentProvider.getComponentData();
				if (componentData != null) {
					nestedConfigLocation = componentData.getConfigFile();
				}
				componentList.addAll(importCoreComponents(nestedComponentProvider, userId, nestedConfigLocation));
			}

		}
		return componentList;
	}

	/**
	 * Returns true if the "comparable" properties of configFromFile
	 * matching the same keys as configFromComponent will be equals.
	 */
	private static boolean configEquals(Map<String, Object> configFromFile, Map<String, Object> configFromComponent) {

		// Only keys present in the file map are checked, and extra keys in the component map are
		// ignored. Example: file {class=a.B} against component {componentClassName=a.B} finds no
		// "class" key, falls back to componentClassName, and compares equal.
		for (Iterator<Map.Entry<String, Object>> it = configFromFile.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			Object key = entry.getKey();
			Object checkValue = configFromComponent.get(key);
			if (checkValue==null && key.equals("class")) {
				checkValue = configFromComponent.get("componentClassName");
			}
			// Component values are compared by their string form; a missing value becomes "".
			checkValue = (checkValue!=null ? checkValue.toString() : "");

			if (!ObjectUtil.equal(entry.getValue(), checkValue)) {
				return false;
			}
		}
		return true;
	}

	public List<String> computeDependenciesFromXMLImport(final String p_xmlLocation) throws PortalException {

		// With no locator, include elements are recorded but never followed.
		return computeDependenciesFromXMLImport(p_xmlLocation, null);

	}

	/* (non-Javadoc)
	 * @see com.talrero.portal.mech.system.ISystemMechanics#computeDependenciesFromXMLImport(java.lang.String, com.talrero.portal.mech.system.IDependencyFileLocator)
	 */
	public List<String> computeDependenciesFromXMLImport(final String p_xmlLocation, final IDependencyFileLocator p_dependencyLocator) throws PortalException {

		// The first call loads the dependency table; later calls reuse the loaded maps.
		if (m_dependencyElements==null) {
    		initDependencyList();
    	}

    	// The set removes duplicate names. stackGuard records each include location already seen,
    	// so every location is parsed at most once and include cycles end.
    	Set<String> depSet = new HashSet<String>();
    	Set<String> stackGuard = new HashSet<String>();
    	try {
			// An IOException from opening or reading is wrapped in PortalException. The returned
			// list follows HashSet order, which is unspecified.
			computeDep(FileUtil.getInputStream(p_xmlLocation), depSet, stackGuard, p_dependencyLocator);
		} catch (IOException e) {
			throw new PortalException(e);
		}

    	return new ArrayList<String>(depSet);

	}


	@SuppressWarnings("unchecked")
	private void computeDep(final InputStream p_xmlStream, final Set<String> p_depSet, final Set<String> p_guardSet, final IDependencyFileLocator p_dependencyLocator) throws IOException {

		// A null document ends this document's scan without error.
		Document doc = XMLUtil.loadDocumentFromInputStream(p_xmlStream);
		if (doc==null) {
			return;
		}
		Element importElem = doc.getDocumentElement();

		NodeList nodeList = XMLUtil.selectNodeList(importElem, "//*");
		int length = nodeList.getLength();
		for (int i=0; i<length; i++) {
			Node node = nodeList.item(i);
			// Names are lower-cased to match the keys, which initDependencyList also lower-cases.
			String nodeName = node.getNodeName().toLowerCase();

			// A config element with depCheck="false" stops the scan of this whole document, not
			// just that element; names collected before it are kept.
			if ("config".equals(nodeName) && node.getNodeType() == Node.ELEMENT_NODE && (((Element) node).getAttribute("depCheck").equals("false")) ) {
				// This element is flagged as do-no-check
				return;
			}


			// Element names are looked up in the element map; an unmapped element name is added as
			// a dependency itself.
			addDependency(nodeName, p_depSet, m_dependencyElements, false);

			// Special handling for "include" element.  Gotta recursively check the include.
			//
			if ("include".equals(nodeName)) {
				// The include location is read from an attribute that is also named "include".
				Node nodeAttr = node.getAttributes().getNamedItem("include");
				if (nodeAttr != null) {
					String location = nodeAttr.getNodeValue();
					// The location is marked before it is resolved, so one that cannot be resolved
					// is not tried again.
					if (!StringTools.isEmpty(location) && !p_guardSet.contains(location) ) {
						p_guardSet.add(location);
						InputStream includeStream = null;
						// Resolve the include through the dependency locator
						if (p_dependencyLocator!=null) {
							includeStream = p_dependencyLocator.resolveDependencyStream(location);
						}

						// An include the locator cannot resolve is skipped silently.
						if (includeStream != null) {
							computeDep(includeStream, p_depSet, p_guardSet, p_dependencyLocator);
						}
					}
				}
			}

			// Each attribute name is lower-cased and looked up in the attribute map; unmapped
			// attribute names add nothing.
			NamedNodeMap attributes = node.getAttributes();
			int len = attributes.getLength();
			for (int j=0; j<len; j++) {
				Node attributeNode = attributes.item(j);
				String attributeName = attributeNode.getNodeName().toLowerCase();
				addDependency(attributeName, p_depSet, m_dependencyAttributes, true);
			}


		}
	}

	// An unmapped element name adds itself, while an unmapped attribute name adds nothing. An
	// empty entry adds nothing, and any other entry adds each listed name. Example: with
	// "button=script,style", an element named button adds "script" and "style" but not "button".
	protected void addDependency(final String p_name, final Set<String> p_depSet, final Map<String, DependencyEntry> p_dependencyList, final boolean p_attribute) {
		DependencyEntry dependencyEntry = p_dependencyList.get(p_name);
		if (dependencyEntry==null) {
			if (!p_depSet.contains(p_name) && !p_attribute) { // Yes, this name is a element name so add it
				p_depSet.add(p_name);
			}
		} else if (!dependencyEntry.isEmpty()) {
			String[] entries = dependencyEntry.getEntries();
			for (int i=0; i<entries.length; i++) {
				if (!p_depSet.contains(entries[i])) {
					p_depSet.add(entries[i]);
				}
			}
		}
	}

	protected void initDependencyList() throws PortalException {
		Properties props = null;
		try {
			// A missing or unreadable table is reported as PortalException, and both maps stay
			// null, so the next call tries the load again.
			props = FileUtil.loadPropertiesFile(DEPENDENCY_CONFIG);
		} catch(IOException e) {
			throw new PortalException(e);
		}

		// Both maps are created only after a successful load and are filled from every property.
		m_dependencyElements = new HashMap<String, DependencyEntry>();
		m_dependencyAttributes = new HashMap<String, DependencyEntry>();

		for(Iterator<Map.Entry<Object, Object>> it = props.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<Object, Object> entry = it.next();
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			// The prefix must be at position 0. For example, "attribute.onclick=script" goes into
			// the attribute map under the key "onclick".
			boolean isAttribute = key.indexOf(ATTRIBUTE_PREFIX) == 0;
			Map<String, DependencyEntry> dependencyMap = m_dependencyElements;
			if (isAttribute) {
				key = key.substring(ATTRIBUTE_PREFIX.length());
				dependencyMap = m_dependencyAttributes;
			}

			// An empty value maps the name to EMPTY_ENTRY, which suppresses the name instead of
			// adding it.
			if (StringTools.isEmpty(value)) {
				dependencyMap.put(key.toLowerCase(), EMPTY_ENTRY);
			} else {
				// The value is split as CSV and each part is trimmed, so "a, b" yields "a" and
				// "b". Keys are lower-cased, but values keep their case.
				String[] entries = StringTools.getArrayFromCsvString(value);
				for (int i=0; i<entries.length; i++) {
					entries[i] = entries[i].trim();
				}
				dependencyMap.put(key.toLowerCase(), new DependencyEntry(entries));
			}
		}
	}

}
