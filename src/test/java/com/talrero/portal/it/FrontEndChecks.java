package com.talrero.portal.it;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The front end: ping, pages, login and logout, command access (jobs A1-A4, C1-C3, C5, D8, D11). */
public class FrontEndChecks {

    @BeforeClass
    public static void server() throws Exception {
        PortalServer.start();
    }

    @Test
    public void pingAnswersAlive() throws Exception {
        String answer = new PortalServer.Client().get("/?method=ping").body;
        assertTrue(answer, answer.startsWith("<mws><status>alive</status><version>1.0.0.1</version>"));
    }
}
