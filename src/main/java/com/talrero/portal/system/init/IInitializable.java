package com.talrero.portal.system.init;

import com.talrero.portal.system.IComponentData;

/**
 * The IInitializable class is used by the InitializationService to initialize components along with
 * any other applicable configuration settings.  The initializable components are organized
 * depending on which phase they are initialized during {@link IPhaseProvider} and the component type
 * they are stored as (ie: bizobject, mechanic, action, etc.).
 */

public interface IInitializable {
    /**
     * Initializes an InitializationHandler along with any message or service objects used during
     * the initialization phases
     *
     * @param componentData Components that have associated message objects and handler objects
     * @param phase The phase being initialized
     */
    void init(IComponentData componentData, String phase) throws InitializationException;

    /**
     * Shuts down any services associated with the components that the InitializationHandler is
     * loading. In most cases, this is some sort of Service object.
     * <p>
     * If the shutdown is an expensive operation, then this method should spawn a separate
     * thread to take care of the shutdown so it does not block other shutdowns from occurring.
     */
    void shutdown();
}
