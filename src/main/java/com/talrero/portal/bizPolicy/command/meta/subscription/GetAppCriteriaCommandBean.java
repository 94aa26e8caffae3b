package com.talrero.portal.bizPolicy.command.meta.subscription;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;

/**
 * Application criteria retrieval command bean.
 *
 */
public class GetAppCriteriaCommandBean extends CommandBean {
	
	/**
	 * Fixed serialization ID, so changing the fields does not change the serialized form's
	 * identity.
	 */
	private static final long serialVersionUID = -4814699497902885414L;

	String m_criteriaFolderName = null;

	/** Default constructor. */
	public GetAppCriteriaCommandBean() {
		super();
	}
	
	/** Clears the cached values from the bean. As this is meant to be pooled, it will be re-initialized
	*	at a later point. */
	@Override
	public void release() {
		super.release();
		// Beans are pooled and reused, so the folder name must be cleared here or the next caller
		// would inherit it.
		m_criteriaFolderName = null;
	}
	
	/** Gets the name of the criteria folder (a.k.a. the application name).
	 *  @return the criteria folder (a.k.a. application) name */
	public String getCriteriaFolderName() {
		return m_criteriaFolderName;
	}
	/** Sets the name of the criteria folder.
	 *  @param criteriaFolderName the criteria folder name
	 */
	public void setCriteriaFolderName(String criteriaFolderName) {
		m_criteriaFolderName = criteriaFolderName;
	}
}
