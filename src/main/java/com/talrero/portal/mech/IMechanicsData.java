/*
 * Stored data for a mechanics component: its implementation class name, config file, enabled flag
 * and type. Each property has a getter and a setter that may throw MetaException, plus a set*Value
 * variant that declares no checked exception. Callers choose the form that suits their error
 * handling.
 */
package com.talrero.portal.mech;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IThingComponentData;

public interface IMechanicsData extends IThingComponentData {
    public String getComponentClassName() throws MetaException;

    public void setComponentClassName(final String componentClassName) throws MetaException;

    public void setComponentClassNameValue(final String componentClassName);

    public String getConfigFile() throws MetaException;

    public void setConfigFile(final String configFile) throws MetaException;

    public void setConfigFileValue(final String configFile);

    public boolean getEnabled() throws MetaException;

    public void setEnabled(final boolean enabled) throws MetaException;

    public void setEnabledValue(final boolean enabled);

    public String getType() throws MetaException;

    public void setType(final String type) throws MetaException;

    public void setTypeValue(final String type);
}
