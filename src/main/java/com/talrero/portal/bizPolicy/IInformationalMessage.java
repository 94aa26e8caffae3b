package com.talrero.portal.bizPolicy;

import java.io.Serializable;

public interface IInformationalMessage
    extends
        Serializable
{

    /**
     * Id used for Context contract
     **/
    public final static String ID = "IInformationalMessage";
    /**
     * Only the info severity has a named constant; setInformationalMessage accepts any int level.
     */
    public final static int SEVERITY_INFO = 0;

    /**
     * indicates level of severity of message
     * @return severityLevel
     */
    public int getSeverity();

    /**
     * returns the message
     * @return message
     */
    public String getMessage();

}
