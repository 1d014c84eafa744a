package com.fenrilin.common.web.stripes.exception;

import com.fenrilin.common.json.JsonSerializer;
import com.fenrilin.common.text.StringUtils;
import com.fenrilin.common.web.stripes.action.AjaxActionBase;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.config.Configuration;
import net.sourceforge.stripes.controller.ActionResolver;
import net.sourceforge.stripes.controller.FileUploadLimitExceededException;
import net.sourceforge.stripes.exception.ActionBeanNotFoundException;
import net.sourceforge.stripes.exception.DefaultExceptionHandler;
import net.sourceforge.stripes.exception.StripesRuntimeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * An exception handler which delegates request processing based on whether
 * in an AJAX context or a non-AJAX context.
 * <p>
 * Honors the following init parameters in <tt>web.xml</tt>:
 * <ul>
 * <li><tt>CommonExceptionHandler.ErrorPageActionBeanNotFound</tt> - path to
 * the error page displayed when an Action Bean is not found</li>
 * <li><tt>CommonExceptionHandler.ErrorPageGeneric</tt> - path to the error
 * page which is used as the «last resort» fallback</li>
 * <li><tt>CommonExceptionHandler.FallbackRecoveryPageFileUploadLimitExceeded</tt>
 * - path to the fallback recovery page to use when a file upload exceeding the
 * maximum size is performed and no referrer URL can be obtained so that user
 * can be redirected to.</li>
 * <li><tt>CommonExceptionHandler.JsonSerializer</tt> - the class that implements
 * the {@link JsonSerializer} to use.</li>
 * </ul>
 * </p>
 * <p>
 * To take advantage of these init parameters, configure the <tt>BootstrapPropertyResolver</tt>
 * with them using in <tt>web.xml</tt>:
 *    <tt>net.sourceforge.stripes.config.BootstrapPropertyResolver.className</tt>
 * as per Stripes recommendation.
 * </p>
 *  
 * <p>
 * This code strives to implement the following logic:
 * <ol>
 * <li>Determine if we're in the context of a AJAX call by whether the Action Bean
 * handling the particular URL is a {@link AjaxActionBase}. If an Action Bean
 * cannot be even determined (e.g. because this is an {@link ActionBeanNotFoundException}),
 * assume we're in non-AJAX context</li>
 * <li>If we're in a AJAX context, send a JSON response using {@link AjaxExceptionProcessor}.</li>
 * <li>If we're in a non-AJAX context:
 *    <ol>
 *    <li>Try handling the error in the <tt>handle()</tt> method of the corresponding
 *    exception handler, i.e. <tt>handle<i>XXX</i>()</tt>.</li>
 *    <li>Other exceptions are delegated to the <tt>handleGenericException()</tt>
 *    handler; throwables which are not exceptions are delegated to the default
 *    Stripes handler</li>
 *    </ol>
 * </li>
 * </ol>
 * </p>
 * <p>
 * The logic regarding whether in a AJAX context or not is delegated to <tt>inAjaxContext()</tt>.
 * By default, it is defined by whether this is an Action Bean that inherits from
 * {@link AjaxActionBase}. Override or extend this method to change the default behavior.
 * </p>
 * <p>
 * AJAX handling logic is delegated to {@link AjaxExceptionProcessor}, while
 * non-AJAX handling is delegated to individual exception processors. These
 * processors are package-private classes, but their use can
 * be tweaked by overriding the <tt>handle<i>XXX</i>(Throwable, HttpServletRequest,
 * HttpServletResponse)</tt> methods. In all cases, these processors are
 * invoked as:
 * <pre>
 *    XXXExceptionProcessor processor = new XXXExceptionProcessor(...);
 *    processor.process(...);
 * </pre>
 * </p>
 * 
 * @see AjaxActionBase
 */
public class CommonExceptionHandler extends DefaultExceptionHandler {
   
   /** Class-level logger. */
   private static final Logger log = LoggerFactory.getLogger(CommonExceptionHandler.class);

   /** Init parameter: error page to display on {@link ActionBeanNotFoundException} (path). */
   private static final String INIT_PARAM_ERROR_PAGE_ACTION_BEAN_NOT_FOUND = "CommonExceptionHandler.ErrorPageActionBeanNotFound";
   /** Init parameter: error page to display for the more generic exceptions (path). */
   private static final String INIT_PARAM_ERROR_PAGE_GENERIC = "CommonExceptionHandler.ErrorPageGeneric";
   /** Init parameter: Fallback recovery page in case a file upload exceeds the
    *                  maximum allowable limits and referrer URL is not available (path). */
   private static final String INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED =
         "CommonExceptionHandler.FallbackRecoveryPageFileUploadLimitExceeded";
   /** Init parameter: JSON serializer to use to generate JSON errors. */
   private static final String INIT_PARAM_JSON_SERIALIZER =
      "CommonExceptionHandler.JsonSerializer";
   
   /** See {@link INIT_PARAM_ERROR_PAGE_ACTION_BEAN_NOT_FOUND}. */
   private String errorPageActionBeanNotFound;
   /** See {@link INIT_PARAM_ERROR_PAGE_GENERIC}. */
   private String errorPageGeneric;
   /** See {@link INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED}. */
   private String fallbackRecoveryPageFileUploadLimitExceeded;
   /** See {@link INIT_PARAM_JSON_SERIALIZER}. */
   private JsonSerializer jsonSerializer;
   
   /**
    * Called when the exception handler is initially created by the system,
    * after the configuration object has been created but prior to any requests
    * being handled. Use this method to extract init parameters from the config
    * object.
    *
    * @param configuration the configuration object for the current application
    * @throws Exception if there are problems setting up the exception handler
    */
   public void init(final Configuration configuration) throws Exception {
      
      // Called first so the base class stores the configuration. getConfiguration() in handle()
      // depends on it.
      super.init(configuration);
      
      // get the error page used on ActionBeanNotFoundException exception
      errorPageActionBeanNotFound = configuration.getBootstrapPropertyResolver()
         .getProperty(INIT_PARAM_ERROR_PAGE_ACTION_BEAN_NOT_FOUND);
      // A null, empty or whitespace-only value aborts start-up, so a missing setting fails here
      // and not at the first error.
      if (StringUtils.isBlank(errorPageActionBeanNotFound)) {
         throw new StripesRuntimeException("Missing required " + INIT_PARAM_ERROR_PAGE_ACTION_BEAN_NOT_FOUND + " init parameter.");
      }
      
      // get the error page used for the more generic exceptions
      errorPageGeneric = configuration.getBootstrapPropertyResolver()
         .getProperty(INIT_PARAM_ERROR_PAGE_GENERIC);
      // Same rule as above: a blank value aborts start-up.
      if (StringUtils.isBlank(errorPageGeneric)) {
         throw new StripesRuntimeException("Missing required " + INIT_PARAM_ERROR_PAGE_GENERIC + " init parameter.");
      }
      
      // fallback recovery page in case a file upload exceeds the maximum
      // allowable limits and referrer URL is not available
      fallbackRecoveryPageFileUploadLimitExceeded = configuration.getBootstrapPropertyResolver()
         .getProperty(INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED);
      // Same rule as above: a blank value aborts start-up.
      if (StringUtils.isBlank(fallbackRecoveryPageFileUploadLimitExceeded)) {
         throw new StripesRuntimeException("Missing required " + INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED + " init parameter.");
      }
      
      fallbackRecoveryPageFileUploadLimitExceeded = configuration.getBootstrapPropertyResolver()
         .getProperty(INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED);
      if (StringUtils.isBlank(fallbackRecoveryPageFileUploadLimitExceeded)) {
         throw new StripesRuntimeException("Missing required " + INIT_PARAM_FALLBACK_RECOVERY_PAGE_FILE_UPLOAD_LIMIT_EXCEEDED + " init parameter.");
      }
      
      // load JSON serializer
      String jsonSerializerClassName =
         configuration.getBootstrapPropertyResolver().getProperty(INIT_PARAM_JSON_SERIALIZER);
      // The serializer class name is required; there is no default implementation.
      if (StringUtils.isBlank(jsonSerializerClassName)) {
         throw new StripesRuntimeException("Missing required " +
            INIT_PARAM_JSON_SERIALIZER + " init parameter.");
      }
      
      // The class needs an accessible no-arg constructor. If it does not implement JsonSerializer,
      // the assignment below throws ClassCastException inside this try. Every such failure ends up
      // as the StripesRuntimeException below.
      try {
         @SuppressWarnings("unchecked")
         Class<JsonSerializer> jsonSerializerClazz = (Class<JsonSerializer>) Class.forName(jsonSerializerClassName);
         jsonSerializer = jsonSerializerClazz.newInstance();
      } catch (Exception e) {
         throw new StripesRuntimeException("Cannot create instance of " +
            jsonSerializerClassName + " class specified in the " +
            INIT_PARAM_JSON_SERIALIZER + " init parameter.");
      }
      
      // This is reached only after all four settings have been read and the serializer has been
      // created.
      if (log.isInfoEnabled()) {
         log.info("Successfully initialized {}", this.getClass().getName());
      }
   }
   
   /**
    * Handle the supplied exception, doing any necessary processing and
    * writing an error back to the user. 
    *
    * @param throwable the throwable that is doing to be handled
    * @param request the request in which the exception occured
    * @param response the response associated with the request
    * @throws IOException thrown normally to request Stripes handle the exception itself
    * @throws javax.servlet.ServletException thrown normally to request Stripes handle the exception itself
    */ 
   public void handle(final Throwable throwable,
                      final HttpServletRequest request,
                      final HttpServletResponse response)
      throws ServletException, IOException {
      
      // The bean type is resolved from the servlet path, not from the exception. It is null when
      // no Action Bean is bound to the path, for example on ActionBeanNotFoundException.
      ActionResolver actionResolver = getConfiguration().getActionResolver();
      Class<? extends ActionBean> actionBeanClass =
              actionResolver.getActionBeanType(request.getServletPath());
      
      // A null bean type always leads to the non-AJAX branch; see inAjaxContext.
      if (inAjaxContext(throwable, request, actionBeanClass)) {
         if (log.isDebugEnabled()) {
            log.debug("About to handle exception of type: {} in Ajax context.",
                      throwable.getClass().getName());
         }
         // The bean class is passed on so the JSON response can report it as "source".
         handleAjaxException(throwable, request, response, actionBeanClass);
      } else {
         if (log.isDebugEnabled()) {
            log.debug("About to handle exception of type: {} in non-Ajax context.",
                      throwable.getClass().getName());
         }
         handleNonAjaxException(throwable, request, response);
      }
   }
   
   /**
    * Determines whether the exception is thrown in an AJAX context or not.
    *<p>
    * Default implementation defines an AJAX context by whether the Action Bean
    * handling the particular URL is a {@link AjaxActionBase}. If an Action Bean
    * cannot be even determined (e.g. because this is an {@link ActionBeanNotFoundException}),
    * it is assumed this is a non-AJAX context.
    * </p>
    *<p>
    * You must override this method to change the default logic. When overriding,
    * handle all possible cases including where an Action Bean cannot be determined.
    * </p>
    * 
    * @param throwable the exception
    * @param request the request in which the exception occurred
    * @param actionBeanClass the Action Bean responsible for handling the request
    *                        and which threw the exception; can be null in situations
    *                        where the Action Bean could not be determined (such
    *                        as in {@link ActionBeanNotFoundException}
    * @return true if an AJAX context and false otherwise
    */
   protected boolean inAjaxContext(final Throwable throwable,
                                   final HttpServletRequest request,
                                   final Class<? extends ActionBean> actionBeanClass) {
      
      // isAssignableFrom also matches subclasses of AjaxActionBase at any depth.
      return (actionBeanClass != null) && AjaxActionBase.class.isAssignableFrom(actionBeanClass);
   }
      
   /**
    * Processes the thrown exception in an AJAX context using {@link AjaxExceptionProcessor}.
    * <p>
    * You can override this method to handle the exceptions in AJAX context
    * differently. You can also avoid using {@link AjaxExceptionProcessor}.
    * </p>
    * 
    * @param throwable the exception thrown
    * @param request the servlet request
    * @param response the response
    * @param actionBeanClass Action Bean which threw the exception, if known;
    *                        otherwise it will be set to null (such as in the case
    *                        of {@link ActionBeanNotFoundException}). 
    * @throws ServletException if handling cannot be completed
    * @throws IOException if handling cannot be completed
    * 
    * @see #inAjaxContext(Throwable, HttpServletRequest, Class);
    */
   protected void handleAjaxException(final Throwable throwable,
                                      final HttpServletRequest request,
                                      final HttpServletResponse response,
                                      final Class<? extends ActionBean> actionBeanClass)
      throws ServletException, IOException {
      
      // A new processor is created per call, so nothing is shared between requests.
      AjaxExceptionProcessor processor = new AjaxExceptionProcessor(jsonSerializer);
      processor.process(throwable, request, response, actionBeanClass);
   }
   
   /**
    * Processes the thrown exception in a non-AJAX context.
    * <p>
    * We perform a dispatch by the type of the exception specified and
    * handle the exception using an exception-specific handler.
    * Exceptions without a specific handler are delegated to the
    * {@link #handleGenericException(Throwable, HttpServletRequest, HttpServletResponse)} 
    * handler; throwables which are not exceptions are delegated to the default
    * Stripes handler.
    * </p>
    * <p>
    * Do not override this method to change exception-specific handling.
    * Handling of individual exceptions can be tweaked by overriding the
    * <tt>handle<i>XXX</i>()</tt> methods.
    * </p>
    * 
    * @param throwable the exception thrown
    * @param request the servlet request
    * @param response the response
    * @throws ServletException if handling cannot be completed
    * @throws IOException if handling cannot be completed
    * 
    * @see #inAjaxContext(Throwable, HttpServletRequest, Class);
    */
   protected void handleNonAjaxException(final Throwable throwable,
                                         final HttpServletRequest request,
                                         final HttpServletResponse response) 
      throws ServletException, IOException {

      // perform dispatch by exception type
      if (throwable instanceof FileUploadLimitExceededException) {
         // The specific types must be checked before the Exception branch, because both are
         // Exceptions and would otherwise go to the generic handler. AssertionError is an Error
         // and so needs its own branch ahead of the final else.
         handleFileUploadLimitExceededException(throwable, request, response);
      }
      else if (throwable instanceof ActionBeanNotFoundException) {
         handleActionBeanNotFoundException(throwable, request, response);
      }
      else if (throwable instanceof AssertionError) {
         // an assertion was violated
         handleAssertionError(throwable, request, response);
      }
      else if (throwable instanceof Exception) {
         // all other exceptions
         handleGenericException(throwable, request, response);
      }
      else {
         // fallback onto default handler for throwables which are not exceptions
         super.handle(throwable, request, response);
      }
   }
   
   /**
    * Handle a {@link net.sourceforge.stripes.controller.FileUploadLimitExceededException}.
    * <p>
    * This method delegates to {@link FileUploadLimitExceededExceptionProcessor}.
    * </p>
    * 
    * @param throwable the throwable that is doing to be handled
    * @param request the request in which the exception occured, 
    *                cannot be null
    * @param response the response associated with the request,
    *                 cannot be null
    * @throws ServletException if handling cannot be completed; not expected
    * @throws IOException if handling cannot be completed; not expected
    */
   protected void handleFileUploadLimitExceededException(final Throwable throwable,
                                                         final HttpServletRequest request,
                                                         final HttpServletResponse response) 
      throws ServletException, IOException {
      
      FileUploadLimitExceededExceptionProcessor processor = 
         new FileUploadLimitExceededExceptionProcessor(fallbackRecoveryPageFileUploadLimitExceeded);
      // This cast relies on the instanceof check in handleNonAjaxException. Calling the method
      // with any other type throws ClassCastException.
      processor.process((FileUploadLimitExceededException) throwable, request, response);
   }
   
   /**
    * Handle a {@link net.sourceforge.stripes.exception.ActionBeanNotFoundException}.
    * <p>
    * This method forwards the user to the {@link #errorPageActionBeanNotFound} page
    * after populating several request attributes with relevant diagnostics information.
    * </p>
    * 
    * @param throwable the throwable that is doing to be handled
    * @param request the request in which the exception occured, 
    *                cannot be null
    * @param response the response associated with the request,
    *                 cannot be null
    * @throws ServletException if handling cannot be completed; not expected
    * @throws IOException if handling cannot be completed; not expected
    */
   protected void handleActionBeanNotFoundException(final Throwable throwable,
                                                    final HttpServletRequest request,
                                                    final HttpServletResponse response) 
      throws ServletException, IOException {
      
      // The error page comes from the ErrorPageActionBeanNotFound init parameter, which init has
      // already verified is not blank.
      ActionBeanNotFoundExceptionProcessor processor =
         new ActionBeanNotFoundExceptionProcessor(errorPageActionBeanNotFound);
      processor.process(throwable, request, response);
   }
   
   /**
    * Handle an {@link java.lang.AssertionError}.
    * <p>
    * This method delegates to {@link GenericExceptionProcessor}.
    * </p>
    * 
    * @param throwable the throwable that is doing to be handled
    * @param request the request in which the exception occured, 
    *                cannot be null
    * @param response the response associated with the request,
    *                 cannot be null
    * @throws ServletException if handling cannot be completed; not expected
    * @throws IOException if handling cannot be completed; not expected
    */
   protected void handleAssertionError(final Throwable throwable,
                                       final HttpServletRequest request,
                                       final HttpServletResponse response)
      throws ServletException, IOException {
      
      GenericExceptionProcessor processor =
         new GenericExceptionProcessor(errorPageGeneric);
      // Assertion failures use the same generic page and status 500 as other exceptions.
      processor.process(throwable, request, response);
   }
   
   /**
    * Handle all other exceptions.
    * <p>
    * This method delegates to {@link GenericExceptionProcessor}.
    * </p>
    * 
    * @param throwable the throwable that is doing to be handled
    * @param request the request in which the exception occured, 
    *                cannot be null
    * @param response the response associated with the request,
    *                 cannot be null
    * @throws ServletException if handling cannot be completed; not expected
    * @throws IOException if handling cannot be completed; not expected
    */
   protected void handleGenericException(final Throwable throwable,
                                         final HttpServletRequest request,
                                         final HttpServletResponse response) 
      throws ServletException, IOException {
            
      GenericExceptionProcessor processor =
         new GenericExceptionProcessor(errorPageGeneric);
      // This handles every Exception without a dedicated handler, after the more specific checks
      // in handleNonAjaxException.
      processor.process(throwable, request, response);
   }
}
