package com.talrero.portal.framework.propertyeditor.impl.descriptor;

import com.talrero.portal.framework.propertyeditor.IPropertyEditorParameterChoiceDescriptor;

/**
 * {@inheritDoc}
 * 
 */
public class PropertyEditorParameterChoiceDescriptor implements IPropertyEditorParameterChoiceDescriptor {


	/**
	 * Choice value
	 */
	protected String m_value = null;
	
	/**
	 * Choice title
	 */
	protected String m_title = null;
	
	/**
	 * Choice description
	 */
	protected String m_description = null;
	
	
	/**
	 * Default constructor
	 */
	public PropertyEditorParameterChoiceDescriptor() {
		
	}
	
	
	/**
	 * Value constructor
	 * 
	 * @param value				choice value
	 * @param title				choice title
	 * @param description		choice description
	 */
	public PropertyEditorParameterChoiceDescriptor( String value, String title, String description ) {
		// All three fields start at null, and each setter then stores the argument unchanged,
		// including null.
		this();
		setValue( value );
		setTitle( title );
		setDescription( description );
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public String getValue() {
		// Returns whatever was last set, which is null if setValue was never called.
		return ( m_value );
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
	 * Sets choice value
	 * 
	 * @param value			choice value
	 */
	public void setValue( String value ) {
		m_value = value;
	}
	
	
	/**
	 * Sets choice title
	 * 
	 * @param title			choice title
	 */
	public void setTitle( String title ) {
		m_title = title;
	}
	
	
	/**
	 * Sets choice description
	 * 
	 * @param description		choice description
	 */
	public void setDescription( String description ) {
		m_description = description;
	}
	
	
} // PropertyEditorParameterChoiceDescriptor
