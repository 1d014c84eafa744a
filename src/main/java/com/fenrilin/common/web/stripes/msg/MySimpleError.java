/*
 * Error-level message whose constructor passes the text and arguments unchanged to
 * MySimpleMessage.
 */
package com.fenrilin.common.web.stripes.msg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySimpleError extends MySimpleMessage
{
    private static final Logger log = LoggerFactory.getLogger(MySimpleError.class);
    
    public MySimpleError(String msg, Object... objects)
    {
        super(msg, objects);
    }
}
