/*
 * Loads three port numbers from an XML properties file into static fields and serves them through
 * static getters. The static block calls init, which builds the file path, unmarshals a Properties
 * document with JAXB and overwrites each port whose key matches, using safeParseInt. Callers
 * therefore see either the literal defaults or the file's values, fixed once the class has loaded.
 */
package com.talrero.portal.system.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.schema.properties.Entry;
import com.talrero.portal.schema.properties.Properties;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.File;
import java.io.FileReader;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ports read once, when the class loads, from install/portparams/portparams.xml next to
 * portal.home; defaults stay when the file is absent or unreadable.
 */
public class EndpointsConfiguration {
    private static Logger logger = LoggerFactory.getLogger(EndpointsConfiguration.class);
    /**
     * These fields are package-private and non-final so that init can overwrite them; the literal
     * values are the defaults.
     */
    static int MWS_PORT = 8585;
    static int IS_PORT = 5555;
    static int BROKER_PORT = 0;
    static final String MWS_PORT_PROPERTY = "MwSPort";
    static final String IS_PORT_PROPERTY = "ISPort";
    static final String BROKER_PORT_PROPERTY = "BrokerServerPort";

    static {
        try {
            // A JAXBException from building the context is only printed here, leaving every
            // default in place; failures while reading the file are caught and logged inside init.
            init();
        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }

    static void init() throws JAXBException {
        String portalHome = System.getProperty("portal.home");
        if (StringTools.notEmpty(portalHome)) {
            // Without portal.home the path is relative to the working directory.
            portalHome = portalHome + "/";
        } else {
            portalHome = "";
        }
        // For example, portal.home=/opt/mws gives /opt/mws/../install/portparams/portparams.xml, a
        // folder beside portal.home rather than inside it.
        portalHome = portalHome + "../install/portparams/portparams.xml";
        File portParamsFile = new File(portalHome);
        if (!portParamsFile.exists()) {
            logger.info("Port configugration file: " + portParamsFile.getAbsolutePath() + " does not exist");
        } else {
            ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
            JAXBContext context;
            try {
                // The context class loader is switched only while JAXB builds its context and then
                // restored, even on failure.
                Thread.currentThread().setContextClassLoader(EndpointsConfiguration.class.getClassLoader());
                context = JAXBContext.newInstance("com.talrero.portal.schema.properties", Properties.class.getClassLoader());
            } finally {
                Thread.currentThread().setContextClassLoader(contextClassLoader);
            }

            try {
                // A malformed or unreadable file throws here, before any port field is changed,
                // and the catch below logs it as a warning.
                Properties properties = (Properties)context.createUnmarshaller().unmarshal(XMLUtil.getSAXSource(new FileReader(portParamsFile)));
                List<Entry> entries = properties.getEntry();

                // Entries are applied in order, so for a repeated key the last parseable value
                // wins: ISPort "abc" then "6000" gives 6000, and "6000" then "abc" also keeps
                // 6000.
                for (Entry entry : entries) {
                    if ("MwSPort".equals(entry.getKey())) {
                        MWS_PORT = safeParseInt(entry.getvalue(), MWS_PORT);
                    }

                    if ("ISPort".equals(entry.getKey())) {
                        IS_PORT = safeParseInt(entry.getvalue(), IS_PORT);
                    }

                    if ("BrokerServerPort".equals(entry.getKey())) {
                        BROKER_PORT = safeParseInt(entry.getvalue(), BROKER_PORT);
                    }
                }
            } catch (Exception e) {
                logger.warn(e.getMessage(), e);
            }

        }
    }

    public static int getMwsPort() {
        return MWS_PORT;
    }

    public static int getISPort() {
        return IS_PORT;
    }

    public static int getBrokerPort() {
        return BROKER_PORT;
    }

    /**
     * Any non-numeric value, including null, gives the port's current value, which is its
     * default unless an earlier entry set it.
     */
    static int safeParseInt(String value, int defaultValue) {
        try {
            // parseInt accepts a sign, so "-1" is returned as -1, but it does not trim, so " 8585"
            // falls back to the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
