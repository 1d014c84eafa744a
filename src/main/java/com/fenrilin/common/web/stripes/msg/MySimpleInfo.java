/*
 * Info-level message whose constructor passes text and arguments unchanged to MySimpleMessage.
 */
package com.fenrilin.common.web.stripes.msg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MySimpleInfo extends MySimpleMessage
{
    private static final Logger log = LoggerFactory.getLogger(MySimpleInfo.class);
    
    public MySimpleInfo(String msg, Object... objects)
    {
        super(msg, objects);
    }
}
