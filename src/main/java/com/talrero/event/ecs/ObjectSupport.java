/*
 * Serializes objects to bytes and deserializes them through ObjectUtil, optionally using the class
 * loader registered for a web application.
 */
package com.talrero.event.ecs;

import com.talrero.event.impl.helpers.CAFEventClassLoaderHelper;
import com.talrero.rtl.event.ecs.IObjectSupport;
import com.talrero.rtl.util.ObjectUtil;

import java.io.ByteArrayInputStream;

public class ObjectSupport implements IObjectSupport {

    public Class<?> getClass(String string) throws ClassNotFoundException {
        return ObjectUtil.getClass(string);
    }

    public Object load(byte[] bytes) {
        // Library mode is read from the system property on every call, and its negation is passed
        // on as ObjectUtil's flag.
        boolean libraryMode = System.getProperty("com.talrero.library.mode") != null;
        return ObjectUtil.load(bytes, !libraryMode);
    }

    public Object load(byte[] bytes, String webAppID) {
        // Deserialize with the class loader registered for the given web application.
        if ((webAppID != null) && (webAppID.length() > 0)) {
            ClassLoader classLoader = CAFEventClassLoaderHelper
                    .getClassLoader(webAppID);
            // An unknown web application yields null rather than falling back to the default
            // loader; a null or empty webAppID does use the default path below.
            if (classLoader == null) {
                return null;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            return ObjectUtil.load(bais, classLoader);
        }
        return load(bytes);
    }

    public byte[] save(Object obj) {

        return ObjectUtil.save(obj);
    }

}
