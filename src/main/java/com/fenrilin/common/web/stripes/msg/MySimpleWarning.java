/*
 * Warning-level message whose constructor passes the text and arguments unchanged to
 * MySimpleMessage.
 */
package com.fenrilin.common.web.stripes.msg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySimpleWarning extends MySimpleMessage
{
    private static final Logger log = LoggerFactory.getLogger(MySimpleWarning.class);
    
    public MySimpleWarning(String msg, Object... objects)
    {
        super(msg, objects);
    }
}
