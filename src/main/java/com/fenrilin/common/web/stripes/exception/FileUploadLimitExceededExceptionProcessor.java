package com.fenrilin.common.web.stripes.exception;

import com.fenrilin.common.text.StringUtils;
import com.fenrilin.common.web.WebUtils;
import com.fenrilin.common.web.stripes.StripesWebConst;
import com.fenrilin.common.web.stripes.action.system.RedirectAction;
import com.fenrilin.common.web.stripes.msg.MessagesUtils;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.controller.FileUploadLimitExceededException;
import net.sourceforge.stripes.controller.FlashScope;
import net.sourceforge.stripes.controller.StripesConstants;
import net.sourceforge.stripes.controller.StripesFilter;
import net.sourceforge.stripes.controller.StripesRequestWrapper;
import net.sourceforge.stripes.util.UrlBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes occurrences of {@link FileUploadLimitExceededException} by sending
 * the user back to the previous URL ("the referrer URL") through an
 * "automatic redirect with timeout" mechanism.
 * <p>
 * The automatic redirect works as follows:
 * <ol>
 * <li>The error messages are saved in the flash scope and the user is
 * redirected to {@link RedirectAction}, with the recovery URL and the timeout
 * given as parameters. This class takes care of all of the logic.</li>
 * <li>A message is displayed telling the user that (s)he is being redirected
 * within a certain number of seconds (e.g. 10 seconds).
 * <li>In case the referrer URL can't be obtained, a fallback recovery page
 * is used, with appropriate message as explained above.
 * </ol>
 * </p>
 * <p>
 * This class is used by {@link CommonExceptionHandler}.
 * </p> 
 * 
 * @see #getRecoveryPage(HttpServletRequest)
 */

class FileUploadLimitExceededExceptionProcessor {
   
   /** Class-level logger. */
   private static final Logger log = LoggerFactory.getLogger(FileUploadLimitExceededExceptionProcessor.class);
   /** File upload limit exceeded message key. */
   private static final String FILE_UPLOAD_LIMIT_EXCEEDED_MSG_KEY =
      "@.error.fileUploadLimitExceeded";
   /** Automatic redirect with timeout message key. */
   private static final String AUTO_REDIRECT_WITH_TIMEOUT_MSG_KEY = 
      RedirectAction.class.getName() + ".instructionsWithTimeout";
   /** Automatic recover with timeout length (in seconds). */
   private static final Integer FILE_UPLOAD_LIMIT_EXCEEDED_REDIRECT_TIMEOUT = 10;
   
   /** Fallback page to use for recovery purposes, in case referrer URL cannot be obtained. */
   private String fallbackRecoveryPage; 
   
   /**
    * Constructor.
    * 
    * @param fallbackRecoveryPage fallback page to use for recovery purposes,
    *                             in case referrer URL cannot be obtained; cannot
    *                             be null
    */
   protected FileUploadLimitExceededExceptionProcessor(final String fallbackRecoveryPage) {
      
      // Not checked here; CommonExceptionHandler.init rejects a blank value before it reaches this
      // constructor.
      this.fallbackRecoveryPage = fallbackRecoveryPage;
   }
   
   /**
    * Implementation of the processing logic.
    * 
    * @param exc the thrown exception
    * @param req the HTTP request object associated with the exception
    * @param res the HTTP response object associated with the exception
    * @throws ServletException ServletException occurred during request processing
    */
   public void process(final FileUploadLimitExceededException exc, 
                       final HttpServletRequest req, 
                       final HttpServletResponse res) 
      throws ServletException {
   
      // file upload limit exceeded by exc.getPosted() bytes, where exc.getMaximum()
      // is the limit (i.e. the maximum); log details about the exception
      if (log.isWarnEnabled()) {
         // Both values are bytes. The message below shows the limit in MiB, so a maximum of
         // 10485760 becomes 10.0 and 5242880 becomes 5.0.
         log.warn("Exceeded file upload limit with: {} bytes, the maximum is: {} bytes.",
            exc.getPosted(), exc.getMaximum());
      }
      
      // convert bytes to megabytes for use in the error message
      double maxSize = exc.getMaximum() / (1024.0 * 1024);
      
      // wrap the request without parsing the multipart content, only
      // setting the locale, so that messages can be localized and flashed
      StripesRequestWrapper wrapper = new StripesRequestWrapper(req) {
         // Replaces the multipart parsing, so the oversized body is not read again, which would
         // raise the same limit exception. Only the locale is set.
         protected void constructMultipartWrapper(HttpServletRequest request) {
            Locale locale =
                    StripesFilter.getConfiguration().getLocalePicker().pickLocale(request);
            // Picking the locale lets the messages below be localized for the user.
            setLocale(locale);
         }
      };
        
      // determine the recovery page
      String recoveryUrl = getRecoveryPage(req);
      
      // add messages:
      //  1. maximum size exceeded, please resize and re-attach
      //  2. automatically redirecting within so many seconds to the recovery page
      MessagesUtils.addLocalizedAppError(wrapper,
         FILE_UPLOAD_LIMIT_EXCEEDED_MSG_KEY, maxSize);
      // The timeout (10) and the recovery URL are passed as message arguments, so the text matches
      // the redirect parameters below.
      MessagesUtils.addLocalizedAppError(wrapper,
         AUTO_REDIRECT_WITH_TIMEOUT_MSG_KEY, 
         FILE_UPLOAD_LIMIT_EXCEEDED_REDIRECT_TIMEOUT, recoveryUrl);
      
      // redirect user to the recovery URL
      UrlBuilder autoRedirectUrl = new UrlBuilder(Locale.ENGLISH, RedirectAction.class, false);
      // UrlBuilder encodes the recovery URL as a parameter value, so a referrer with its own query
      // string survives.
      autoRedirectUrl.addParameter(StripesWebConst.REQPAR_AUTO_REDIRECT_TARGET_URL, recoveryUrl);
      autoRedirectUrl.addParameter(StripesWebConst.REQPAR_AUTO_REDIRECT_TIMEOUT, FILE_UPLOAD_LIMIT_EXCEEDED_REDIRECT_TIMEOUT);
      // Passing true creates the flash scope if there is none yet. Its key goes into the URL so
      // the redirected request can find the messages added above.
      autoRedirectUrl.addParameter(StripesConstants.URL_KEY_FLASH_SCOPE_ID, FlashScope.getCurrent(wrapper, true).key());
      try {
         if (log.isInfoEnabled()) {
            log.info("Recovering from {} by redirecting user to: {}", exc, autoRedirectUrl);
         }
         // Redirect failures are only logged, not rethrown, so this method then returns normally
         // with no response written.
         WebUtils.redirect(autoRedirectUrl.toString(), res);
      } catch (IOException e) {
         if (log.isErrorEnabled()) {
            log.error("Error redirecting after handling: {}",
                       exc.toString(), e);
         }
      }
   }
   
   /**
    * Returns the URL for recovery purposes.
    * <p>
    * We first check whether the request provides a referrer URL.
    * If it does, we simply redirect user to it.
    * </p>
    * <p>
    * Otherwise, we redirect user to the configured fallback recovery page.
    * </p>
    * 
    * @param req HTTP request object, cannot be null
    * @return the page to recover for use in creating the automatic redirect
    *         URL in {@link #process(FileUploadLimitExceededException, HttpServletRequest, HttpServletResponse)}
    */
   protected String getRecoveryPage(final HttpServletRequest req) {
      
      String recoveryPage;
      String referrerUrl = WebUtils.getReferrerUrl(req);
      // A null, empty or whitespace-only referrer all lead to the fallback page.
      if (StringUtils.isBlank(referrerUrl)) {
         // no referer, use fallback recovery page
         recoveryPage = fallbackRecoveryPage;
         if (log.isInfoEnabled()) {
            log.info("No referrer URL is available, user will be redirected to the configured fallback recovery page: {}",
                     recoveryPage);
         }
      } else {
         // referer is available, use it
         recoveryPage = referrerUrl;
         if (log.isInfoEnabled()) {
            log.info("Referrer URL is available, user will be redirected to the referrer URL: {}",
                    recoveryPage);
         }
      }
      
      // Never blank, because init rejects a blank fallback page.
      return recoveryPage;
   }
}
