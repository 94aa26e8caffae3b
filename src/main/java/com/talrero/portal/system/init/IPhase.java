package com.talrero.portal.system.init;

import com.talrero.portal.system.IComponent;

/**
 * A Phase is used to logically segregate any bootstrapping occurring within the application
 * infrastructure of the Portal. Each phase will be executed in order. In general, any code
 * executed in the startup of the Portal should not depend on any information or state
 * that is not retrievable from within it's own phase or an earlier phase.
 * <p>
 * All of this code should be individually initialized per phase, with the phase handling
 * any dependency/sequencing issues.
 */
public interface IPhase extends IComponent {
    /**
     * Names of the startup phases. The phase provider runs phases in the order it lists them, not
     * in the order they are declared here.
     */
    public static final String MIE_PHASE1 = "miePhaseOne";
    /**
     * Second startup phase for mie.
     */
    public static final String MIE_PHASE2 = "miePhaseTwo";
    /**
     * First startup phase for data.
     */
    public static final String DATA_PHASE1 = "DataPhaseOne";
    /**
     * Second startup phase for data.
     */
    public static final String DATA_PHASE2 = "DataPhaseTwo";
    /**
     * Startup phase that brings up services.
     */
    public static final String SERVICES_PHASE = "services";
    /**
     * Startup phase for mechanics.
     */
    public static final String MECHANICS_PHASE = "mechanics";
    /**
     * Startup phase for business policy.
     */
    public static final String BIZPOLICY_PHASE = "bizPolicy";
    /**
     * Startup phase for the web application.
     */
    public static final String WEBAPP_PHASE = "webApplication";
    /**
     * Startup phase for bootstrap.
     */
    public static final String BOOTSTRAP_PHASE = "bootstrap";
    /**
     * Startup phase that runs after initialization.
     */
    public static final String POSTINIT_PHASE = "postInit";
    /**
     * Startup phase for the runtime.
     */
    public static final String RUNTIME_PHASE = "runtime";
    /**
     * Startup phase for the web server.
     */
    public static final String WEBSERVER_PHASE = "webserver";

    /**
     * Retrieves the IInitializable for the identifier
     * 
     * @param identifier
     * @return IInitializable
     */
    public IInitializable getInitializable(String identifier);
}
