/*
 * Checks how TaskDataHelper.deserializeTaskData turns a map of task data into a bean when the data
 * class belongs to a task type with its own class loader. setUp installs a chain of fake services
 * so the task definition names OwnData as the data class. It also makes TaskTypeLoader the loader
 * that ObjectUtil hands out, and tearDown undoes both so later tests see neither. Each test builds
 * a nested map whose inner map names its bean class under CLASS_KEY, deserializes it and reads the
 * inner value back by reflection.
 */
package com.talrero.portal.mech.task.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskDefinitionService;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.TestPortalSystem;
import com.talrero.rtl.util.ObjectUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TaskDataHelperTest
{
    /**
     * Set only by Foreign's static initializer, so it stays false until something initializes
     * Foreign; the field lives in the test class, which TaskTypeLoader delegates to its parent, so
     * both loaders see one copy.
     */
    static boolean foreignInitialized;

    public static class OwnData implements ITaskData
    {
        Object payload;
    }

    public static class OwnPayload
    {
        String name;
    }

    public enum Color
    {
        RED, GREEN
    }

    public static class OwnColored
    {
        Color color;
    }

    /** Not a class of the task type: loadable through its loader, but defined by the portal's. */
    public static class Foreign
    {
        static
        {
            foreignInitialized = true;
        }
        String name;
    }

    /** The task type's class loader: it defines the Own* classes itself and delegates the rest. */
    static class TaskTypeLoader extends ClassLoader
    {
        TaskTypeLoader()
        {
            super(TaskDataHelperTest.class.getClassLoader());
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
        {
            // Only nested classes whose binary name starts with TaskDataHelperTest$Own are defined
            // here; everything else, Foreign and Color included, comes from the parent, so those
            // are the same Class objects the test code uses.
            if (!name.startsWith(TaskDataHelperTest.class.getName() + "$Own"))
                return super.loadClass(name, resolve);
            // Checking for an earlier definition first matters because defining the same name
            // twice in one loader throws a LinkageError.
            Class<?> c = findLoadedClass(name);
            if (c == null)
            {
                // The bytes are the parent's own class file, so the class defined here has the
                // same code but a distinct identity; a missing resource gives a null stream, and
                // the resulting NullPointerException ends up as the ClassNotFoundException below.
                try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class"))
                {
                    byte[] bytes = in.readAllBytes();
                    c = defineClass(name, bytes, 0, bytes.length);
                }
                catch (Exception e)
                {
                    throw new ClassNotFoundException(name, e);
                }
            }
            return c;
        }
    }

    /**
     * Proxy that answers the named method with answer and every other method with null.
     */
    static <T> T fake(Class<T> type, String method, Object answer)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, m, args) -> m.getName().equals(method) ? answer : null));
    }

    @Before
    public void setUp()
    {
        // Whatever task the helper asks about, the fake service returns this definition, whose
        // data class is OwnData.
        ITaskDefinition taskDef = fake(ITaskDefinition.class, "getTaskDataImplClass", OwnData.class.getName());
        ITaskDefinitionService defs = fake(ITaskDefinitionService.class, "getTaskDefinition", taskDef);
        TestPortalSystem.install(ITaskSystem.class, fake(ITaskSystem.class, "getTaskDefinitionService", defs));
        // From here on ObjectUtil hands out a TaskTypeLoader, so Own* names resolve to classes it
        // defines.
        ObjectUtil.setClassLoader(new TaskTypeLoader());
    }

    @After
    public void tearDown()
    {
        ObjectUtil.setClassLoader(null);
        TestPortalSystem.uninstall(ITaskSystem.class);
    }

    private static Object payloadOf(Class<?> beanClass) throws Exception
    {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put(TaskDataHelper.CLASS_KEY, beanClass.getName());
        payload.put("name", "x");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("payload", payload);
        ITaskData bean = TaskDataHelper.deserializeTaskData(null, data, true);
        // The bean's class is defined by TaskTypeLoader and so sits in a different runtime package
        // from this test, which is why its package-private field is reached by reflection.
        Field field = bean.getClass().getDeclaredField("payload");
        field.setAccessible(true);
        return field.get(bean);
    }

    @Test
    public void untypedFieldTakesOnlyClassesOfTheTaskType() throws Exception
    {
        // Compared by name because the payload's class comes from TaskTypeLoader and is not equal
        // to the OwnPayload.class seen here.
        assertEquals(OwnPayload.class.getName(), payloadOf(OwnPayload.class).getClass().getName());

        // Foreign is reachable through the task type's loader only by delegation, so the helper
        // must leave its map as a map and must not even initialize the class.
        Object foreign = payloadOf(Foreign.class);
        assertTrue(foreign instanceof Map);
        assertFalse(foreignInitialized);
    }

    @Test
    public void enumFieldTakesItsNameAsString() throws Exception
    {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put(TaskDataHelper.CLASS_KEY, OwnColored.class.getName());
        payload.put("color", "GREEN");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("payload", payload);
        ITaskData bean = TaskDataHelper.deserializeTaskData(null, data, true);
        Field field = bean.getClass().getDeclaredField("payload");
        field.setAccessible(true);
        Object colored = field.get(bean);
        Field color = colored.getClass().getDeclaredField("color");
        color.setAccessible(true);
        // Color is not an Own* class, so OwnColored's field and this test share one Color class
        // and the constant compares equal.
        assertEquals(Color.GREEN, color.get(colored));
    }
}
