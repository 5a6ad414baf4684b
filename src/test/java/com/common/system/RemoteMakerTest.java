package com.common.system;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class RemoteMakerTest {

    private List list = new ArrayList(Arrays.asList("x", "y"));

    private List proxy = (List) RemoteMaker.make(list, List.class);

    @Test
    public void callsWithObjectPrimitiveNullAndNoArguments() {
        assertEquals("y", proxy.get(1));
        assertTrue(proxy.add("z"));
        assertFalse(proxy.contains(null));
        assertEquals(3, proxy.size());
        assertEquals(Arrays.asList("x", "y", "z"), list);
    }

    private static List marshalled(List proxy) throws Exception {
        return (List) new MarshalledObject<>(proxy).get();
    }

    @Test
    public void targetExceptionReachesCallerAndIsLogged() throws Exception {
        StringWriter log = new StringWriter();
        RemoteMaker.LOG.addAppender(new WriterAppender(new SimpleLayout(), log));
        for (List p : new List[] {proxy, marshalled(proxy)}) {
            try {
                p.get(5);
                fail();
            } catch (IndexOutOfBoundsException e) {
                assertTrue(log.toString().contains("error invkoing method {public java.lang.Object java.util.ArrayList.get(int)}"));
            }
        }
    }
}
