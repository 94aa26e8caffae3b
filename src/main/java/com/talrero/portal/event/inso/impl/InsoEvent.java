/*
 * Event carrying a map of string headers; the constructor keeps the caller's map itself, and
 * getHeaders returns that same instance, so changes made through either side are visible to both.
 */
package com.talrero.portal.event.inso.impl;

import com.talrero.portal.event.inso.IInsoEvent;
import com.talrero.rtl.event.Event;

import java.util.HashMap;
import java.util.Map;

public class InsoEvent extends Event implements IInsoEvent{
    private static final long serialVersionUID = -8344131855008719393L;
    
    public HashMap<String, String> m_headers = new HashMap<String, String>();
    
        
    public InsoEvent(HashMap<String, String> headers)
    {
        // A null argument is stored as is, replacing the initial empty map.
        m_headers = headers;
    }

    public Map<String, String> getHeaders()
    {
        return m_headers;
    }

}
