package com.fenrilin.common.web.stripes.msg;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import net.sourceforge.stripes.action.Message;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.tag.HtmlTagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Taglib for the display of application messages added by {@link MessagesUtils}.
 * 
 * These messages are independent of the Stripes validation errors (ValidationErrors).
 * Errors are written first, then warnings and then infos. Header, footer and the text
 * around each message are looked up in the Stripes error message bundle under the keys
 * <code>tag_messages.&lt;errors|warnings|infos&gt;.header|footer|beforeMessage|afterMessage</code>;
 * defaults are used when a key is missing.
 * 
 * The messages are looked up in the request attributes first and then in the session;
 * they are removed once read, so the tag should be used only once per page.
 */
public class MessagesTag extends HtmlTagSupport
{
    private static final Logger log = LoggerFactory.getLogger(MessagesTag.class);
    
    /**
     * Default header for info messages, used when the ResourceBundle has no value
     */
    public static final String DEFAULT_INFOS_HEADER = "<ul class=\"infos\">";
    
    /**
     * Default header for warning messages, used when the ResourceBundle has no value
     */
    public static final String DEFAULT_WARNINGS_HEADER = "<ul class=\"warnings\">";
    
    /**
     * Default header for error messages, used when the ResourceBundle has no value
     */
    public static final String DEFAULT_ERRORS_HEADER = "<ul class=\"errors\">";
    
    /**
     * Default footer for all message types, used when the ResourceBundle has no value
     */
    public static final String DEFAULT_FOOTER = "</ul>";
    
    /**
     * ResourceBundle subkey for definition of style/template of message for info messages
     */
    private static final String INFOS_BUNDLE_SUBKEY = "infos";
    
    /**
     * ResourceBundle subkey for definition of style/template of message for warning messages
     */
    private static final String WARNINGS_BUNDLE_SUBKEY = "warnings";
    
    /**
     * ResourceBundle subkey for definition of style/template of message for error messages
     */
    private static final String ERRORS_BUNDLE_SUBKEY = "errors";
    

    /**
     * The tag has no body; all output is written in doEndTag.
     */
    @Override
    public int doStartTag() throws JspException
    {
        return SKIP_BODY;
    }

    /**
     * Order is fixed: errors, then warnings, then infos. Each getter removes its list, so a second
     * use of the tag on the same request finds nothing.
     */
    @Override
    public int doEndTag() throws JspException
    {
        try
        {
            List<Message> errors = getErrorMessages();
            processMessages(errors, ERRORS_BUNDLE_SUBKEY);
            
            List<Message> warnings = getWarningMessages();
            processMessages(warnings, WARNINGS_BUNDLE_SUBKEY);
            
            List<Message> infos = getInfoMessages();
            processMessages(infos, INFOS_BUNDLE_SUBKEY);
        }
        catch (IOException e)
        {
            // Wrapped because JSP tag methods may only throw JspException; the message lists are
            // already removed by then, so a failed write loses the rest.
            throw new JspException("IOException encountered while writing messages tag to the JspWriter.", e);
        }
        return EVAL_PAGE;
    }

    /**
     * Processes the given messages: if this list of messages is not empty,
     * it will be printed to the output JSP.
     * 
     * This method looks up the error message bundle to get the right template
     * for displaying the concrete type of message
     */
    protected void processMessages(List<Message> messages, String bundleSubkey) throws IOException
    {
        // Null and empty lists write nothing at all, not even the header and footer.
        if (messages != null && !messages.isEmpty())
        {
            JspWriter writer = getPageContext().getOut();
            
            //locale for the whole tag & printing
            Locale locale = getPageContext().getRequest().getLocale();
            
            // Looked up per list, so the bundle is fetched up to three times per tag.
            ResourceBundle bundle = StripesFilter.getConfiguration().getLocalizationBundleFactory().getErrorMessageBundle(locale);
            
            String bundleKey = "";
            //header of all messages (outside the list)
            bundleKey = "tag_messages." + bundleSubkey + ".header";
            String header;
            try
            {
                header = bundle.getString(bundleKey);
            }
            catch (MissingResourceException mre)
            {
                log.warn("Missing resource: " + bundleKey);
                // Any subkey other than errors or warnings falls back to the infos header.
                if (ERRORS_BUNDLE_SUBKEY.equals(bundleSubkey))
                {
                    header = DEFAULT_ERRORS_HEADER;
                }
                else if (WARNINGS_BUNDLE_SUBKEY.equals(bundleSubkey))
                {
                    header = DEFAULT_WARNINGS_HEADER;
                }
                else
                {
                    header = DEFAULT_INFOS_HEADER;
                }
            }
            //footer of all messages (outside the list)
            bundleKey = "tag_messages." + bundleSubkey + ".footer";
            String footer;
            try
            {
                footer = bundle.getString(bundleKey);
            }
            catch (MissingResourceException mre)
            {
                log.warn("Missing resource: " + bundleKey);
                footer = DEFAULT_FOOTER;
            }
            //text before each message of the list
            bundleKey = "tag_messages." + bundleSubkey + ".beforeMessage";
            String beforeMessage;
            try
            {
                beforeMessage = bundle.getString(bundleKey);
            }
            catch (MissingResourceException mre)
            {
                log.warn("Missing resource: " + bundleKey);
                // Item defaults are shared by all three types; only the header differs per type.
                beforeMessage = "<li>";
            }
            //text after each message of the list
            bundleKey = "tag_messages." + bundleSubkey + ".afterMessage";
            String afterMessage;
            try
            {
                afterMessage = bundle.getString(bundleKey);
            }
            catch (MissingResourceException mre)
            {
                log.warn("Missing resource: " + bundleKey);
                afterMessage = "</li>";
            }

            writer.write(header);
            
            for (Message message : messages)
            {
                writer.write(beforeMessage);
                // Message text is written as is, without HTML escaping, so markup in a message or
                // its arguments reaches the page.
                writer.write(message.getMessage(locale));
                writer.write(afterMessage);
            }
            
            writer.write(footer);
        }
    }
    
    /**
     * Gets all messages stored with {@link MessageConst#REQATTR_INFO_MESSAGES attribute key}
     */
    protected List<Message> getInfoMessages()
    {
        return getMessages(MessageConst.REQATTR_INFO_MESSAGES);
    }
    
    /**
     * Gets all messages stored with {@link MessageConst#REQATTR_WARNING_MESSAGES attribute key}
     */
    protected List<Message> getWarningMessages()
    {
        return getMessages(MessageConst.REQATTR_WARNING_MESSAGES);
    }
    
    /**
     * Gets all messages stored with {@link MessageConst#REQATTR_ERROR_MESSAGES attribute key}
     */
    protected List<Message> getErrorMessages()
    {
        return getMessages(MessageConst.REQATTR_ERROR_MESSAGES);
    }
    
    /**
     * Request attribute wins over the session; the session is read only when the request has no
     * list, and only the source read is cleared.
     */
    protected List<Message> getMessages(String key)
    {
        HttpServletRequest request = (HttpServletRequest) getPageContext().getRequest();
        
        List<Message> messages;
        
        // Unchecked cast: a non-List value under the key throws ClassCastException here.
        messages = (List<Message>) request.getAttribute(key);
        if (messages == null)
        {
            //if there are no messages in the request, we will search for them in session
            messages = (List<Message>) request.getSession().getAttribute(key);
            
            request.getSession().removeAttribute(key);
        }
        else
        {
            request.removeAttribute(key);
        }
        return messages;
    }
}
