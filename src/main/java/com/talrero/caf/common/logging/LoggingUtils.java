package com.talrero.caf.common.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loggers named by a category path followed by the class name, e.g.
 * <code>directory.mechanics.com.example.SomeMechanics</code>, so that the level of a whole
 * category (such as "dataAccess" or "directory") can be set in the logging configuration.
 */
public class LoggingUtils {

    public static Logger getLogger(String category, Class<?> cls) {
        return getLogger(cls, category);
    }

    public static Logger getLogger(Class<?> cls, String... categories) {
        StringBuilder name = new StringBuilder();
        if (categories != null) {
            for (String c : categories) {
                if (c != null && c.length() > 0)
                    name.append(c).append('.');
            }
        }
        name.append(cls.getName());
        return LoggerFactory.getLogger(name.toString());
    }
}
