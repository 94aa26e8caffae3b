/*
 * Checks that JmsRemoteTransaction.handleRequest ends in a BizException when no reply comes back,
 * with the timeout set to 0.
 */
package com.talrero.portal.bizPolicy.command.remote.jms;

import java.lang.reflect.Proxy;

import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.junit.Test;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.remote.RemoteCommandBean;

public class JmsRemoteTransactionTest {

    /** A stand-in whose methods return the given value, or null. */
    private static <T> T stub(Class<T> type, Object value) {
        // Each call returns the value only if the method's declared return type accepts it; void
        // methods and every other return type get null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, m, args) -> m.getReturnType().isInstance(value) ? value : null));
    }

    @Test(expected = BizException.class)
    public void noReplyWithinTimeoutFails() throws Exception {
        // Every session method whose return type takes an ObjectMessage hands out the same message
        // stub, and that stub's own methods return null.
        Session session = stub(Session.class, stub(ObjectMessage.class, null));
        JmsRemoteTransaction transaction = new JmsRemoteTransaction();
        transaction.setId("c:1");
        transaction.setTimeout(0);
        // The producer stub's send does nothing, so no reply can ever arrive.
        transaction.handleRequest(session, stub(ICommand.class, "cmd"), new RemoteCommandBean(), null, null,
            stub(MessageProducer.class, null));
    }
}
