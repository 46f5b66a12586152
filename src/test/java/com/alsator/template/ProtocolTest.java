/*
 * Checks the JSON wire format against the Serializer directly: a batched request is written with
 * Type names at every level, and a batched answer is read back into typed responses. The
 * constructor gives the serializer a factory that knows ResponseList and ResponseLogin and makes a
 * ResponseLead for any other name.
 */
package com.alsator.template;

import static org.junit.Assert.assertEquals;

import com.alsator.template.handlers.InterfaceHandler;
import com.alsator.template.valueObjects.RequestLeads;
import com.alsator.template.valueObjects.RequestLogin;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import serialization.Serializer;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private final Serializer serializer = new Serializer();

    public ProtocolTest() {
        serializer.setFactory(type -> {
            switch (type) {
                case "ResponseList": return new InterfaceHandler.ResponseList();
                case "ResponseLogin": return new RequestLogin.ResponseLogin();
                // Every other name, ResponseLead included, gets a ResponseLead.
                default: return new RequestLeads.ResponseLead();
            }
        });
    }

    @Test
    public void aRequestIsWrittenWithItsTypeNestedObjectsListsAndMaps() throws Exception {
        RequestLeads.ResponseLead lead = new RequestLeads.ResponseLead();
        lead.setIdentifier("lead-1");
        lead.setValues(Collections.singletonMap("last_name", "Fischer"));
        RequestLeads request = new RequestLeads();
        request.setLead(lead);
        request.setUserId(7);
        // The single request sits in a list inside a RequestList, so it is written as the first
        // element of the Requests array.
        JSONObject json = new JSONObject(serializer.serialize(new InterfaceHandler.RequestList(Collections.singletonList(request))));

        assertEquals("RequestList", json.getString("Type"));
        JSONObject sent = json.getJSONArray("Requests").getJSONObject(0);
        assertEquals("RequestLeads", sent.getString("Type"));
        assertEquals(7, sent.getInt("UserId"));
        assertEquals("ResponseLead", sent.getJSONObject("Lead").getString("Type"));
        // The lead's values are a plain map, so they are written without a Type entry.
        assertEquals("Fischer", sent.getJSONObject("Lead").getJSONObject("Values").getString("last_name"));
    }

    @Test
    public void aBatchedAnswerIsReadIntoTypedResponsesWhoseNumbersConvert() {
        // UserId arrives as 7.0, a Double, and must still read as the Integer 7.
        Object read = serializer.deserialize("{\"Type\":\"ResponseList\",\"Responses\":[{\"Type\":\"ResponseLogin\",\"Status\":0,\"UserId\":7.0},"
                + "{\"Type\":\"ResponseLogin\",\"Status\":-1,\"Message\":\"Wrong identifier or password.\"}]}");
        List<?> responses = ((InterfaceHandler.ResponseList) read).getResponses();
        RequestLogin.ResponseLogin first = (RequestLogin.ResponseLogin) responses.get(0);
        RequestLogin.ResponseLogin second = (RequestLogin.ResponseLogin) responses.get(1);
        assertEquals(Integer.valueOf(7), first.getUserId());
        assertEquals(0, first.getStatus());
        // The second response has no UserId, yet its status of -1 and its message still read
        // correctly.
        assertEquals(-1, second.getStatus());
        assertEquals("Wrong identifier or password.", second.getMessage());
    }
}
