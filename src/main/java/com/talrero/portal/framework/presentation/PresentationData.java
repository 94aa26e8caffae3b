/*
 * Backs presentation data with a HashMap of arbitrary keys and values. It adds static helpers that
 * fetch a request's presentation data from the presentation manager or store it as a request
 * attribute.
 */
package com.talrero.portal.framework.presentation;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IPresentationManager;
import com.talrero.portal.system.PortalSystem;

import java.io.Serializable;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public abstract class PresentationData extends HashMap<Object,Object> implements IPresentationData,Serializable, Cloneable {
	private static final long serialVersionUID = -4728856334460267219L;

	public static PresentationData getPresentationData(HttpServletRequest request) {
		try {
			IPresentationManager pm = PortalSystem.getComponentProvider(IPresentationManager.class);
			IPresentationData pd = pm.getPresentationData(request);
			// The cast throws ClassCastException if the manager returns another IPresentationData
			// implementation.
			return (PresentationData)pd;
		}
		catch (PortalException e) {
			// The checked PortalException is wrapped, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public static void setPresentationData(HttpServletRequest request, PresentationData presentationData) {
		request.setAttribute("presentationData", presentationData);
	}

	@Override
	public Object clone() {
		// HashMap's clone is shallow: the copy shares its keys and values with the original.
		return super.clone();
	}
}
