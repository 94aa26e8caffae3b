package com.talrero.portal.framework.propertyeditor.impl.descriptor;

import com.talrero.portal.framework.propertyeditor.IPropertyEditorDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterDescriptor;

/**
 * {@inheritDoc}
 * 
 */
public class PropertyEditorDescriptor implements IPropertyEditorDescriptor {


	/**
	 * Property editor name
	 */
	protected String m_name = null;

	/**
	 * Property editor title
	 */
	protected String m_title = null;

	/**
	 * Property editor description
	 */
	protected String m_description = null;
	
	/**
	 * Property editor icon URL
	 */
	protected String m_icon = null;
	
	/**
	 * Property editor preview image URL
	 */
	protected String m_preview = null;
	
	/**
	 * Property editor intended portlets
	 */
	protected String m_intendedPortlets = null;
	
	/**
	 * Property editor parameters. Can be null
	 */
	protected IPropertyEditorParameterDescriptor[] m_parameters = null;

	
	/**
	 * Default constructor
	 */
	public PropertyEditorDescriptor() {
		
	}
	
	
	/**
	 * Value constructor
	 * 
	 * @param name					property editor name
	 * @param title					property editor title
	 * @param description			property editor description
	 * @param icon					property editor icon
	 * @param preview				property editor preview image
	 * @param intendedPortlets		property editor intended portlets
	 * @param params				property editor parameters
	 */
	PropertyEditorDescriptor( String name, String title, String description, String icon, String preview, String intendedPortlets, IPropertyEditorParameterDescriptor[] params ) {
		// Chains to the no-argument constructor, so every field starts at null before the setters
		// run.
		this();
		setName( name );
		setTitle( title );
		setDescription( description );
		setIcon( icon );
		setPreview( preview );
		setIntendedPortlets( intendedPortlets );
		// Params may be null, in which case getParameters also returns null.
		setParameters( params );
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return ( m_name );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {
		return ( m_title );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return ( m_description );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getIcon() {
		return ( m_icon );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPreview() {
		return ( m_preview );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getIntendedPortlets() {
		return ( m_intendedPortlets );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPropertyEditorParameterDescriptor[] getParameters() {
		// The same array instance passed to setParameters is returned, possibly null, with no
		// defensive copy.
		return ( m_parameters );
	}

	
	/**
	 * Sets property editor name
	 * 
	 * @param name			property editor name
	 */
	public void setName( String name ) {
		// No setter validates or trims its value; null and empty strings are stored unchanged.
		m_name = name;
	}
	
	/**
	 * Sets property editor title
	 * 
	 * @param title		property editor title
	 */
	public void setTitle( String title ) {
		m_title = title;
	}

	/**
	 * Sets property editor description
	 * 
	 * @param description		property editor description
	 */
	public void setDescription( String description ) {
		m_description = description;
	}
	
	/**
	 * Sets property editor icon URL
	 * 
	 * @param icon			property editor icon URL
	 */
	public void setIcon( String icon ) {
		m_icon = icon;
	}
	
	/**
	 * Sets property editor preview image URL
	 * 
	 * @param preview		property editor preview image URL
	 */
	public void setPreview( String preview ) {
		m_preview = preview;
	}
	
	/**
	 * Sets property editor intended portlets
	 * 
	 * @param intendedPortlets		property editor intended portlets
	 */
	public void setIntendedPortlets( String intendedPortlets ) {
		m_intendedPortlets = intendedPortlets;
	}
	
	
	/**
	 * Sets property editor parameters
	 * 
	 * @param params			property editor parameters
	 */
	public void setParameters( IPropertyEditorParameterDescriptor[] params ) {
		// Stores the reference as given; later edits to the caller's array are visible through
		// getParameters.
		m_parameters = params;
	}
	
	
} // PropertyEditorDescriptor
