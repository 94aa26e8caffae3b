/*
 * Stored configuration of one business-policy component: its class name, configuration file,
 * enabled flag and type. Each property has a getter and setter that may throw MetaException, plus
 * a set...Value variant that declares no checked exception.
 */
package com.talrero.portal.bizPolicy;

import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.storage.IThingComponentData;

public interface IBizPolicyData extends IThingComponentData
{
    @Override
    public String getComponentClassName() throws MetaException;
    @Override
    public void setComponentClassName(String v) throws MetaException;
    public void setComponentClassNameValue( String v );

    @Override
    public String getConfigFile() throws MetaException;
    @Override
    public void setConfigFile(String v) throws MetaException;
    public void setConfigFileValue( String v );

    @Override
    public boolean getEnabled() throws MetaException;
    @Override
    public void setEnabled(boolean v) throws MetaException;
    public void setEnabledValue( boolean v );

    /**
     * Type is the only property here that does not override IThingComponentData.
     */
    public String getType() throws MetaException;
    public void setType(String v) throws MetaException;
    public void setTypeValue(String v);
}
