package com.talrero.portal.framework.propertyeditor.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.framework.propertyeditor.DHTMLRequiredByPropertyEditorException;
import com.talrero.portal.framework.propertyeditor.IPropertyEditor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterDescriptor;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorNameException;
import com.talrero.portal.framework.propertyeditor.IllegalPropertyEditorParameterException;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This implemnetation of {@link IPropertyEditor} does not implement the editor itself but acts as a proxy to another
 * already regeistered {@link IPropertyEditor}. The surrogate editor has its own parameters which it interpert and then
 * passes other to the {@link IPropertyEditor} it acts as. The surrogate editors are in fact described in <code>propertyEditor.xml</code>
 * configuration file and allow as to register the same editors with different layout or behaviour details and then only
 * pass to them the attributes specific for each of them.  
 * @see PropertyEditorManager
 * @see IPropertyEditor
 */
public class SurrogatePropertyEditor extends BasePropertyEditor {

	/**
	 * Property naming the registered editor that this surrogate forwards to.
	 */
	public static final String ATTRIBUTE_TARGET = "target";
  
	private String m_target = null;
	
	/**
	 * Extend base initialization by reading-in and verifying the <code>Target</code> property.
	 * @see AbstractPortalComponent#postInitialize()
	 */
	public void postInitialize() throws InitializationException {
		super.postInitialize();
		try {
		  // The target is reset first, so a re-initialization with no properties fails instead of
		  // keeping a stale target.
		  m_target = null;
		  IComponentData componentData = getComponentData();
		  if( componentData != null ) {
		    Map<String,Object> properties = componentData.getProperties();
		    if( properties != null ) {
		      m_target = (String)properties.get(ATTRIBUTE_TARGET);
		    }
		  }
			// Only the presence of the target name is checked here. Whether that editor exists is
			// checked lazily in getTarget.
			if ((m_target == null) || ("".equals(m_target))) { throw new IllegalPropertyEditorConfigurationAttributeException(getComponentName(),ATTRIBUTE_TARGET,m_target); }
		}
		catch (PortalException pex) { throw new InitializationException(pex, 1); }
	}

	/**
	 * First assigns to any parameter not given any value, its default value and then delegates rendering to the target editor.
	 * @see IPropertyEditor
	 */
	public void render(IContext context,Writer out,String name,Object value,Map<String,?> parameters) throws IllegalPropertyEditorNameException,IllegalPropertyEditorParameterException, DHTMLRequiredByPropertyEditorException,PortalException,IOException {
		// super.getDescriptor is called on purpose. It gives only the surrogate's own parameters,
		// so target defaults are not applied here.
		IPropertyEditorDescriptor descriptor = super.getDescriptor(context);
		IPropertyEditorParameterDescriptor[] defaults = descriptor.getParameters();
		// The caller's map is copied lazily, at the first missing parameter. If nothing is
		// missing, the original map is passed through unchanged.
		Map<String,Object> defaultparams = null;
		if (defaults != null) {
				for (int i=0;i<defaults.length;i++) {
					String pname = defaults[i].getName();
					String pdefault = defaults[i].getDefault();
					Object pvalue = parameters.get(pname);
					// A parameter mapped to null is treated the same as an absent one and receives
					// the default. The default itself may be null.
					if (pvalue == null) {
						if (defaultparams == null) {
							defaultparams = new HashMap<>(parameters);
							parameters = defaultparams;
						}
						defaultparams.put(pname,pdefault);
					}
				}
		}
		// The target is resolved on every call, so re-registering the target takes effect without
		// re-initializing the surrogate.
		IPropertyEditor editor = getTarget();
		editor.render(context,out,name,value,parameters);
	}

	/**
	 * Retrieves descriptor from the target editor and bundles it up with the surrogate editor descriptor.
	 */
	public IPropertyEditorDescriptor getDescriptor(IContext context) throws PortalException {
		IPropertyEditorDescriptor descriptor = super.getDescriptor(context);
		IPropertyEditor editor = getTarget();
		IPropertyEditorDescriptor targetDescriptor = editor.getDescriptor(context);
		// The surrogate's own descriptor is merged with the target's. Subclasses can hide target
		// parameters through getHiddenTargetParams.
		return new SurrogatePropertyEditorDescriptor(descriptor,targetDescriptor, getHiddenTargetParams());
	}
  
  /**
   * By default, returns empty set
   */
  protected Set<String> getHiddenTargetParams() {
    // The returned set is immutable. Overrides must return a new set rather than add to this one.
    return Collections.emptySet();
  }
	
	/**
	 * Returns the target edit control.
	 * @return The target edit control, on which this implementation of {@link IPropertyEditor} acts as a proxy.
	 * @exception PortalException in case a portal component throws an exception while accessing it.
	 * @exception MissingPropertyEditorException in case the target editor is not registered.
	 */
	public IPropertyEditor getTarget() throws PortalException,MissingPropertyEditorException {
  	IPropertyEditor editor = (IPropertyEditor) 
      getComponentProvider().getComponent(m_target);
  		// An unregistered target fails only when it is used, with the target name in the
  		// exception.
  		if (editor == null) { throw new MissingPropertyEditorException(m_target); }
  		return editor;
	}
	
	/**
	 * Default implementation of an {@link IPropertyEditorDescriptor}, which concatenates a surrogate editor descriptor to the target editor descriptor
	 * in a following way:
	 * <ul>
	 * <li><code>Name</code> and <code>Title</code> of the surrogate descriptor are used as-is
	 * <li><code>Icon</code> and <code>Preview</code> are composed of the corresponding properties of the target and the surrogate, with the
	 * values of the surrogate taking precedence over the values of the target, except when the former is empty.
	 * <li><code>Parameters</code> array contains parameters of both the surrogate and target descriptors. If both model the same parameter
	 * (have the same value of <code>"name"</code> attribute), the surrogate descriptor parameter is used.
	 * </ul>
	 */
	protected static class SurrogatePropertyEditorDescriptor implements IPropertyEditorDescriptor {
		
		protected IPropertyEditorDescriptor m_ped = null;
		protected IPropertyEditorDescriptor m_targetped = null;
    protected Set<String> hiddenTargetParams = null;
		
		/**
		 * Initializes an instance of the descriptor with its two constituent parts.
		 * @param ped The surrogate descriptor part.
		 * @param targetped The target descriptor part.
		 */
		public SurrogatePropertyEditorDescriptor(IPropertyEditorDescriptor ped,IPropertyEditorDescriptor targetped) {
      this(ped, targetped, null);
		}
		
    /**
     * Initializes an instance of the descriptor with its two constituent parts
     * and list of target editor parameters to ignore. 
     * @param ped The surrogate descriptor part.
     * @param targetped The target descriptor part.
     * @param hiddenTargetParams Parameters from target editor that should be ignored.
     */
    public SurrogatePropertyEditorDescriptor(IPropertyEditorDescriptor ped,IPropertyEditorDescriptor targetped,
        Set<String> hiddenTargetParams) {
      m_ped = ped;
      m_targetped = targetped;
      // A null hidden-parameter set is normalized to empty, so getParameters never has to
      // null-check it.
      this.hiddenTargetParams = (hiddenTargetParams != null ? hiddenTargetParams : Collections.<String>emptySet());
    }

		/**
		 * Returns surrogate portion of the descriptor's <code>Name</code>.
		 */
		public String getName() {
			return m_ped.getName();
		}

		/**
		 * Returns surrogate portion of the descriptor's <code>Title</code>.
		 */
		public String getTitle() {
			return m_ped.getTitle();
		}

		/**
		 * Returns surrogate portion of the descriptor's <code>Description</code>.
		 */
		public String getDescription() {
			return m_ped.getDescription();
		}
  
    /**
     * If non-empty returns surrogate portion of the descriptor's <code>Icon</code>, otherwise returns target portion.
     */
    public String getIcon() {
      String icon = m_ped.getIcon();
      if (StringTools.isEmpty(icon)) {
        icon = m_targetped.getIcon();
      }
      return icon;
    }
  
    /**
     * If non-empty returns surrogate portion of the descriptor's <code>Preview</code>, otherwise returns target portion.
     */
    public String getPreview() {
      String preview = m_ped.getPreview();
      if (StringTools.isEmpty(preview)) {
        preview = m_targetped.getPreview();
      }
      return preview;
    }
    
    /**
     * If non-empty returns surrogate portion of the descriptor's <code>Intended portlets list</code>, otherwise returns target portion.
     */
    public String getIntendedPortlets() {
      String intendedPortlets = m_ped.getIntendedPortlets();
      if (StringTools.isEmpty(intendedPortlets)) {
        intendedPortlets = m_targetped.getIntendedPortlets();
      }
      return intendedPortlets;
    }
  
    /**
		 * Returns aggregated parameters from both parts of the descriptor, with the surrogate parts having priority over
		 * the target ones. This implementation uses <code>"name"</code> attibute of the parameter as its key, and redefines
		 * any target descriptor parameter, which models a parameter with same name as defined for the surrogate.
		 */
  	public IPropertyEditorParameterDescriptor[] getParameters() {
      // Surrogate parameters are added first and all kept, duplicates included. Only target
      // parameters are filtered by name.
      final Set<String> localParamNames = new HashSet<>();
      final List<IPropertyEditorParameterDescriptor> paramList = new ArrayList<>();
      // local params
      IPropertyEditorParameterDescriptor[] localParams = m_ped.getParameters();
      if (localParams != null) {
        for (int i = 0; i < localParams.length; i++) {
          paramList.add(localParams[i]);
          localParamNames.add(localParams[i].getName());
        }
      }
      // target params
      IPropertyEditorParameterDescriptor[] targetParams = m_targetped.getParameters();
      if (targetParams != null) {
        for (int i = 0; i < targetParams.length; i++) {
          // A target parameter is dropped if it is hidden or if the surrogate defines a parameter
          // with the same name. For example, a surrogate with [size] and a target with [size,
          // width] gives [surrogate size, width].
          if (!hiddenTargetParams.contains(targetParams[i].getName())
              && !localParamNames.contains(targetParams[i].getName())) {
            paramList.add(targetParams[i]);
          }
        }
      }
      // convert list to array
      IPropertyEditorParameterDescriptor[] mergedParams = new IPropertyEditorParameterDescriptor[paramList.size()];
      return paramList.toArray(mergedParams);
  	}
	}
}
