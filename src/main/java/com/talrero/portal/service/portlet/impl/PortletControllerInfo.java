/*
 * Builds and holds a portlet's controller metadata: layouts by name, an ordered list of visible
 * layouts with one default, and method groups that map method names to method descriptors. The
 * constructor reads layouts and methods from a parsed controller descriptor when one is given.
 * Otherwise it derives one layout per .jsp or .nbsp file in the portlet's web folder. It then adds
 * the built-in "return" and "void" methods, and adds a "cancel" method and a "helpLayout" layout
 * only when they are not already defined. The nested LayoutInfo and MethodInfo classes point back
 * to the controller to resolve layouts, localized captions and the bean class, and MethodInfo
 * looks up its reflective Method lazily and caches it.
 */
package com.talrero.portal.service.portlet.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.schema.wmportletapp.ControllerLayoutType;
import com.talrero.portal.schema.wmportletapp.ControllerMethodType;
import com.talrero.portal.schema.wmportletapp.PortletControllerType;
import com.talrero.portal.service.portlet.info.IPortletControllerInfo;
import com.talrero.portal.service.portlet.info.IPortletLayoutInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodGroupInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodInfo;
import com.talrero.portal.service.portlet.info.IPortletMethodParamInfo;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletControllerInfo implements Serializable, IPortletControllerInfo {
	private static final long serialVersionUID = 8507706546565672722L;

	private Logger logger = LoggingUtils.getLogger("portlet", this.getClass()); // NOSONAR
	
	/**
	 * Key of the single method group the constructor creates; MethodGroupInfo's group name starts
	 * with this value, so lookups by this key find that group.
	 */
	public static String METHODGROUP_DEFAULT = "webapplication";
	
	/**
	 * Every layout by name, including helpLayout; adding a layout with a name already present
	 * replaces the map entry, but both entries stay in the visible list.
	 */
	protected Map<String, LayoutInfo> m_layouts = new HashMap<String, LayoutInfo>();
	/**
	 * Layouts in the order they were added, except helpLayout; a layout's position here is its
	 * index and is what getLayout(int) uses.
	 */
	protected List<LayoutInfo> m_visibleLayoutList = new ArrayList<LayoutInfo>();
	protected Map<String, IPortletMethodGroupInfo> m_methodGroups = new HashMap<String, IPortletMethodGroupInfo>();
	protected PortletInfo m_widgetInfo = null;
	/**
	 * The last visible layout added with the default flag set; on the descriptor path, if no
	 * layout has the flag, the first visible layout is used instead.
	 */
	protected IPortletLayoutInfo m_defaultLayout = null; 
	protected String m_beanClassName = null;
	protected int m_beanSelfDestructLimit = 1;
	// 0: no controller, 1: controller, 2: restful controller
	protected int m_type = 1;

    private static final String JSP_EXT = ".jsp";
    private static final String NBSP_EXT = ".nbsp";

	public PortletControllerInfo(PortletInfo widgetInfo, PortletControllerType controllerType) {
		m_widgetInfo = widgetInfo;
		if (controllerType != null) {
			m_type = 1;
			setBeanSelfDestructLimit(controllerType.getBeanSelfDestructLimit());
			// Only the exact string "restful" gives type 2; any other value, including null, gives
			// type 1.
			if ("restful".equals(controllerType.getType())) {
				m_type = 2;
			} else
				m_type = 1;			
			List<ControllerLayoutType> layouts = controllerType.getLayout();
			for (int i = 0; i < layouts.size(); i++) {
				ControllerLayoutType layout = layouts.get(i);
				LayoutInfo layoutInfo = new LayoutInfo(this, layout);
				addLayout(layoutInfo);
			}
			// If no descriptor layout is flagged default, the first visible layout becomes the
			// default, e.g. layouts [view, edit] with no flags give "view".
			if (m_defaultLayout == null && !m_visibleLayoutList.isEmpty())
				m_defaultLayout = m_visibleLayoutList.get(0);
			// All descriptor methods go into the one default group; two methods with the same name
			// leave only the last one in the map.
			if (controllerType.getMethod() != null) {
				MethodGroupInfo methodGroupInfo = new MethodGroupInfo(this);
				addMethodGroup(methodGroupInfo);
				List<ControllerMethodType> methods = controllerType.getMethod();
				for (int i = 0; i < methods.size(); i++) {
					ControllerMethodType method = methods.get(i);
					MethodInfo methodInfo = new MethodInfo(this, method);
					methodGroupInfo.addMethod(methodInfo);
				}
			}
		} else {
			m_type = 0;
			MethodGroupInfo methodGroupInfo = new MethodGroupInfo(this);
			addMethodGroup(methodGroupInfo);
			try {
				String portletHome = "/ui/portlets/" + widgetInfo.getTypeName(); 
				// The portlet's folder under the web root is resolved from its type name, and each
				// matching file becomes a layout.
				File file = new File(FileUtil.getRealLocation("webroot:/" + portletHome)); 
				// File.list returns null when the path is not a directory or cannot be read, and
				// it does not guarantee any order of names.
				String[] jsps = file.list(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(JSP_EXT) || name.endsWith(NBSP_EXT);
					}
				});
				// With no pages found, a single layout named "widget" is created, so this path
				// still yields at least one layout.
				if (jsps == null || jsps.length == 0) 
					jsps = new String[] { "widget.jsp" };

                boolean hasDefault = false;

				// Walks the names backwards. The result is the default flag when the name is
				// "widget", or for the entry at position 0 when no default has been found yet.
				// Example: [a.jsp, widget.jsp, b.nbsp] visits b (not default), widget (default)
				// and a (not default), and the visible list order becomes b, widget, a.
				for (int i = (jsps.length - 1); i >= 0; i--) {
					String impl = jsps[i];
					// Exactly one of the two indexOf calls is -1, so max picks the position of the
					// real extension: "main.jsp" gives 4 and then "main", and "home.nbsp" gives 4
					// and then "home".
					String name = impl.substring(0, Math.max(impl.indexOf(JSP_EXT), impl.indexOf(NBSP_EXT)));
					LayoutInfo portletLayoutInfo = new LayoutInfo(this);
					portletLayoutInfo.setName(name);
                    boolean isDefault = name.equals("widget") || (!hasDefault && i == 0);
                    hasDefault = hasDefault || isDefault;
                    portletLayoutInfo.setDefault(isDefault);
					addLayout(portletLayoutInfo);
				}
			} catch (Exception e) {
				// Any failure is only logged; the layouts added before it stay, and construction
				// goes on to add the built-in methods.
				logger.error(e.getMessage(), e);
			}
		}
		// "return" method
		IPortletMethodInfo methodInfo = new MethodInfo(this);
		methodInfo.setName("return");
		methodInfo.setClearState("after");
		// The default layout's name is copied now, so a later change of the default layout does
		// not affect the "return" method.
		methodInfo.setLayout(getDefaultLayout().getName());
		methodInfo.setImplementation("_return");
		((MethodGroupInfo)getMethodGroup(METHODGROUP_DEFAULT)).addMethod(methodInfo);
		// "void" method
		methodInfo = new MethodInfo(this);
		methodInfo.setName("void");
		// An implementation of "void" makes hasImplementation return false for this method.
		methodInfo.setImplementation("void");
		((MethodGroupInfo)getMethodGroup(METHODGROUP_DEFAULT)).addMethod(methodInfo);
        // "cancel" method
        if (!hasMethod("cancel")) {
    		// Added only when the descriptor did not define "cancel", so a descriptor's own
    		// "cancel" is kept.
    		methodInfo = new MethodInfo(this);
    		methodInfo.setName("cancel");
    		methodInfo.setClearState("after");
    		methodInfo.setLayout(getDefaultLayout().getName());
    		methodInfo.setImplementation("cancel");
    		((MethodGroupInfo)getMethodGroup(METHODGROUP_DEFAULT)).addMethod(methodInfo);
        }
        // "helpLayout"
        if (!hasLayout("helpLayout")) {
        	LayoutInfo portletLayoutInfo = new LayoutInfo(this);
        	portletLayoutInfo.setName("helpLayout");
        	portletLayoutInfo.setImplementation("/ui/app/helpframe");
		 	// addLayout keeps helpLayout out of the visible list, so it can be reached by name but
		 	// not by index.
		 	addLayout(portletLayoutInfo);
        }
    }
	
    /**
     * Looks only in the default method group.
     */
    public boolean hasMethod(String methodName) 
    {
    	MethodGroupInfo mgi = (MethodGroupInfo)getMethodGroup(METHODGROUP_DEFAULT);
		return mgi.m_methods.get(methodName)!=null?true:false;
    }	
	
	
    public int getType()
    {
    	return m_type;
    }

    /**
     * The map entry is always stored; the visible list and the default are updated only for names
     * other than helpLayout, compared without regard to case.
     */
    protected void addLayout(LayoutInfo layoutInfo) {
		m_layouts.put(layoutInfo.getName(), layoutInfo);
		//It is possible that this layout could be hidden but still available.
        if (!"helpLayout".equalsIgnoreCase(layoutInfo.getName())) {
            m_visibleLayoutList.add(layoutInfo);
            if (layoutInfo.isDefault())
                m_defaultLayout = layoutInfo;
        } 
		// Sets the index to the layout's position in the visible list. For helpLayout this is the
		// index of the last visible layout, or -1 when there are none.
		layoutInfo.m_index = m_visibleLayoutList.size() - 1;
    }

	/**
	 * Groups are keyed by group name; adding a group with an existing name replaces the earlier
	 * one.
	 */
	protected void addMethodGroup(IPortletMethodGroupInfo methodGroupInfo) {
		m_methodGroups.put(methodGroupInfo.getGroup(), methodGroupInfo);
	}
	
	public String getBeanClassName() {
		return m_beanClassName;
	}
	
	public void setBeanClassName(String beanClassName) {
		m_beanClassName = beanClassName;
	}
	
	public int getBeanSelfDestructLimit() {
		return m_beanSelfDestructLimit;
	}
	
	public void setBeanSelfDestructLimit(int beanSelfDestructLimit) {
		m_beanSelfDestructLimit = beanSelfDestructLimit;
	}
    
    /**
     * Returns a new array in the order layouts were added, without helpLayout.
     */
    public IPortletLayoutInfo[] getLayouts() {
		return m_visibleLayoutList.toArray(new IPortletLayoutInfo[0]);
	}
	
	public IPortletMethodGroupInfo[] getMethodGroups() {
		// The order follows HashMap iteration, which is unspecified.
		return m_methodGroups.values().toArray(new IPortletMethodGroupInfo[0]);
	}
	
	/**
	 * Logs an error and returns null for an unknown group.
	 */
	public IPortletMethodGroupInfo getMethodGroup(String group) {
		MethodGroupInfo methodGroupInfo = (MethodGroupInfo)m_methodGroups.get(group);
		if (methodGroupInfo == null)
			logger.error("method group is not defined: " + group);
		return methodGroupInfo;
	}

	public boolean hasLayout(String name) {
		return m_layouts.containsKey(name);
	}

	/**
	 * Logs an error and returns null for an unknown name; unlike getLayout(int), this lookup also
	 * finds helpLayout.
	 */
	public IPortletLayoutInfo getLayout(String name) {
		IPortletLayoutInfo layout = (IPortletLayoutInfo)m_layouts.get(name);
		if (layout == null)
			logger.error("layout is not defined: " + name);
		return layout;
	}

	public IPortletLayoutInfo getLayout(int index) {
		// An index outside the visible list throws IndexOutOfBoundsException.
		return (IPortletLayoutInfo)m_visibleLayoutList.get(index);
	}
	
	public IPortletLayoutInfo getDefaultLayout() {
		if (m_defaultLayout == null) // must always have a default layout either explicitly or implicitly
			logger.error("default layout is not defined for " + m_widgetInfo.getTypeName());
		return m_defaultLayout;
	}
	
    public IPortletMethodInfo getMethod(String name) {
		return getMethod(name, METHODGROUP_DEFAULT);
	}
	
	/**
	 * Returns null when the group is missing. If the method is missing, MethodGroupInfo.getMethod
	 * logs and returns null.
	 */
	public IPortletMethodInfo getMethod(String name, String group) {
		IPortletMethodGroupInfo methodGroupInfo = getMethodGroup(group);
		if (methodGroupInfo == null) {
			logger.error("method is not defined: " + name);
			return null;
		}
		return methodGroupInfo.getMethod(name);
	}
	
	public String toString() {
		// Lists every layout, including helpLayout, then every group, in HashMap order.
		StringBuffer b = new StringBuffer(1024);
		b.append("Layouts:\n");
		Iterator<LayoutInfo> it = m_layouts.values().iterator();
		while (it.hasNext())
			b.append(it.next());
		b.append("Methods groups:\n");
		Iterator<IPortletMethodGroupInfo> it2 = m_methodGroups.values().iterator();
		while (it2.hasNext())
			b.append(it2.next());
		return b.toString();
	}

	/**
	 * Display settings for one layout. When not set, the size is 545 by 300, a title bar is shown,
	 * and the layout is not a popup.
	 */
	public static class LayoutInfo implements Serializable, IPortletLayoutInfo {
		private static final long serialVersionUID = -6717640154725512221L;

		protected PortletControllerInfo m_controllerInfo = null;
		protected String m_name = null;
		protected String m_caption = null;
		protected boolean m_default = false;
		protected boolean m_popup = false;
		protected boolean m_readonly = false;
		protected boolean m_alone = false;
		protected boolean m_titlebar = true;
		protected String m_outerLayout = null;
		protected int m_width = 545;
		protected int m_height = 300;
		/**
		 * Set by addLayout to the layout's position in the controller's visible list.
		 */
		protected int m_index = 0;
		protected String m_implementation = null;
		
		public LayoutInfo(PortletControllerInfo controllerInfo, ControllerLayoutType layout) {
			m_controllerInfo = controllerInfo;
			m_name = layout.getName();
			m_caption = layout.getDisplayName();
			// A missing default attribute counts as false.
			m_default = (layout.isDefault() == null ? false : layout.isDefault().booleanValue());
			m_implementation = layout.getImplementation();
		}
		
		public LayoutInfo(PortletControllerInfo controllerInfo) {
			m_controllerInfo = controllerInfo;
		}
		
		public String getName() {
			return m_name;
		}
		
		public boolean isPopup() {
			return m_popup;
		}
		
		public boolean isReadonly() {
			return m_readonly;
		}
		
		public boolean isAlone() {
			return m_alone;
		}
		
		public boolean hasTitlebar() {
			return m_titlebar;
		}
		
		public String getOuterLayout() {
			return m_outerLayout;
		}
		
		public int getWidth() {
			return m_width;
		}
		
		public int getHeight() {
			return m_height;
		}
		
		public int getIndex() {
			return m_index;
		}
		
		public String getImplementation() {
			// Falls back to the layout name, so a layout "edit" with no implementation resolves to
			// "edit".
			return (StringTools.isEmpty(m_implementation) ? m_name : m_implementation);
		}
        
        public void setName(String name) {
            m_name = name;
        }
		
		public void setPopup(boolean popup) {
			m_popup = popup;
		}
		
		public void setReadonly(boolean readonly) {
			m_readonly = readonly;
		}
		
		public void setAlone(boolean alone) {
			m_alone = alone;
		}
		
		public void setTitlebar(boolean titleBar) {
			m_titlebar = titleBar;
		}
		
		public void setOuterLayout(String outerLayout) {
			m_outerLayout = outerLayout;
		}
		
		public void setWidth(int width) {
			m_width = width;
		}
		
		public void setHeight(int height) {
			m_height = height;
		}
		
		public void setImplementation(String implementation) {
			m_implementation = implementation;
		}
        
        public boolean isDefault() {
            return m_default;
        }
        
        public void setDefault(boolean aDefault) {
            m_default = aDefault;
        }
		
		public String getCaption() {
			// Looks up "javax.portlet.layout.name." plus the name, e.g.
			// "javax.portlet.layout.name.edit". The fallback is the stored caption, or the name
			// when the caption is empty.
			return m_controllerInfo.m_widgetInfo.getLocalizedDescriptorString("javax.portlet.layout.name." + m_name, (StringTools.isEmpty(m_caption) ? m_name : m_caption));
		}
		
        public void setCaption(String caption) {
            m_caption = caption;
        }
		
		public String toString() {
			return "name: " +  m_name + " isDefault: " + m_default + " implementation: " + m_implementation + " caption: " + m_caption + "\n";
		}
	}
	
	/**
	 * Holds one group's methods keyed by name; adding a method with an existing name replaces the
	 * earlier one.
	 */
	public static class MethodGroupInfo implements Serializable, IPortletMethodGroupInfo {
		private static final long serialVersionUID = -2097793784048548808L;

		private Logger logger = LoggerFactory.getLogger(this.getClass()); // NOSONAR

		protected String m_group = PortletControllerInfo.METHODGROUP_DEFAULT;
		protected Map<String, IPortletMethodInfo> m_methods = new HashMap<String, IPortletMethodInfo>();
		protected boolean m_enabled = true;
		protected PortletControllerInfo m_controllerInfo = null;
		
		public MethodGroupInfo(PortletControllerInfo controllerInfo) {
			m_controllerInfo = controllerInfo;
		}
		
		public String getGroup() {
			return m_group;
		}
		
		public void setGroup(String group) {
			m_group = group;
		}
		
		protected void addMethod(IPortletMethodInfo methodInfo) {
			m_methods.put(methodInfo.getName(), methodInfo);
		}
	
		public IPortletMethodInfo getMethod(String name) {
			IPortletMethodInfo methodInfo = m_methods.get(name);
			if (methodInfo == null)
				logger.error("method is not defined: " + name);
			return methodInfo;
		}
		
		public IPortletMethodInfo[] getMethods() {
			return m_methods.values().toArray(new IPortletMethodInfo[0]);
		}
		
		public boolean isEnabled() {
			return m_enabled;
		}
	
		public void setEnabled(boolean enabled) {
			m_enabled = enabled;
		}
		
		public String toString() {
			StringBuffer b = new StringBuffer(1024);
			b.append("methods:\n");
			Iterator<IPortletMethodInfo> it = m_methods.values().iterator();
			while (it.hasNext())
				b.append(it.next());
			return b.toString();
		}
	}
	
	/**
	 * Describes one controller action: the layouts to show on success and on error, when to clear
	 * state, its parameters, and the bean method it runs.
	 */
	public static class MethodInfo implements Serializable, IPortletMethodInfo {
		private static final long serialVersionUID = 6555790359949346397L;

		private Logger logger = LoggerFactory.getLogger(this.getClass()); // NOSONAR

		protected String m_name = null;
		protected String m_layout = null;
		protected String m_errorLayout = null;
		/**
		 * Transient because reflective Method objects are not serializable; after deserialization
		 * it is null, and getMethod looks it up again.
		 */
		protected transient java.lang.reflect.Method m_method = null;
		protected boolean m_clearStateAfter = false;
		protected boolean m_clearStateBefore = false; 
		protected boolean m_axsrft = false;
		protected String m_caption = null;
		protected List<IPortletMethodParamInfo> m_params = new ArrayList<IPortletMethodParamInfo>();
		protected PortletControllerInfo m_controllerInfo = null;
		protected String m_implementation = null;
		/**
		 * Shared empty arrays returned when a method has no parameters.
		 */
		protected static final String[] METHOD_PARAMETER_NAMES1 = new String[]{};
		protected static final Class[] METHOD_PARAMETER_TYPES1 = new Class[]{};
		
		public MethodInfo(PortletControllerInfo controllerInfo, ControllerMethodType method) {
			m_controllerInfo = controllerInfo;
			m_name = method.getName();
			m_caption = method.getDisplayName();
			// An empty layout string counts as unset, so getDefaultLayout falls back to the
			// controller's default.
			m_layout = StringTools.isEmpty(method.getLayout()) ? null : method.getLayout();
			m_errorLayout = StringTools.isEmpty(method.getErrorLayout()) ? null : method.getErrorLayout();
			setClearState(method.getClearState());
			m_axsrft = (method.isAxsrft() == null ? false : method.isAxsrft().booleanValue());
		}
	
		public MethodInfo(PortletControllerInfo controllerInfo) {
			m_controllerInfo = controllerInfo;	
		}
		
		public String getName() {
			return m_name;
		}
		
		/**
		 * A named layout is resolved through the controller, which logs and returns null if the
		 * name is unknown.
		 */
		public IPortletLayoutInfo getDefaultLayout() {
			if (hasDefaultLayout())
				return m_controllerInfo.getLayout(m_layout);
            
			return m_controllerInfo.getDefaultLayout();
		}
		
		public boolean hasDefaultLayout() {
			return (m_layout != null);
		}

		/**
		 * With no error layout, this uses the method's own layout, then the controller's default.
		 */
		public IPortletLayoutInfo getDefaultErrorLayout() {
			if (hasDefaultErrorLayout())
				return m_controllerInfo.getLayout(m_errorLayout);
            
			return getDefaultLayout();
		}
		
		public boolean hasDefaultErrorLayout() {
			return (m_errorLayout != null);
		}

		public boolean clearStateAfter() {
			return m_clearStateAfter;
		}
		
		public boolean clearStateBefore() {
			return m_clearStateBefore;
		}
        
        public void setName(String name) {
            m_name = name;
        }
		
		public void setLayout(String layout) {
			m_layout = layout;
		}
        
        public void setErrorLayout(String errorLayout) {
            m_errorLayout = errorLayout;
        }
        
        /**
         * Only "false" clears the flags; the other values only set them, and "true" works like
         * "after". Unknown values or null leave both flags unchanged. Example: calling with
         * "before" and then with "after" leaves both flags true.
         */
        public void setClearState(String clearState) {
            if ("true".equals(clearState))
                m_clearStateAfter = true;
            else if ("false".equals(clearState))
                m_clearStateBefore = m_clearStateAfter = false;
            else if ("after".equals(clearState))
                m_clearStateAfter = true;
            else if ("before".equals(clearState))
                m_clearStateBefore = true;
            else if ("both".equals(clearState))
                m_clearStateBefore = m_clearStateAfter = true;
        }
		
		public String getCaption() {
			// The lookup key is "javax.portlet.method.name." plus the method name, with the
			// caption or the name as fallback.
			return m_controllerInfo.m_widgetInfo.getLocalizedDescriptorString("javax.portlet.method.name." + m_name, (StringTools.isEmpty(m_caption) ? m_name : m_caption));
		}
		
        public void setCaption(String caption) {
            m_caption = caption;
        }

        protected void addParam(IPortletMethodParamInfo paramInfo) {
			m_params.add(paramInfo);
		}

		public IPortletMethodParamInfo[] getParams() {
			return m_params.toArray(new IPortletMethodParamInfo[0]);
		}

		/**
		 * Names come back in the order the parameters were added, matching getParamTypes position
		 * by position.
		 */
		public String[] getParamNames() {
			if (m_params.size() == 0)
				return METHOD_PARAMETER_NAMES1;
			String[] paramNames = new String[m_params.size()];
			for (int i = 0; i < m_params.size(); i++)
				paramNames[i] = m_params.get(i).getName();
			return paramNames;
		}
				
		/**
		 * Each parameter's type name is resolved to a Class. The order must match the bean
		 * method's signature for getMethod to find it.
		 */
		public Class[] getParamTypes() throws ClassNotFoundException {
			if (m_params.size() == 0)
				return METHOD_PARAMETER_TYPES1;
			Class[] paramTypes = new Class[m_params.size()];
			for (int i = 0; i < m_params.size(); i++)
				paramTypes[i] = ObjectUtil.getClass(m_params.get(i).getType());
			return paramTypes;
		}

		public String getImplementation() {
			// Falls back to the method name, e.g. a method "save" with no implementation calls
			// bean method "save".
			return (StringTools.isEmpty(m_implementation) ? m_name : m_implementation);
		}
        
        public void setImplementation(String implementation) {
            m_implementation = implementation;
        }
        
        public boolean hasImplementation() {
            return !"void".equals(getImplementation());
        }

		public boolean isAxsrft() {
			return m_axsrft;
		}
		
		public void setAxsrft(boolean axsrft) {
			m_axsrft = axsrft;
		}

		/**
		 * Looks up a public method named by getImplementation, with the parameter types, on the
		 * class named by the PortletInfo's bean class name. The first success is cached; a failure
		 * throws and caches nothing.
		 */
		public java.lang.reflect.Method getMethod() throws ClassNotFoundException, NoSuchMethodException {
			if (m_method == null) {
				String impl = getImplementation();
				Class c = ObjectUtil.getClass(m_controllerInfo.m_widgetInfo.getBeanClassName());
				Class[] paramTypes = getParamTypes();
				m_method = c.getMethod(impl, paramTypes);
				logger.debug("Got method descriptor for " + m_method);
			}	
			return m_method; 
		} 
        
		public String toString() {
			return "name: " +  m_name + " implementation: " + getImplementation() + " layout: " + m_layout + " errorLayout: " + m_errorLayout + "caption: " + m_caption + "\n";
		}
	}
	
	public static class ParamInfo implements Serializable, IPortletMethodParamInfo {
		private static final long serialVersionUID = -5520519835105777823L;

		protected String m_name = null;
		/**
		 * Parameters are typed as java.lang.String unless setType changes it.
		 */
		protected String m_type = String.class.getName();
		
		public String getName() {
			return m_name;
		}
	
		public void setName(String name) {
			m_name = name;
		}
		
		public String getType() {
			return m_type;
		}
	
		public void setType(String type) {
			m_type = type;
		}
		
		public String toString() {
			return "name: " +  m_name + " type: " + m_type + "\n";
		}
	}
	
}
