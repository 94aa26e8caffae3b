package com.talrero.portal.system.impl;

import com.talrero.portal.event.ISystemPropertyEvent;

/**
 * Listener that handles system property events. It updates the local system
 * property when the property was changed on another host. For local events it
 * does nothing.
 */

public class SystemPropertyEventListener implements ISystemPropertyEvent.IListener {
    
    public void start() {
        ISystemPropertyEvent.Listeners.add(this);
    }
    
    public void stop() {
        ISystemPropertyEvent.Listeners.remove(this);
    }
    
    public void onEvent(ISystemPropertyEvent ev) {
        // Local events are skipped because this host already holds the new value.
        if (ev.isLocalEvent())
            return;
        
        //On remote host, update local system property
        if (ev.getDifferenceEntry() != null) {
            // A null new value makes System.setProperty throw, and a non-String value fails the
            // cast.
            System.setProperty(ev.getDifferenceEntry().getName(), 
                    (String) ev.getDifferenceEntry().getNewValue());
        }
    }

}
