package com.fenrilin.common.web.stripes.exception;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.json.JsonDataMap;
import com.fenrilin.common.json.JsonSerializer;
import com.fenrilin.common.web.WebDebug;
import com.fenrilin.common.web.stripes.action.AjaxActionErrorType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes occurrences of exceptions in an AJAX context.
 * Expects the exception to be handled within the context of an
 * {@link com.fenrilin.common.web.stripes.action.AjaxActionBase}.
 * <p>
 * Will build a simple <tt>JSON</tt> response with the following entries:
 * <ul>
 * <li><tt>success</tt>: always set to false.</li>
 * <li><tt>errorType</tt>: always set to {@link AjaxActionErrorType#EXCEPTION}.</li>
 * <li><tt>errors</tt>: a collection with a single instance of a <tt>JSON</tt>
 * structure with the following entries:
 *    <ul>
 *    <li><tt>msg</tt>: the exception's message, or the exception class if it
 *    is a NullPointerException which typically has no message.</li>
 *    <li><tt>stackTrace</tt>: exception's stack trace.</li>
 *    </ul>
 * </li>
 * <li><tt>source</tt>: Action Bean which threw the exception, if any was explicitly
 * given to {@link #process(Throwable, HttpServletRequest, HttpServletResponse, Class)}.</li>
 * </ul>
 * </p>
 * <p>
 * This class is used by {@link CommonExceptionHandler}.
 * </p> 
 */

class AjaxExceptionProcessor {
   
   /** Class-level logger. */
   private static final Logger log = LoggerFactory.getLogger(AjaxExceptionProcessor.class);
   /** JSON serializer. */
   private JsonSerializer jsonSerializer;
   
   /**
    * Constructor.
    * 
    * @param jsonSerializer the JSON serializer to use to generate error JSON
    *                       to the user; cannot be null
    */
   protected AjaxExceptionProcessor(final JsonSerializer jsonSerializer) {
      // There is no null check here; CommonExceptionHandler passes the serializer it created in
      // init.
      this.jsonSerializer = jsonSerializer;
   }
   
   /**
    * Processes the thrown exception.
    * <p>
    * The logic is as follows:
    * <ol>
    * <li>Log error details in the configured log</li>
    * <li>Send an error JSON response</li>
    * </ol>
    * 
    * @param exc the thrown exception
    * @param req the HTTP request object associated with the exception
    * @param res the HTTP response object associated with the exception
    * @param actionBeanType the type of Action Bean used to process the
    *                       request; can be null
    * @throws ServletException thrown if unable to write response to the
    *         response output stream; if the error cannot be handled.
    * @throws IOException thrown if unable to write response to the
    *         response output stream; if the error cannot be handled.
    */
   public void process(final Throwable exc,
                       final HttpServletRequest req,
                       final HttpServletResponse res,
                       final Class<? extends ActionBean> actionBeanType)
      throws ServletException, IOException {
         
      // first log everything we know (or assume) about the error
      logErrorDetails(exc, req);
      
      // send JSON response to the user and acknowledge the error
      Resolution resolution = createJsonResolution(exc, actionBeanType);
      // Execute failures are logged, then rethrown. ServletException and IOException keep their
      // type, and anything else is wrapped in a ServletException.
      try {
         resolution.execute(req, res); 
      } catch (Exception e) {
         if (log.isErrorEnabled()) {
            log.error("Error executing JSON streaming resolution: " 
                       + resolution 
                       + " due to the following exception.", e);
         }
         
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
         // Passing the exception as the last argument makes the logger print its stack trace.
         log.error("Unexpected exception occurred", exc);
      }
      
      // The request dump is built only when INFO logging is on, so the dump costs nothing
      // otherwise.
      if (log.isInfoEnabled()) {
         StringBuilder details = new StringBuilder();
         details.append(CommonConst.NL)
                .append("REQUEST DUMP:").append(CommonConst.NL)
                .append(WebDebug.dumpRequest(req));
         // The details text already starts with NL, so the dump is preceded by two line breaks.
         log.info("Request details follow: {}{}", CommonConst.NL, details);
      }
   }
   
   /**
    * Creates the JSON response to send back to the user.
    * <p>
    * The structure of the response is:
    * <ul>
    * <li><tt>success</tt>: always set to false</li>
    * <li><tt>errorType</tt>: always set to {@link AjaxActionErrorType#EXCEPTION}</li>
    * <li><tt>errors</tt>: collection with a single <tt>JSON</tt> object with
    * the following entries:
    *    <ul>
    *    <li><tt>msg</tt>: exception's message</li>
    *    <li><tt>stackTrace</tt>: the exception's stack trace</li>
    *    </ul>
    * </li>
    * <li><tt>source</tt>: Action Bean class, if one was provided</li>
    * </ul>
    * The response is encoded as UTF-8. Special handling is applied if the thrown
    * exception is a {@link NullPointerException}, which cannot provide useful
    * message otherwise.
    * </p>
    * 
    * @param exc the exception thrown
    * @param actionBeanType Action Bean class, if one is available; can be null
    * @return the streaming resolution with the JSON response
    */
   private Resolution createJsonResolution(final Throwable exc,
                                           final Class<? extends ActionBean> actionBeanType) {
      
      JsonDataMap jsRoot = new JsonDataMap();
         
      // main structure entries
      jsRoot.put("success", Boolean.FALSE);
      jsRoot.put("errorType", AjaxActionErrorType.EXCEPTION);
      
      // a single error entry by our convention
      List<Map<String, Object>> jsErrors = new ArrayList<Map<String, Object>>();
      // There is always exactly one entry, so a client can read the error from the first element
      // of "errors".
      JsonDataMap jsError = new JsonDataMap();
         jsError.put("msg", getExceptionMessage(exc));
         // The full stack trace is included in the response body sent to the client.
         jsError.put("stackTrace", CommonUtils.getStackTrace(exc));
      jsErrors.add(jsError);
      jsRoot.put("errors", jsErrors);
      
      // optional entries
      if (actionBeanType != null) {
         // getName gives the fully qualified class name, including the package, e.g.
         // "com.example.FooAction".
         jsRoot.put("source", actionBeanType.getName());
      }
      
      // finally build the streaming response
      StreamingResolution res = 
         new StreamingResolution("application/json", jsonSerializer.serializeObject(jsRoot));
      // The serialized JSON string is written to the response using this encoding.
      res.setCharacterEncoding("UTF-8");
      return res;
   }
   
   /**
    * Returns the text for the "msg" entry. A NullPointerException always yields
    * "NullPointerException". Any other exception yields getLocalizedMessage(), which is null when
    * the exception carries no message.
    */
   private String getExceptionMessage(final Throwable exc) {
      if (exc instanceof NullPointerException) {
         return NullPointerException.class.getSimpleName();
      } else {
         return exc.getLocalizedMessage();
      }
   }
}
