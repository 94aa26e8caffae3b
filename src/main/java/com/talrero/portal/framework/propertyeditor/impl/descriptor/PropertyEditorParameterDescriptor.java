package com.talrero.portal.framework.propertyeditor.impl.descriptor;

import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterChoiceDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterDescriptor;

/**
 * {@inheritDoc}
 * 
 */
public class PropertyEditorParameterDescriptor implements IPropertyEditorParameterDescriptor {


	/**
	 * Name of the parameter
	 */
	protected String m_name = null;
	
	/**
	 * Title of the parameter
	 */
	protected String m_title = null;
	
	/**
	 * Description of the parameter
	 */
	protected String m_description = null;
	
	/**
	 * Type of the parameter
	 */
	protected String m_type = null;
	
	/**
	 * Whether the parameter is required
	 */
	protected boolean m_required = false;
	
	/**
	 * Value of the parameter that will be used as default. Can be null
	 */
	protected String m_default = null;
	
	/**
	 * Choices of the parameter. Can be null
	 */
	protected IPropertyEditorParameterChoiceDescriptor[] m_choices = null;
	

	
	/**
	 * Default constructor
	 */
	public PropertyEditorParameterDescriptor() {
		
	}

	
	/**
	 * Value constructor
	 * 
	 * @param name					parameter name
	 * @param title					parameter title
	 * @param description			parameter description
	 * @param type					parameter type
	 * @param required				is parameter required
	 * @param _default					parameter default value
	 * @param choices				parameter choices
	 */
	public PropertyEditorParameterDescriptor( String name, String title, String description, String type, boolean required, String _default, IPropertyEditorParameterChoiceDescriptor[] choices ) {
		// Setters store their arguments unchanged, so null defaults and null choices are kept as
		// null.
		this();
		setName( name );
		setTitle( title );
		setDescription( description );
		setType( type );
		// Required is a primitive boolean, so it is false unless set, unlike the string fields,
		// which default to null.
		setRequired( required );
		setDefault( _default );
		setChoices( choices );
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
	public String getTitle() {
		return ( m_title );
	}

	
	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return ( m_description );
	}

	
	/**
	 * {@inheritDoc}
	 */
	public String getType() {
		return ( m_type );
	}

	
	/**
	 * {@inheritDoc}
	 */
	public boolean isRequired() {
		return ( m_required );
	}

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDefault() {
		return ( m_default );
	}

	
	/**
	 * {@inheritDoc}
	 */
	public IPropertyEditorParameterChoiceDescriptor[] getChoices() {
		// Returns the stored array itself, possibly null, and not a copy.
		return ( m_choices );
	}
	

	/**
	 * Sets parameter name
	 * 
	 * @param name		parameter name
	 */
	public void setName( String name ) {
		m_name = name;
	}

	
	/**
	 * Sets parameter title
	 * 
	 * @param title		parameter title
	 */
	public void setTitle( String title ) {
		m_title = title;
	}

	
	/**
	 * Sets parameter description
	 * 
	 * @param description		parameter description
	 */
	public void setDescription( String description ) {
		m_description = description;
	}

	
	/**
	 * Sets parameter type
	 * 
	 * @param type		parameter type
	 */
	public void setType( String type ) {
		m_type = type;
	}

	
	/**
	 * Sets whether parameter is required
	 * 
	 * @param required		whether parameter is required
	 */
	public void setRequired( boolean required ) {
		m_required = required;
	}

	
	/**
	 * Sets parameter default value
	 * 
	 * @param _default		parameter default value
	 */
	public void setDefault( String _default ) {
		m_default = _default;
	}

	
	/**
	 * Sets choices of the parameter
	 * 
	 * @param choices		choices of the parameter
	 */
	public void setChoices( IPropertyEditorParameterChoiceDescriptor[] choices ) {
		// The array is kept by reference, so the caller and this descriptor share it.
		m_choices = choices;
	}

	
} // PropertyEditorParameterDescriptor
