/*
 * Tests RemoteMaker.make, which wraps a target object in a proxy of a given interface, both
 * directly and after the proxy is copied through a MarshalledObject. JUnit builds a fresh instance
 * for each test, so every test starts from a new list ["x","y"] and a proxy over it. The tests
 * cover argument handling, exceptions and logging, the messages for calls the target cannot take,
 * and failure once the remote side is unexported.
 */
package com.common.system;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.MarshalledObject;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class RemoteMakerTest {

    /**
     * Raw types let the tests add an Integer beside the strings.
     */
    private List list = new ArrayList(Arrays.asList("x", "y"));

    private List proxy = (List) RemoteMaker.make(list, List.class);

    @Test
    public void callsWithObjectPrimitiveNullAndNoArguments() {
        // Covers an int argument, an Object argument, a null argument and no arguments; adding "z"
        // makes the size 3.
        assertEquals("y", proxy.get(1));
        assertTrue(proxy.add("z"));
        assertFalse(proxy.contains(null));
        assertEquals(3, proxy.size());
        assertEquals(Arrays.asList("x", "y", "z"), list);
    }

    private static List marshalled(List proxy) throws Exception {
        // The serialize-and-read round trip yields a separate proxy object, whose calls still
        // reach this list.
        return (List) new MarshalledObject<>(proxy).get();
    }

    @Test
    public void targetExceptionReachesCallerAndIsLogged() throws Exception {
        StringWriter log = new StringWriter();
        RemoteMaker.LOG.addAppender(new WriterAppender(new SimpleLayout(), log));
        // The log is shared by both passes.
        for (List p : new List[] {proxy, marshalled(proxy)}) {
            try {
                p.get(5);
                fail();
            } catch (IndexOutOfBoundsException e) {
                assertTrue(log.toString().contains("error invkoing method {public java.lang.Object java.util.ArrayList.get(int)}"));
            }
        }
    }

    @Test
    public void marshalledCopyCallsBackToOriginal() throws Exception {
        List copy = marshalled(proxy);
        // The Integer 7 lands at index 2, after "x" and "y".
        assertTrue(copy.add(7));
        assertEquals(7, copy.get(2));
        assertEquals(Arrays.asList("x", "y", 7), list);
    }

    @Test
    public void unfitCallNamesMethodArgumentsAndObject() {
        try {
            ((Runnable) RemoteMaker.make("abc", Runnable.class)).run();
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unable to find the method 'run' accepting no arguments for object: abc", e.getMessage());
        }
        try {
            ((Comparator) RemoteMaker.make("abc", Comparator.class)).compare("a", 1);
            fail();
        } catch (IllegalArgumentException e) {
            // Arguments appear quoted and comma-separated; the Integer 1 prints as '1'.
            assertEquals("Unable to find the method 'compare' accepting arguments 'a', '1' for object: abc", e.getMessage());
        }
    }

    @Test
    public void unexportedCallerFailsWithRemoteException() throws Exception {
        List copy = marshalled(proxy);
        // Reads the handler's private field to unexport the object the copy calls through.
        Field caller = RemoteMaker.RemoteInvocationHandler.class.getDeclaredField("remoteCaller");
        caller.setAccessible(true);
        UnicastRemoteObject.unexportObject((Remote) caller.get(Proxy.getInvocationHandler(proxy)), true);
        try {
            copy.size();
            fail();
        } catch (UndeclaredThrowableException e) {
            assertTrue(e.getCause() instanceof RemoteException);
            assertTrue(e.getCause().getMessage().startsWith("can not call method : size; nested exception is:"));
            assertTrue(e.getCause().getCause() instanceof NoSuchObjectException);
        }
    }
}
