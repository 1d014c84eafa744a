package com.fenrilin.common.web.stripes.msg;

import net.sourceforge.stripes.action.LocalizableMessage;

/**
 * Base of the application's localised messages: the template is looked up by its key in the
 * message bundle.
 */
public class MyLocalizableMessage extends LocalizableMessage
{
    public MyLocalizableMessage(String key, Object... objects)
    {
        // Once the key's text is found in the bundle, the arguments fill its placeholders.
        super(key, objects);
    }
}
