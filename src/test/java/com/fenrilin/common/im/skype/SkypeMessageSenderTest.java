/*
 * Tests the Skype message sender. Connecting fails with a message while no client is present. Once
 * a client for the user ann is installed, the sender connects, sets the user status to INVISIBLE
 * and delivers messages.
 */
package com.fenrilin.common.im.skype;

import static org.junit.Assert.*;

import java.util.Arrays;

import com.fenrilin.common.im.MessageSenderException;
import com.skype.standin.SkypeClientStandIn;

import org.junit.Test;

public class SkypeMessageSenderTest {

    @Test
    public void messagesReachTheClientAndNewRecipientsAreAddedFirst() throws Exception {
        SkypeMessageSender sender = new SkypeMessageSender();
        sender.setPleaseAuthorizeMsg("Please authorize me.");
        // No Skype client here until the stand-in is installed.
        try {
            sender.connect();
            fail();
        } catch (MessageSenderException e) {
            assertEquals("Skype is not installed.", e.getMessage());
        }

        SkypeClientStandIn client = SkypeClientStandIn.install("ann");
        sender.connect();
        assertTrue(sender.isConnected());
        assertEquals("INVISIBLE", client.getUserStatus());
        sender.sendMessage("ann", "Hello Ann");
        sender.sendMessage("carl", "Hello Carl");
        // Only carl gets a friend request carrying the authorize text; ann, the user the client
        // was installed for, gets none.
        assertEquals(Arrays.asList("carl: Please authorize me."), client.getFriendRequests());
        assertEquals(Arrays.asList("ann: Hello Ann", "carl: Hello Carl"), client.getMessages());
    }
}
