/*
 * A component tied to one locale that names the component it targets; both getters may throw
 * PortalException.
 */
package com.talrero.portal.service.global;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IComponent;

import java.util.Locale;

public interface ILanguagePack extends IComponent {

  public Locale getLocale() throws PortalException;
  public String getTargetComponentName() throws PortalException;
}
