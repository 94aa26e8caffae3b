/*
 * Presents an access control entry as a view: the principal as a URI, and the granted, denied and
 * exclusive rights as integer collections.
 */
package com.talrero.portal.service.meta2.access;

import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import java.util.Collection;

public interface IAceView extends IView {
	public IURI getPrincipalURI();
	public Collection<Integer> getGranted();
	public Collection<Integer> getDenied();
	public Collection<Integer> getExclusive();
}
