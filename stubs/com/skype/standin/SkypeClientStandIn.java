/*
 * STAND-IN, not the real thing: a plain replacement for the Skype desktop client, which the
 * skype-java-api library talks to and which this machine cannot have. Installed with
 * Connector.setInstance, it answers the Skype API commands that the library sends for the calls
 * SkypeMessageSender makes (installed path, running, user status, friends, adding a friend,
 * sending a chat message) and keeps what it is sent. Compiled for the tests only.
 */
package com.skype.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.skype.connector.Connector;
import com.skype.connector.ConnectorException;

/**
 * Stand-in for the Skype client: a Connector that answers the client's commands from its own
 * state.
 */
public class SkypeClientStandIn extends Connector {
    private final Set<String> friends = new LinkedHashSet<String>();
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> friendRequests = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService replies = Executors.newSingleThreadExecutor();
    private String userStatus = "OFFLINE";
    private int lastChat;
    private int lastMessage;

    private SkypeClientStandIn(String... friends) {
        Collections.addAll(this.friends, friends);
    }

    /**
     * Makes a stand-in with the given friends the library's Skype client.
     */
    public static SkypeClientStandIn install(String... friends) throws ConnectorException {
        SkypeClientStandIn client = new SkypeClientStandIn(friends);
        setInstance(client);
        return client;
    }

    /** The messages sent, each as "recipient: text". */
    public List<String> getMessages() {
        return messages;
    }

    /** The friend requests sent, each as "user: text". */
    public List<String> getFriendRequests() {
        return friendRequests;
    }

    public synchronized String getUserStatus() {
        return userStatus;
    }

    @Override
    public String getInstalledPath() {
        // Any path that exists: the library checks only that.
        return System.getProperty("java.home");
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected void initializeImpl() {
    }

    @Override
    protected Status connect(int timeout) {
        setStatus(Status.ATTACHED);
        return Status.ATTACHED;
    }

    @Override
    protected void sendApplicationName(String applicationName) {
    }

    @Override
    protected void disposeImpl() {
        replies.shutdown();
    }

    @Override
    protected void sendCommand(final String command) {
        // Commands come as "#id COMMAND"; the reply carries the same id.
        final String id = command.startsWith("#") ? command.substring(0, command.indexOf(' ') + 1) : "";
        final String reply = id + answer(command.substring(id.length()));
        replies.execute(new Runnable() {
            public void run() {
                fireMessageReceived(reply);
            }
        });
    }

    private synchronized String answer(String rawCommand) {
        String command = rawCommand.trim();
        String[] words = command.split(" ", 5);
        if (command.startsWith("PROTOCOL ")) {
            return "PROTOCOL 8";
        } else if (command.equals("GET USERSTATUS")) {
            return "USERSTATUS " + userStatus;
        } else if (command.startsWith("SET USERSTATUS ")) {
            userStatus = words[2];
            return "USERSTATUS " + userStatus;
        } else if (command.equals("SEARCH FRIENDS")) {
            return "USERS " + String.join(", ", friends);
        } else if (command.startsWith("SET USER ") && words.length >= 5 && "BUDDYSTATUS".equals(words[3])) {
            String[] statusAndText = words[4].split(" ", 2);
            friends.add(words[2]);
            friendRequests.add(words[2] + ": " + (statusAndText.length > 1 ? statusAndText[1] : ""));
            return "USER " + words[2] + " BUDDYSTATUS " + statusAndText[0];
        } else if (command.startsWith("CHAT CREATE ")) {
            lastChat++;
            return "CHAT #chat" + lastChat + ";" + words[2] + " STATUS DIALOG";
        } else if (command.startsWith("CHATMESSAGE ")) {
            String[] chatAndText = command.substring("CHATMESSAGE ".length()).split(" ", 2);
            messages.add(chatAndText[0].substring(chatAndText[0].indexOf(';') + 1) + ": " + chatAndText[1]);
            lastMessage++;
            return "CHATMESSAGE " + lastMessage + " STATUS SENDING";
        }
        return "ERROR 2 Unknown command: " + command;
    }
}
