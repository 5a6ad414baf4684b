package com.common.system;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}
