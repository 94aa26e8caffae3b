/*
 * Exposes a single license service through the component provider mechanism; the getter declares
 * no checked exception.
 */
package com.talrero.portal.service.license;

import com.talrero.portal.system.IComponentProvider;

public interface ILicenseProvider extends IComponentProvider
{
    ILicenseService getLicenseService();
}
