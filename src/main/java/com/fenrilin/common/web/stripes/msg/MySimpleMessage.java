package com.fenrilin.common.web.stripes.msg;

import net.sourceforge.stripes.action.SimpleMessage;

/**
 * Base of the application's plain text messages: a message template with its arguments.
 */
public class MySimpleMessage extends SimpleMessage
{
    public MySimpleMessage(String msg, Object... objects)
    {
        // The message text itself is the template, and the arguments fill its placeholders.
        super(msg, objects);
    }
}
