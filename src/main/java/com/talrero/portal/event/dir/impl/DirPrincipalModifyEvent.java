package com.talrero.portal.event.dir.impl;

import com.talrero.portal.event.dir.IDirPrincipalModifyEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

/**
 * DirPrincipalModifyEvent describes the modification of a property of a
 * principal.
 * 
 */
public class DirPrincipalModifyEvent extends DirPrincipalEvent implements
		IDirPrincipalModifyEvent
{
	private static final long serialVersionUID = -5999622928933074967L;
	/**
	 * Name of the property that was changed
	 */
	protected String m_propertyName;
	/**
	 * Value of the property after the modification
	 */
	protected Object m_propertyValue;
	/**
	 * Value of the property before the modification
	 */
	protected Object m_propertyOldValue;
	/**
	 * ID of the provider of the attribute change event
	 */
	protected IThingID m_principalAttributeProviderID;

	/**
	 * Creates the event using the provided information. The principalURI
	 * defines the directory principal that this event describes. This
	 * constructor also allows the setting of the account that performed the
	 * change that fired this event. The old value for the property is provided
	 * as well.
	 */
	public DirPrincipalModifyEvent(IURI principalURI, IThingID userID,
			String propertyName, Object propertyValue, Object propertyOldValue,
			IThingID principalAttributeProviderID)
	{
		// This constructor and the one without an account set the same four fields; a new field
		// has to be assigned in both.
		super(principalURI, userID);
		m_propertyName = propertyName;
		m_propertyValue = propertyValue;
		m_propertyOldValue = propertyOldValue;
		m_principalAttributeProviderID = principalAttributeProviderID;
	}

	/**
	 * See above. This constructor is used when the old property value is not
	 * known.
	 */
	public DirPrincipalModifyEvent(IURI principalURI, IThingID userID,
			String propertyName, Object propertyValue,
			IThingID principalAttributeProviderID)
	{
		// The old value becomes null, so getPropertyOldValue cannot tell "unknown" from a real
		// null value.
		this(principalURI, userID, propertyName, propertyValue, null,
				principalAttributeProviderID);
	}

	/**
	 * Creates the event using the provided information. The principalURI
	 * defines the directory principal that this event describes. The old
	 * value for the property is provided as well.
	 */
	public DirPrincipalModifyEvent(IURI principalURI, String propertyName,
			Object propertyValue, Object propertyOldValue,
			IThingID principalAttributeProviderID)
	{
		// No account is passed to the superclass here, unlike the constructor that takes userID.
		super(principalURI);
		m_propertyName = propertyName;
		m_propertyValue = propertyValue;
		m_propertyOldValue = propertyOldValue;
		m_principalAttributeProviderID = principalAttributeProviderID;
	}

	/**
	 * See above. This constructor is used when the old property value is not
	 * known.
	 */
	public DirPrincipalModifyEvent(IURI principalURI, String propertyName,
			Object propertyValue, IThingID principalAttributeProviderID)
	{
		this(principalURI, propertyName, propertyValue, null,
				principalAttributeProviderID);
	}

	/**
	 * Retrieves the name of the property that was changed
	 * 
	 * @return the java property name
	 */
	public String getPropertyName()
	{
		return m_propertyName;
	}

	/**
	 * Retrieves the value of the property after the action that fired this
	 * event occurred
	 * 
	 * @return the new property value
	 */
	public Object getPropertyValue()
	{
		return m_propertyValue;
	}

	/**
	 * Retrieves the value of the property before the action that fired this
	 * event occurred
	 * 
	 * @return the old property value
	 */
	public Object getPropertyOldValue()
	{
		return m_propertyOldValue;
	}

	/**
	 * Retrieves the ID of the attribute provider that provided the property
	 * value that was modified
	 * 
	 * @return the thing ID of the attribute provider that is responsible for
	 *         the property modification
	 */
	public IThingID getPrincipalAttributeProviderID()
	{
		return m_principalAttributeProviderID;
	}

	// javadoc inherited
	public String toString()
	{
		String string = super.toString();
		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(string);

		// Values, old and new, are never printed; only the name and the provider ID are, each only
		// when non-null.
		if (m_propertyName != null)
		{
			stringBuilder.append("; propertyName=");
			stringBuilder.append(m_propertyName);
		}

		if (m_principalAttributeProviderID != null)
		{
			stringBuilder.append("; principalAttributeProviderId=");
			stringBuilder.append(m_principalAttributeProviderID.toString());
		}

		return stringBuilder.toString();
	}
}
