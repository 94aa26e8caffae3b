/*
 * Wraps a ThreadPoolExecutor and a name in a BaseMBean whose attribute list holds one entry,
 * generated for the name activeCount.
 */
package com.talrero.rtl.jmx;

import com.talrero.management.jmx.mbeans.BaseMBean;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadExecutorMBean extends BaseMBean {

    public ThreadExecutorMBean(ThreadPoolExecutor executor, String name) {
        super(executor, name);
    }

    @Override
    protected void defineAttributes(List<MBeanAttributeWrapper> attributeList) {
        attributeList.add(generateAttribute("activeCount"));
    }

}
