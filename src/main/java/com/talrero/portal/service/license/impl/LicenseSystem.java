/*
 * An OSGi component, started at once and offered as both a license provider and a component
 * provider named license. Its activation and deactivation are handed to BaseProvider, and it
 * returns the license service from LicenseService.getInstance().
 */
package com.talrero.portal.service.license.impl;

import com.talrero.portal.service.license.ILicenseProvider;
import com.talrero.portal.service.license.ILicenseService;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.impl.BaseProvider;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.event.ecs.IEventContainerSupport;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.osgi.service.component.annotations.Reference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component(service = {ILicenseProvider.class, IComponentProvider.class}, property = {"name:String=license"}, immediate = true)
public class LicenseSystem extends BaseProvider implements ILicenseProvider
{
  private Logger logger = LoggerFactory.getLogger(this.getClass());

  // The bound event system is not stored, only logged at trace level. As a mandatory reference,
  // though, it keeps this component from activating until an IEventContainerSupport service is
  // available.
  @Reference
  protected void bindEventSystem(IEventContainerSupport eventSystem) {
    if (logger.isTraceEnabled()) logger.trace("Bound IEventContainerSupport");
  }

  @Override
  @Activate
  protected void activate(Map<String, Object> config) throws InitializationException {
    // The config goes to the base class with fixed flags, first true and second false, so callers
    // cannot change them.
    super.activate(config, true, false);
  }

  @Override
  @Deactivate
  protected void deactivate() {
    super.deactivate();
  }

  @Override
  public ILicenseService getLicenseService() {
    return LicenseService.getInstance();
  }
}
