/*
 * Subtype of VersionException that IVersionSession methods declare next to it. Each constructor
 * forwards its arguments unchanged to the matching VersionException constructor.
 */
package com.talrero.portal.service.version;

import java.util.ResourceBundle;

public class VersionCommunicationException extends VersionException {
    private static final long serialVersionUID = -6781410611853248395L;

    /**
     * The deprecated forms take plain message text; the others take a resource bundle class and
     * message id, optionally with parameters.
     */
    @Deprecated
    public VersionCommunicationException(String message) {
        super(message);
    }

    @Deprecated
    public VersionCommunicationException(String message, Throwable target) {
        super(message, target);
    }

    public VersionCommunicationException(Class<? extends ResourceBundle> resourceBundleClass, String messageId,
                                  Object[] parameters){

        super(resourceBundleClass,messageId, parameters);

    }

    public VersionCommunicationException(Class<? extends ResourceBundle> resourceBundleClass, String messageId){

        super( resourceBundleClass,messageId);
    }

    public VersionCommunicationException(Throwable target){
        super(target);
    }
}
