package com.drateto.loginflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetServerBackDataTest {

    @Test
    public void getServerReplyBecomesTheServerTable() {
        String reply = "ServerIP=S@10.99.0.1:9101,10.99.0.2:9101;P@10.99.0.1:9102;p@10.99.0.3:9103\r\n"
                + "CRYKEYINDEX=2\r\n"
                + "SMAP={\"W7006\":\"TPLOGIN\"}\r\n"
                + "MTF=https://a.example/m, https://b.example/m\r\n";
        GetServerBackData data = new GetServerBackData();
        assertTrue(data.parseData(null, reply.getBytes(StandardCharsets.UTF_8)));

        Hashtable<String, ArrayList<String>> table = data.getServerIP();
        assertEquals(3, table.size());
        assertEquals(Arrays.asList("10.99.0.1:9101", "10.99.0.2:9101"), table.get("S"));
        assertEquals(Arrays.asList("10.99.0.1:9102"), table.get("P"));
        assertEquals(Arrays.asList("10.99.0.3:9103"), table.get("p"));
        assertEquals("2", data.getCryKeyIndex());
        assertEquals("{\"W7006\":\"TPLOGIN\"}", data.getServiceMapping());
        assertEquals(Arrays.asList("https://a.example/m", "https://b.example/m"), data.getMtfUrl());
    }

    @Test
    public void replyWithoutServersIsNoTable() {
        GetServerBackData none = new GetServerBackData();
        assertTrue(none.parseData(null, "ServerIP=N\nMSG=系統維護中\n"));
        assertNull(none.getServerIP());
        assertEquals("系統維護中", none.getServerMessage());

        GetServerBackData page = new GetServerBackData();
        assertFalse(page.parseData(null, "<html>502 Bad Gateway</html>"));
        assertFalse(page.parseData(null, ""));
    }
}
