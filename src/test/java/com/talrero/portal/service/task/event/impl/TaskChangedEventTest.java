/*
 * Checks that a TaskChangedEvent keeps its old and new task data, its attribute map and its
 * hidden-update flag through Java serialization. setUp installs a fake ITaskSystem in
 * TestPortalSystem. Its task service and task definition service hand out empty fakes, so any
 * lookup through them while the event is built or serialized gets an object rather than null.
 * tearDown removes the fake so it does not leak into other tests.
 */
package com.talrero.portal.service.task.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.TestPortalSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Serializing a task changed event, as is done when it is sent to the other cluster nodes. */
public class TaskChangedEventTest
{
    /** A fake of the given type that answers the named methods and returns null otherwise. */
    static <T> T fake(Class<T> type, final Map<String, Object> answers)
    {
        // hashCode and equals work by identity. Every other method is answered by name from the
        // map, or with null when the name is absent. A method returning a primitive without an
        // answer would therefore fail on unboxing.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
            {
                if ("hashCode".equals(method.getName()))
                    return System.identityHashCode(proxy);
                if ("equals".equals(method.getName()))
                    return proxy == args[0];
                return answers.get(method.getName());
            }
        }));
    }

    @Before
    public void setUp()
    {
        // These fakes answer nothing; they only need to exist so the services have something to
        // return.
        ITaskDefinition taskDef = fake(ITaskDefinition.class, Collections.<String, Object> emptyMap());
        ITaskDefinitionService taskDefService = fake(ITaskDefinitionService.class,
            Collections.<String, Object> singletonMap("getTaskDefinition", taskDef));
        ITask task = fake(ITask.class, Collections.<String, Object> emptyMap());
        ITaskService taskService = fake(ITaskService.class, Collections.<String, Object> singletonMap("getTask", task));
        // A mutable map is needed here because the system fake answers two method names.
        Map<String, Object> services = new HashMap<String, Object>();
        services.put("getTaskService", taskService);
        services.put("getTaskDefinitionService", taskDefService);
        TestPortalSystem.install(ITaskSystem.class, fake(ITaskSystem.class, services));
    }

    @After
    public void tearDown()
    {
        TestPortalSystem.uninstall(ITaskSystem.class);
    }

    @Test
    public void attributesSurviveSerialization() throws Exception
    {
        // Only the two task data strings and the attributes map carry values the test checks. The
        // attribute is stored under "isRollback".
        TaskChangedEvent event = new TaskChangedEvent(null, null, 2, null, null, "old", "new",
            Collections.<String, Object> singletonMap("isRollback", Boolean.TRUE));

        // The event is written to memory and read back from the same bytes. Try-with-resources
        // closes the output stream first, which flushes buffered data before toByteArray is
        // called.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(event);
        }
        TaskChangedEvent read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (TaskChangedEvent) in.readObject();
        }

        assertEquals("new", read.getNewTaskData());
        assertEquals("old", read.getOldTaskData());
        // Checking for non-null first makes a dropped map fail here, rather than as a
        // NullPointerException on get.
        assertNotNull(read.getAttributes());
        assertEquals(Boolean.TRUE, read.getAttributes().get("isRollback"));
    }

    @Test
    public void hiddenUpdateSurvivesSerialization() throws Exception
    {
        // This uses the constructor without an attributes map. The hidden-update flag is set after
        // construction, so it must travel as part of the event's serialized state.
        TaskChangedEvent event = new TaskChangedEvent(null, null, 2, null, null, null, null);
        event.setHiddenUpdate(true);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(event);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertTrue(((TaskChangedEvent) in.readObject()).isHiddenUpdate());
        }
    }
}
