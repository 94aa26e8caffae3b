/*
 * Keeps a registry of property editors that the OSGi runtime binds and unbinds at any time,
 * storing each enabled editor in the inherited component map under a key built from its service
 * properties and making this manager its component provider. Lookups go through getComponent,
 * either by a type name or by walking a Java class's hierarchy down to the editor registered under
 * Object's name. getDescriptors groups the descriptor of every registered editor by its "category"
 * property and titles each group from the localized Framework resource bundle.
 */
package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.impl.Manager;
import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorCategoryDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorManager;
import com.talrero.portal.framework.propertyeditor.impl.descriptor.PropertyEditorCategoryDescriptor;
import com.talrero.portal.resources.Framework;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IDBOStorageService;
import com.talrero.portal.service.meta2.IMetaManager;
import com.talrero.portal.system.ComponentUtil;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IInitializableComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;
import com.talrero.rtl.util.obj.MapUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(
    service = {
        IPropertyEditorManager.class,
        IComponentProvider.class
    },
    property = {
        "name:String=propertyEditorManager",
        "configFile:String=config:/propertyEditor.xml"
    },
    immediate = true
)
public class PropertyEditorManager extends Manager implements IPropertyEditorManager
{
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  public PropertyEditorManager()
  {
    super();
    // Runs in the constructor so the component map exists before Declarative Services calls the
    // bind methods, which happen after construction and before activate.
    initComponentsMap();
  }

  @Reference(
     policy = ReferencePolicy.DYNAMIC, 
     cardinality = ReferenceCardinality.MULTIPLE)
  protected void bindPropertyEditor(IPropertyEditor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) logger.trace( "Bound IPropertyEditor: {}", componentName);
    // Editors without a key, or disabled by configuration, are skipped, so they never get this
    // manager as provider and lookups cannot find them.
    if ((componentName != null) && (isComponentEnabled(componentName))) {
      handler.setComponentProvider(this  );
      m_components.put(componentName, handler);
    }
  }
  
  protected void unbindPropertyEditor(IPropertyEditor handler, Map<String, Object> config) {
    String componentName = ComponentUtil.constructComponentKey(config);
    if (logger.isTraceEnabled()) logger.trace( "Unbound IPropertyEditor: {}", componentName);
    if (m_components != null) {
      // The two-argument remove deletes the entry only while the key still maps to this same
      // handler, so unbinding an old editor does not evict a newer one bound under the same key.
      m_components.remove(componentName, handler);
    }
    // The provider is cleared even when the editor was never stored, for example because it was
    // disabled.
    handler.setComponentProvider(null);
  }
  
  // These references only log, but as mandatory static references they hold back activation until
  // the services are available.
  @Reference
  protected void bindEventSystem(IEventContainerSupport eventSystem) {
    if (logger.isTraceEnabled()) logger.trace( "Bound IEventContainerSupport");
  }
  
  @Reference
  protected void bindMetaManager(IMetaManager metaManager) {
    if (logger.isTraceEnabled()) logger.trace( "Bound IMetaManager");
  }
  
  // The target filter accepts only the storage service whose metaContext property is "default".
  @Reference(target="(metaContext=default)")
  protected void bindDBOStorageService(IDBOStorageService service) {
    if (logger.isTraceEnabled()) logger.trace( "Bound IDBOStorageService");
  }
  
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
  
  @Override
  protected IComponentData _registerComponent(IInitializableComponentData initializableComponentData) throws InitializationException, PortalException {
    return super._registerComponent(initializableComponentData);
  }
  
  
  /**
   * @see IPropertyEditorManager#getPropertyEditor(java.lang.String)
   */
  public IPropertyEditor getPropertyEditor(String type) {
    return (IPropertyEditor) getComponent(type);
  }

  /**
   * Looks up an editor registered for the class, its interfaces or any of its superclasses,
   * falling back to the editor registered for {@link Object}.
   */
  public IPropertyEditor getPropertyEditor(Class<?> type) {
    // For ArrayList the keys tried are java.util.ArrayList, then its directly declared interfaces
    // such as java.util.List, then AbstractList and its interfaces, and so on up the chain;
    // superinterfaces of an interface are not searched. A null type goes straight to the Object
    // fallback.
    while (type != null) {
      Object editor = getComponent(type.getName());
      if (editor != null) return (IPropertyEditor) editor;
      else {
        Class<?>[] interfaces = type.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
          editor = getComponent(interfaces[i].getName());
          if (editor != null) return (IPropertyEditor) editor;
        }
      }
      type = type.getSuperclass();
    }
    return getPropertyEditor(Object.class.getName());
  }

  /**
   * @see IPropertyEditorManager#getDescriptors(com.talrero.portal.bizPolicy.IContext)
   */
  public IPropertyEditorCategoryDescriptor[] getDescriptors(IContext context) throws PortalException {
    Map<String, List<IPropertyEditorDescriptor>> categorizedDescriptors = new HashMap<>();
    Map<String, ?> components = getComponents();
    Collection<?> values = components.values();
    for (Object object : values) {
      if (object instanceof IPropertyEditor) {
        IPropertyEditor editor = (IPropertyEditor) object;
        // Editors without a "category" property are grouped under "editors".
        String category = MapUtils.getStringDef(editor.getComponentData().getProperties(), "category", "editors");
        IPropertyEditorDescriptor descriptor = editor.getDescriptor(context);
        // An editor whose descriptor is null is left out of every category.
        if (descriptor != null) {
          List<IPropertyEditorDescriptor> list = categorizedDescriptors.get(category);
          if (list == null) {
            list = new ArrayList<>();
            categorizedDescriptors.put(category, list);
          }
          list.add(descriptor);
        }
      }
    }
    IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
    ResourceBundle frameworkBundle = gp.getResourceLoader().getResourceBundle(Framework.class, context.getLocale());
    // The array has one slot per distinct category; its order follows HashMap iteration, so
    // callers cannot rely on it.
    IPropertyEditorCategoryDescriptor[] descriptors = new IPropertyEditorCategoryDescriptor[categorizedDescriptors.size()];
    Set<Map.Entry<String, List<IPropertyEditorDescriptor>>> entrySet = categorizedDescriptors.entrySet();
    int idx = 0;
    for (Map.Entry<String, List<IPropertyEditorDescriptor>> entry : entrySet) {
      String name = entry.getKey();
      String title = null;
      try {
        // For category "text" the key is "property-editor.category.text.title"; a missing key
        // throws, is caught below and leaves the title null.
        title = frameworkBundle.getString(String.format("property-editor.category.%s.title", name));
      }
      catch (Exception e) {
        // ok, bundle not available
      }
      // A missing or empty localized title falls back to the raw category name.
      if (StringTools.isEmpty(title)) {
        title = name;
      }
      IPropertyEditorDescriptor[] descArray = entry.getValue().toArray(new IPropertyEditorDescriptor[0]);
      descriptors[idx++] = new PropertyEditorCategoryDescriptor(name, title, descArray);
    }
    return descriptors;
  }
  
  
  // FOLDERS
  public static final String FOLDER_PROPERTY_EDITOR_MANAGER = "folder.propertyEditorManager";
}
