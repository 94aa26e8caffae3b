package com.talrero.portal.framework.propertyeditor.impl.descriptor;

import com.talrero.portal.framework.propertyeditor.IPropertyEditorCategoryDescriptor;
import com.talrero.portal.framework.propertyeditor.IPropertyEditorDescriptor;

/**
 * {@inheritDoc}
 * 
 */
public class PropertyEditorCategoryDescriptor implements IPropertyEditorCategoryDescriptor {


	/**
	 * Name of the category
	 */
	protected String m_name = null;
	
	/**
	 * Title of the category
	 */
	protected String m_title = null;
	
	/**
	 * Property editors of the category
	 */
	protected IPropertyEditorDescriptor[] m_propertyEditors = null;


	/**
	 * Default constructor
	 */
	public PropertyEditorCategoryDescriptor() {
	
	}


	/**
	 * Value constructor
	 * 
	 * @param name				name of the category
	 * @param title				title of the category
	 * @param pes				property editors of the category
	 */
	public PropertyEditorCategoryDescriptor( String name, String title, IPropertyEditorDescriptor[] pes ) {
		// Each setter stores its argument as given, with no null check or copy, so a null name,
		// title or array is kept as null.
		setName( name );
		setTitle( title );
		setPropertyEditors( pes );
	}


	/**
	 * {@inheritDoc}
	 */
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
	public IPropertyEditorDescriptor[] getPropertyEditors() {
		// Returns the stored array itself, so changes made by a caller through it are seen by this
		// descriptor.
		return ( m_propertyEditors );
	}


	/**
	 * Sets name of the category
	 * 
	 * @param name			category name
	 */
	public void setName( String name ) {
		m_name = name;
	}


	/**
	 * Sets title of the category
	 * 
	 * @param title			category title
	 */
	public void setTitle( String title ) {
		m_title = title;
	}
	
	
	/**
	 * Sets property editors of the category
	 * 
	 * @param propertyEditors		property editors of the category
	 */
	public void setPropertyEditors( IPropertyEditorDescriptor[] propertyEditors ) {
		// The array is kept by reference and not copied; the caller still shares it.
		m_propertyEditors = propertyEditors;
	}
	
	
} // PropertyEditorCategoryDescriptor
