/*
 * Declares the contract for a browser descriptor. The user agent is supplied through setUserAgent,
 * and a rendering type and a client OS can be read, overridden or tested. The TYPE_* strings are
 * the type values, as the SPECIFIC_TYPE comment says. SPECIFIC_TYPE and SPECIFIC_OS name optional
 * properties that carry a browser type and an operating system.
 */
package com.talrero.portal.framework.session;

public interface IBrowserBean {
    
    /** record name in the Thing **/
    public static final String id = "browser";

    /** property name for (optional) specific browser type: see TYPE_* for possible values */
    public static final String SPECIFIC_TYPE = "specific type";

    /** property name for (optional) specific os */
    public static final String SPECIFIC_OS = "specific os";

    /* Rendering mode for unimplemented Browsers */
    public static final String TYPE_OTHER = "other";
    
    /* Rendering modes for browser and platform combinations */
    public static final String TYPE_IE = "ie";
    /**
     * Family-only values such as "ns" carry neither version nor platform. Combined values append
     * the version digits and then a platform, for example "ie55" plus "win" gives "ie55win".
     */
    public static final String TYPE_NS = "ns";
    public static final String TYPE_IE4 = "ie4";
    public static final String TYPE_IE5 = "ie5";
    public static final String TYPE_IE55 = "ie55";
    public static final String TYPE_IE6 = "ie6";
    public static final String TYPE_IE7 = "ie7";
    public static final String TYPE_NS4 = "ns4";
    public static final String TYPE_NS6 = "ns6";
    public static final String TYPE_IE4WIN = "ie4win";
    public static final String TYPE_IE5WIN = "ie5win";
    public static final String TYPE_IE55WIN = "ie55win";
    public static final String TYPE_IE6WIN = "ie6win";
    public static final String TYPE_IE7WIN = "ie7win";
    public static final String TYPE_IE4MAC = "ie4mac";
    public static final String TYPE_IE5MAC = "ie5mac";
    public static final String TYPE_IE55MAC = "ie55mac";
    public static final String TYPE_IE6MAC = "ie6mac";
    public static final String TYPE_IE7MAC = "ie7mac";
    public static final String TYPE_NS4WIN = "ns4win";
    public static final String TYPE_NS6WIN = "ns6win";
    public static final String TYPE_NS4MAC = "ns4mac";
    public static final String TYPE_NS6MAC = "ns6mac";
    /**
     * Platform-only values, used without a browser family. The same words form the suffixes of the
     * combined values above and below.
     */
    public static final String TYPE_WIN = "win";
    public static final String TYPE_MAC = "mac";
    public static final String TYPE_UNIX = "unix";
    public static final String TYPE_IE4UNIX = "ie4unix";
    public static final String TYPE_IE5UNIX = "ie5unix";
    public static final String TYPE_IE55UNIX = "ie55unix";
    public static final String TYPE_IE6UNIX = "ie6unix";
    public static final String TYPE_IE7UNIX = "ie7unix";
    public static final String TYPE_NS4UNIX = "ns4unix";
    public static final String TYPE_NS6UNIX = "ns6unix";

    // ////////////
    // Methods
    public abstract void setUserAgent(String agent);

    /**
     * Takes one of the TYPE_* strings. How a match is decided is left to the implementation.
     */
    public abstract boolean isType(String type);

    public abstract String getType();

    public abstract void setType(String type);

    public abstract String getClientOS();

    public abstract void setClientOS(String clientOs);

    /**
     * Session state can only be read here; no setter is declared.
     */
    public abstract String getSessionState();

}
