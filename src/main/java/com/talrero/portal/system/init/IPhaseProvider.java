package com.talrero.portal.system.init;

import com.talrero.portal.system.IComponentProvider;

/**
 * An IComponentProvider that can be used to configure various initialization phases
 * can be ran at a certain part of the initialization. Each phase logically segregates components allowing
 * for finer control of startup initialization sequences. Any IPhases configured will be used in the
 * order in which they are listed.
 */
public interface IPhaseProvider extends IComponentProvider {
    /**
     * Hook run before the phases are initialized; does nothing by default.
     *
     * @param configLocation
     * @throws InitializationException
     */
    public default void preInit(String configLocation) throws InitializationException {
    }

    /**
     * Executes all components in the phase belonging to the current initialization.
     *
     * @param mode
     * @throws InitializationException
     */
    public void initializePhases(String mode) throws InitializationException;

    /**
     * Returns whether the specified phase completed successfully.
     * 
     * @param name
     * @return True if the phase is complete
     */
    public boolean isPhaseInitialized(String name);

    /**
     * Returns the component if it is found in the hashed set of phases.
     * 
     * @param phaseId
     * @return The IPhase or null if not found.
     */
    public IPhase getPhase(String phaseId);
}
