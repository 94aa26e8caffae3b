/*
 * Event announcing a change to a web space: it records the acting user (passed to SystemEvent), an
 * action code and the web space ID, and renders them in toString.
 */
package com.talrero.portal.event.webspace.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.webspace.IWebSpaceChangedEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

public class WebSpaceChangedEvent
    extends SystemEvent
    implements IWebSpaceChangedEvent
{
	private static final long serialVersionUID = -6493502935419869326L;
	protected int m_action = 0;
    protected IThingID m_webSpaceURI = null;

    /**
     * The no-argument constructor leaves m_action at 0 and m_webSpaceURI null, and passes no user
     * to SystemEvent.
     */
    public WebSpaceChangedEvent()
    {
    }

    public WebSpaceChangedEvent(IThingID userID, int action, IThingID webSpaceURI)
    {
        super(userID);

        m_action = action;
        m_webSpaceURI = webSpaceURI;
    }

    /**
		 * @see com.talrero.portal.event.webspace.IWebSpaceChangedEvent#getAction()
		 */
		@Override
		public int getAction()
    {
        return m_action;
    }

    /**
		 * @see com.talrero.portal.event.webspace.IWebSpaceChangedEvent#getWebSpace()
		 */
		@Override
		public IThingID getWebSpace()
    {
        return m_webSpaceURI;
    }

    /**
     * Get a string representation of this event.
     *
     * @return The event as a debug-able string.
     */
    @Override
	public String toString()
    {
        String string = super.toString();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string);
        stringBuilder.append("; action=");

        int action = getAction();

        // Only codes 1 and 2 get a name; any other value, including the default 0, appends
        // nothing, so action 3 with web space W gives "...; action=; webSpaceURI=W".
        switch (action)
        {
        case 1:
            stringBuilder.append("ACTION_ADDED");
            break;

        case 2:
            stringBuilder.append("ACTION_REMOVED");
            break;
        }

        if (m_webSpaceURI != null)
        {
            stringBuilder.append("; webSpaceURI=");
            stringBuilder.append(m_webSpaceURI.toString());
        }

        return stringBuilder.toString();
    }
}
