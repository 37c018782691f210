package com.talvevo.vcorganizer.messaging;

import android.content.Context;

import java.util.HashMap;

/**
 * A command that a buddy or the service runs by name ("send:path"). Replies go back over XMPP to
 * the user the command came from.
 */
public abstract class ChatCommand {
    static Context context;

    protected final MainService service;
    protected final HashMap<String, NamedItem> commands = new HashMap<String, NamedItem>();
    final int id;
    final String category;
    String answerTo;

    protected ChatCommand(MainService service, int id, String category, NamedItem... items) {
        this.service = service;
        this.id = id;
        this.category = category;
        context = service.getApplicationContext() != null ? service.getApplicationContext() : service;
        for (NamedItem item : items)
            commands.put(item.getName(), item);
        registerHelp();
    }

    protected abstract void handleCommand(DelimitedName input);

    protected void registerHelp() {
    }

    /** Runs cmd with its arguments for the given user; null from leaves the previous answerTo. */
    public void execute(String cmd, String args, String from) {
        if (from != null)
            answerTo = from;
        DelimitedName input = new DelimitedName(cmd, args, null);
        input.conversation = new Conversation();
        handleCommand(input);
    }

    public void stop() {
    }

    /** True when the input's first part is the command's name or one of its aliases. */
    protected boolean matchesCommand(DelimitedName input, String name) {
        String first = input.getFirstPart().toLowerCase();
        NamedItem item = commands.get(name);
        if (item == null)
            return first.equals(name);
        if (first.equals(item.getName()))
            return true;
        for (String alias : item.getAliases())
            if (first.equals(alias))
                return true;
        return false;
    }

    String getResourceString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    void sendReply(BuddyId message) {
        if (answerTo != null)
            service.sendXmppMessage(message, answerTo);
    }

    void replyString(int resId) {
        sendReply(new BuddyId(getResourceString(resId)));
    }
}
