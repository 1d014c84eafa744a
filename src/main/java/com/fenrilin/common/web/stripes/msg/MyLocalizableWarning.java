/*
 * Warning message built from a bundle key; a MissingResourceException from the parent's template
 * lookup is logged and replaced by the key itself.
 */
package com.fenrilin.common.web.stripes.msg;

import java.util.Locale;
import java.util.MissingResourceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyLocalizableWarning extends MyLocalizableMessage
{
    private static final Logger log = LoggerFactory.getLogger(MyLocalizableWarning.class);
    
    /**
     * Own copy of the key, needed for the log line and the fallback template.
     */
    private String key;
    
    public MyLocalizableWarning(String key, Object... objects)
    {
        super(key, objects);
        this.key = key;
    }
    
    @Override
    protected String getMessageTemplate(Locale locale)
    {
        try
        {
            return super.getMessageTemplate(locale);
        }
        catch (MissingResourceException e)
        {
            if (log.isWarnEnabled())
            {
                log.warn("Missing localized warning, key: {}", key);
            }
            // The raw key is the template, so a missing "stock.low" gives the template
            // "stock.low".
            return key;
        }
    }
    
}
