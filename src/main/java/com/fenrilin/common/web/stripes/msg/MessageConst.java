package com.fenrilin.common.web.stripes.msg;

/**
 * Contains constants used through the messages modules.
 */
public interface MessageConst
{
    /** Name of flash request attribute for info messages */
    public static final String REQATTR_INFO_MESSAGES = "_info_messages";
    
    /** Name of flash request attribute for warning messages */
    public static final String REQATTR_WARNING_MESSAGES = "_warning_messages";
    
    /** Name of flash request attribute for error messages */
    public static final String REQATTR_ERROR_MESSAGES = "_error_messages";
    
    /**
     * Special key to use before the message key so that the message is not related to a specific field
     * (similar to stripes global errors).
     */
    public static final String GLOBAL_MESSAGE_PREFIX = "@.";
}
