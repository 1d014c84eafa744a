package com.fenrilin.common.web.stripes.exception;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.web.WebConst;
import com.fenrilin.common.web.WebDebug;
import com.fenrilin.common.web.WebUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ForwardResolution;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes all other occurrences of exceptions by forwarding the user to
 * a configured page after setting a few request attributes that the error
 * page can use to display some diagnostic info.
 * <p>
 * Assumes that the forwarding is done to a JSP page, therefore the following
 * request attributes are set:
 * <ul>
 * <li><tt>javax.servlet.error.exception</tt>: the thrown exception</li>
 * <li><tt>javax.servlet.error.status_code</tt>: always set to «500».</li>
 * <li><tt>javax.servlet.error.request_uri</tt>: the target request/URI</li>
 * <li><tt>javax.servlet.error.servlet_name</tt>: name of the servlet (which gets
 * forwarded to the JSP). Always set to «<tt>stripes</tt>». </li>
 * </ul></p>
 * <p>
 * This class is used by {@link CommonExceptionHandler}.
 * </p> 
 */
class GenericExceptionProcessor {
   
   /** Class-level logger. */
   private static final Logger log = LoggerFactory.getLogger(GenericExceptionProcessor.class);
   /** Path of page to display on error. */
   private String errorPage;
   
   /**
    * Constructor.
    * 
    * @param errorPage path of the error page
    */
   protected GenericExceptionProcessor(final String errorPage) {
      // Not checked here; CommonExceptionHandler.init rejects a blank value before it reaches this
      // constructor.
      this.errorPage = errorPage;
   }
   
   /**
    * Implementation of the processing logic.
    * 
    * @param exc the thrown exception
    * @param req the HTTP request object associated with the exception
    * @param res the HTTP response object associated with the exception
    * @throws ServletException ServletException occurred during request processing
    * @throws IOException IOException occurred during request processing
    */
    public void process(final Throwable exc,
                       final HttpServletRequest req,
                       final HttpServletResponse res)
      throws ServletException, IOException {
      
      // first log everything we know (or assume) about the error
      logErrorDetails(exc, req);
        
       // check if the response has already been committed, i.e. has already
       // been sent back to the client; we cannot recover from this situation
       if (res.isCommitted()) {
          if (log.isWarnEnabled()) {
             log.warn("Cannot forward user to the error page because response is already committed.");
          }
          // A forward is not possible once the response is committed. The original exception is
          // rethrown, as is when it is a ServletException or IOException, and wrapped otherwise.
          if (exc instanceof ServletException) {
             throw (ServletException) exc;
          } else if (exc instanceof IOException) {
             throw (IOException) exc;
          } else {
             throw new ServletException(exc);
          }
       }
       
      // set the request attributes (status code 500) and finally
      // forward user to the error page
      WebUtils.setRequestAttribute(WebConst.REQATTR_JAVAX_ERROR_EXCEPTION, exc, req);
      // SC_INTERNAL_SERVER_ERROR is 500. It is stored only as a request attribute; the response
      // status is not set here.
      WebUtils.setRequestAttribute(WebConst.REQATTR_JAVAX_ERROR_STATUS_CODE, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, req);
      WebUtils.setRequestAttribute(WebConst.REQATTR_JAVAX_ERROR_REQUEST_URI, req.getRequestURI(), req);
      WebUtils.setRequestAttribute(WebConst.REQATTR_JAVAX_ERROR_SERVLET_NAME, "stripes", req); 
      
      // The forward reuses this request, which is how the attributes above reach the error page.
      ForwardResolution resolution = new ForwardResolution(errorPage);      
      try {
         resolution.execute(req, res);
      } catch (Exception e) {
         if (log.isErrorEnabled()) {
            log.error("Error forwarding user to: " + resolution.getPath() + " due to the following exception.", e);
         }
         
         // Forward failures keep their type when they are a ServletException or IOException.
         // Anything else is wrapped, so only the declared types leave this method.
         if (e instanceof ServletException) {
            throw (ServletException) e;
         } else if (e instanceof IOException) {
            throw (IOException) e;
         } else {
            throw new ServletException(e);
         }
      }
   }
   
   /**
    * Logs as many details as possible about the exception.
    * 
    * @param exc thrown exception, cannot be null
    * @param req the HTTP request object associated with the exception,
    *            cannot be null
    */
   private void logErrorDetails(final Throwable exc, 
                                final HttpServletRequest req) {
      
      // log the exception
      if (log.isErrorEnabled()) {
         // The stack trace is rendered into the message text here, instead of being passed to the
         // logger as the throwable argument.
         log.error("Unexpected exception occurred:{}{}",
                   CommonConst.NL, CommonUtils.getStackTrace(exc));
      }
      
      // The request dump is built only when INFO logging is on, and it starts with NL like the
      // message prefix.
      if (log.isInfoEnabled()) {
         StringBuilder details = new StringBuilder();
         details.append(CommonConst.NL)
                .append("REQUEST DUMP:").append(CommonConst.NL)
                .append(WebDebug.dumpRequest(req));
         log.info("Request details follow: {}{}", CommonConst.NL, details);
      }
   }
}
