package com.fenrilin.common.web.stripes;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.ex.IORTException;
import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.io.IOUtils;
import com.fenrilin.common.text.MacroExpander;
import com.fenrilin.common.web.WebConst;
import com.fenrilin.common.web.WebException;
import com.fenrilin.common.web.WebUtils;
import com.fenrilin.common.web.stripes.action.ActionBase;
import com.fenrilin.common.web.stripes.action.system.RedirectAction;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sourceforge.stripes.action.ActionBean;
import net.sourceforge.stripes.action.ActionBeanContext;
import net.sourceforge.stripes.action.ErrorResolution;
import net.sourceforge.stripes.action.ForwardResolution;
import net.sourceforge.stripes.action.RedirectResolution;
import net.sourceforge.stripes.action.Resolution;
import net.sourceforge.stripes.action.StreamingResolution;
import net.sourceforge.stripes.controller.FlashScope;
import net.sourceforge.stripes.controller.StripesConstants;
import net.sourceforge.stripes.util.UrlBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains several additional convenience methods for generating {@link Resolution} objects in action beans. Note that 
 * this class is not thread safe.
 */
public class ResolutionHelper {

	private static final Logger log = LoggerFactory.getLogger(ResolutionHelper.class);

	/**
	 * Both templates are loaded once when the class initializes; a read failure throws, so the
	 * class cannot be used without them.
	 */
	private static final String SAFE_BREAKOUT_REDIRECT_TEMPLATE;
	private static final String SAFE_REDIRECT_TEMPLATE;
	
	static {
		Reader r = null;
		try {
			r = CommonUtils.getResourceAsReader("safe_breakout_redirect.template", ResolutionHelper.class, "UTF-8");
			SAFE_BREAKOUT_REDIRECT_TEMPLATE = IOUtils.readFully(r);
		} catch (IOException e) {
			throw new IORTException("Error reading template.", e);
		} finally {
			IOUtils.close(r);
		}
		// The reader variable is reused, and the finally block above has already closed the first
		// reader.
		try {
			r = CommonUtils.getResourceAsReader("safe_redirect.template", ResolutionHelper.class, "UTF-8");
			SAFE_REDIRECT_TEMPLATE = IOUtils.readFully(r);
		} catch (IOException e) {
			throw new IORTException("Error reading template.", e);
		} finally {
			IOUtils.close(r);
		}
	}

	/** The underlying action bean. */
	private ActionBase action;

	public <T extends ActionBase> ResolutionHelper(T action) {
		this.action = action;
	}

	/**
	 * Creates a resolution that will display the 404 error page.
	 * 
	 * @return the error resolution.
	 */
	public Resolution errorPageNotFound() {
		return new ErrorResolution(HttpServletResponse.SC_NOT_FOUND);
	}
	
	/**
	 * Returns a forward resolution to the target path.
	 * 
	 * @param targetPath the path to which to forward.
	 * @return a forward resolution.
	 */
	public ForwardResolution forward(final String targetPath) {
		return new ForwardResolution(targetPath) {
			@Override
			public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				if (log.isDebugEnabled())
					log.debug("Forwarding to: {}", getUrl(request.getLocale()));
				super.execute(request, response);
			}			
		};
	}

	/**
	 * Returns a forward resolution for the given action descriptor. 
	 * 
	 * @param actionDescriptor the action descriptor for which the forward resolution is to be created.
	 * @return a forward resolution.
	 */
	public ForwardResolution forward(ActionDescriptor actionDescriptor) {
		return forward(actionDescriptor.getBeanType(), actionDescriptor.getEventName());
	}
	
	/**
	 * Returns a forward resolution for the given action bean type and no event name.
	 * 
	 * @param beanType the action bean type for which the forward resolution is to be created.
	 * @return a forward resolution.
	 */
	public ForwardResolution forward(Class<? extends ActionBean> beanType) {
		return forward(beanType, null);
	}

	/**
	 * Returns a forward resolution for the given action bean type and event name.
	 * 
	 * @param beanType the action bean type for which the forward resolution is to be created.
	 * @param eventName the event name for which the forward resolution is to be created.
	 * @return a forward resolution.
	 */
	public ForwardResolution forward(Class<? extends ActionBean> beanType, String eventName) {
		return new ForwardResolution(beanType, eventName) {
			@Override
			public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				if (log.isDebugEnabled())
					log.debug("Forwarding to: {}", getUrl(request.getLocale()));
				super.execute(request, response);
			}			
		};
	}
	
	/**
	 * Returns a redirect resolution to the target path.
	 * 
	 * @param targetPath the path to which to redirect.
	 * @return a redirect resolution.
	 */
	@Deprecated
	public RedirectResolution redirect(final String targetPath) {
		return new RedirectResolution(targetPath) {
			@Override
			public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				if (log.isDebugEnabled())
					log.debug("Redirecting to: {}", getUrl(request.getLocale()));
				super.execute(request, response);
			}			
		};
	}

	/**
	 * Returns a redirect resolution for the given action descriptor. 
	 * 
	 * @param actionDescriptor the action descriptor for which the redirect resolution is to be created.
	 * @return a redirect resolution.
	 */
	public RedirectResolution redirect(ActionDescriptor actionDescriptor) {
		return redirect(actionDescriptor.getBeanType(), actionDescriptor.getEventName());
	}	

	/**
	 * Returns a redirect resolution for the given action bean type and no event name.
	 * 
	 * @param beanType the action bean type for which the redirect resolution is to be created.
	 * @return a redirect resolution.
	 */
	public RedirectResolution redirect(Class<? extends ActionBean> beanType) {
		return redirect(beanType, null);
	}

	/**
	 * Returns a redirect resolution for the given action bean type and event name.
	 * 
	 * @param beanType the action bean type for which the redirect resolution is to be created.
	 * @param eventName the event name for which the redirect resolution is to be created.
	 * @return a redirect resolution.
	 */
	public RedirectResolution redirect(Class<? extends ActionBean> beanType, String eventName) {
		return new RedirectResolution(beanType, eventName) {
			@Override
			public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
				if (log.isDebugEnabled())
					log.debug("Redirecting to: {}", getUrl(request.getLocale()));
				super.execute(request, response);
			}			
		};
	}

	/**
	 * Returns a forward resolution to the auto-redirect action using the given parameters which, in turn, 
	 * will redirect to the target. The target URL is made absolute using the current scheme.
	 * 
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param timeout the amount of time that the browser should wait for before 
	 * redirecting to the next URL.
	 * @return a forward resolution.
	 */
	public ForwardResolution forwardToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, 
			Map<String, Object> params, Integer timeout) {

		// The false flag builds the path without the context; absoluteUrl below prepends it
		// instead.
		UrlBuilder targetPath = new UrlBuilder(Locale.ENGLISH, beanType, false);
		if (eventName != null) {
			targetPath.addParameter(StripesConstants.URL_KEY_EVENT_NAME, eventName);
		}
		if (params != null) {
			targetPath.addParameters(params);
		}

		// The target URL is fixed here from the action's current request, so its scheme and port
		// follow that request, not the later one.
		final String targetUrl = absoluteUrl(targetPath.toString(), true, ResolutionScheme.USE_CURRENT, -1);
		
		ForwardResolution forward = 
				new ForwardResolution(RedirectAction.class) {
					@Override
					public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
						if (log.isDebugEnabled())
							log.debug("Forwarding to auto-redirect page: {} with target URL: {} and timeout: {}", 
								getUrl(request.getLocale()), targetUrl, timeout);
						super.execute(request, response);
					}			
				}
				.addParameter(StripesWebConst.REQPAR_AUTO_REDIRECT_TARGET_URL, targetUrl);
		
		if (timeout != null) {
			// Timeout is only sent when given, so the redirect action applies its own default
			// otherwise.
			forward.addParameter(StripesWebConst.REQPAR_AUTO_REDIRECT_TIMEOUT, timeout);
		}
		
		return forward;
	}

	/**
	 * Returns a redirect resolution to the auto-redirect action using the given parameters which, in turn, 
	 * will redirect to the target. The target URL is made absolute using the current scheme.
	 * 
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param timeout the amount of time that the browser should wait for before 
	 * redirecting to the next URL.
	 * @return a redirect resolution.
	 */

	public RedirectResolution redirectToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, 
			Map<String, Object> params, Integer timeout) {

		// Same target building as forwardToAutoRedirectAction, but the browser makes a new request
		// to the auto-redirect action.
		UrlBuilder targetPath = new UrlBuilder(Locale.ENGLISH, beanType, false);
		if (eventName != null) {
			targetPath.addParameter(StripesConstants.URL_KEY_EVENT_NAME, eventName);
		}
		if (params != null) {
			targetPath.addParameters(params);
		}

		final String targetUrl = absoluteUrl(targetPath.toString(), true, ResolutionScheme.USE_CURRENT, -1);
		
		RedirectResolution redirect = 
				new RedirectResolution(RedirectAction.class) {
					@Override
					public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
						if (log.isDebugEnabled())
							log.debug("Redirecting to auto-redirect page: {} with target URL: {} and timeout: {}", 
								getUrl(request.getLocale()), targetUrl, timeout);
						super.execute(request, response);
					}			
				}
				.addParameter(StripesWebConst.REQPAR_AUTO_REDIRECT_TARGET_URL, targetUrl);
		
		if (timeout != null) {
			redirect.addParameter(StripesWebConst.REQPAR_AUTO_REDIRECT_TIMEOUT, timeout);
		}

		return redirect;
	}

	/**
	 * Returns a resolution that walks the user out of any frames they might currently be using and then redirect to the 
	 * target ActionBean class, event name and URL Parameters.
	 * 
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param targetScheme the scheme of the URL of the target bean.
	 * @param targetPort the port to use in the URL of the target bean (or -1, for default behavior).
	 * @return a safe breakout redirect resolution.
	 */
	public Resolution safeBreakoutRedirect(Class<? extends ActionBean> beanType, String eventName, 
			Map<String, Object> params, ResolutionScheme targetScheme, int targetPort) {

		// Delegates with fromAction true, so the page gets the XML declaration and XHTML doctype.
		ActionBeanContext actionBeanContext = this.action.getContext();
		return safeBreakoutRedirect(actionBeanContext.getRequest(), 
				beanType, eventName, params, true, targetScheme, targetPort);
	}
	
	/**
	 * Returns a resolution that walks the user out of any frames they might currently be using and then redirects to
	 * the auto-redirect action using the given parameters which, in turn, will redirect to the target.
	 * 
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param timeout the amount of time that the browser should wait for before 
	 * redirecting to the next URL.
	 * @param targetScheme the scheme of the URL of the target bean.
	 * @param targetPort the port to use in the URL of the target bean (or -1, for default behavior).
	 * @return a safe breakout redirect resolution.
	 */
	public Resolution safeBreakoutRedirectToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, 
			Map<String, Object> params, Integer timeout, ResolutionScheme targetScheme, int targetPort) {

		UrlBuilder targetPath = new UrlBuilder(Locale.ENGLISH, beanType, false);
		if (eventName != null) {
			targetPath.addParameter(StripesConstants.URL_KEY_EVENT_NAME, eventName);
		}
		if (params != null) {
			targetPath.addParameters(params);
		}

		// The scheme and port apply both to the wrapped target URL and to the outer redirect to
		// the auto-redirect action.
		String targetUrl = absoluteUrl(targetPath.toString(), true, targetScheme, targetPort);
		
		if (log.isDebugEnabled())
			log.debug("Breaking out of frames to auto-redirect action with target URL: {} and timeout: {}", targetUrl, timeout);

		// The auto-redirect action receives the complete absolute target URL as a parameter, not
		// the bean type and event.
		Map<String, Object> autoRedirectParams = new HashMap<String, Object>();
		autoRedirectParams.put(StripesWebConst.REQPAR_AUTO_REDIRECT_TARGET_URL, targetUrl);
		
		if (timeout != null) {
			autoRedirectParams.put(StripesWebConst.REQPAR_AUTO_REDIRECT_TIMEOUT, timeout);
		}
		
		ActionBeanContext actionBeanContext = this.action.getContext();
		return safeBreakoutRedirect(actionBeanContext.getRequest(), 
				RedirectAction.class, null, autoRedirectParams, true, targetScheme, targetPort);
	}
	
	/**
	 * Returns a resolution that redirects to the target ActionBean class, event name and URL 
	 * Parameters within the current frame.
	 * 
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param targetScheme the scheme of the URL of the target bean.
	 * @param targetPort the port to use in the URL of the target bean (or -1, for default behavior).
	 * @return a safe redirect resolution.
	 */
	public Resolution safeRedirect(Class<? extends ActionBean> beanType, String eventName, 
			Map<String, Object> params, ResolutionScheme targetScheme, int targetPort) {

		ActionBeanContext actionBeanContext = this.action.getContext();
		return safeRedirect(actionBeanContext.getRequest(), 
				beanType, eventName, params, true, targetScheme, targetPort);
	}

	/**
	 * Returns a resolution that redirects to the auto-redirect action with the given parameters 
	 * which, in turn, will redirect to the target within the current frame.
	 * 
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param timeout the amount of time that the browser should wait for before 
	 * redirecting to the next URL.
	 * @param targetScheme the scheme of the URL of the target bean.
	 * @param targetPort the port to use in the URL of the target bean (or -1, for default behavior).
	 * @return a safe redirect resolution.
	 */
	public Resolution safeRedirectToAutoRedirectAction(Class<? extends ActionBean> beanType, String eventName, 
			Map<String, Object> params, Integer timeout, ResolutionScheme targetScheme, int targetPort) {

		UrlBuilder targetPath = new UrlBuilder(Locale.ENGLISH, beanType, false);
		if (eventName != null) {
			targetPath.addParameter(StripesConstants.URL_KEY_EVENT_NAME, eventName);
		}
		if (params != null) {
			targetPath.addParameters(params);
		}

		String targetUrl = absoluteUrl(targetPath.toString(), true, targetScheme, targetPort);
		
		if (log.isDebugEnabled())
			log.debug("Safely redirecting to auto-redirect action with target URL: {} and timeout: {}", targetUrl, timeout);

		Map<String, Object> autoRedirectParams = new HashMap<String, Object>();
		autoRedirectParams.put(StripesWebConst.REQPAR_AUTO_REDIRECT_TARGET_URL, targetUrl);
		
		if (timeout != null) {
			autoRedirectParams.put(StripesWebConst.REQPAR_AUTO_REDIRECT_TIMEOUT, timeout);
		}
		
		ActionBeanContext actionBeanContext = this.action.getContext();
		return safeRedirect(actionBeanContext.getRequest(), 
				RedirectAction.class, null, autoRedirectParams, true, targetScheme, targetPort);
	}
	
	/**
	 * Returns a forward resolution back to the page that fired the event.
	 * 
	 * @return a forward resolution back to the page that fired the event.
	 */	
	public ForwardResolution sourceForward() {
		// The source page comes from the current request context; with no source page an exception
		// is thrown instead of returning a resolution.
		String sourcePage = this.action.getContext().getSourcePage();
		if (sourcePage == null) {
			throw new WebException("No source page available for the current request.");
		}
		return new ForwardResolution(sourcePage) {
			@Override
			public void execute(HttpServletRequest request, HttpServletResponse response) 
					throws ServletException, IOException {
				if (log.isDebugEnabled())
					log.debug("Forwarding to source page: {}", getUrl(request.getLocale()));
				super.execute(request, response);
			}			
		};
	}
	
	/**
	 * Returns a redirect resolution back to the page that fired the event.
	 * 
	 * @return a redirect resolution back to the page that fired the event.
	 */
	public RedirectResolution sourceRedirect() {
		String sourcePage = this.action.getContext().getSourcePage();
		if (sourcePage == null) {
			throw new WebException("No source page available for the current request.");
		}
		return new RedirectResolution(sourcePage) {
			@Override
			public void execute(HttpServletRequest request, HttpServletResponse response) 
					throws ServletException, IOException {
				if (log.isDebugEnabled())
					log.debug("Redirecting to source page: {}", getUrl(request.getLocale()));
				super.execute(request, response);
			}			
		};
	}
	
	/**
	 * Converts a string URL to an absolute URL as described by 
	 * {@link #absoluteUrl(HttpServletRequest, String, boolean, ResolutionScheme, int)}, using this action bean's 
	 * context.
	 * 
	 * @param path the path.
	 * @param prependContext whether or not to prepend the context path.
	 * @param scheme the resolution to use (HTTPS, HTTP or the current scheme).
	 * @param port the port to use.
	 * @return the absolute URL of the given path.
	 */
	public String absoluteUrl(String path, boolean prependContext, ResolutionScheme scheme, int port) {
		ActionBeanContext actionBeanContext = this.action.getContext();
		return absoluteUrl(actionBeanContext.getRequest(), path, prependContext, scheme, port);
	}

	/**
	 * Converts a string URL to an absolute URL. Basically, this method performs the following actions:
	 * <ol>
	 * <li>If the given <code>path</code> is already an absolute URL that starts with 'http://' or 'https://', then it
	 * is returned unmodified.</li>
	 * <li>If <code>prependContext</code> is set to <code>true</code>, then the context path from the current request is
	 * prepended onto the path.</li>
	 * <li>If <code>scheme</code> is 'FORCE_HTTP', then 'http' is used as the scheme; if it is 'FORCE_HTTPS', then
	 * 'https' is used. If the current scheme is desired, 'https' is used when <code>request.isSecure()</code> is true,
	 * else 'http'.</li>
	 * <li>If <code>port</code> is anything other than -1, then it will override the default port included in the URL
	 * (80 for 'FORCE_HTTP', 443 for 'FORCE_HTTPS' and the request's server port for the current scheme).</li>
	 * </ol>
	 * 
	 * @param req the current request.
	 * @param path the relative path.
	 * @param prependContext whether or not to prepend the context path.
	 * @param scheme the resolution to use (HTTPS, HTTP or the current scheme).
	 * @param port the port to use.
	 * @return the absolute URL of the given path.
	 */
	private static String absoluteUrl(HttpServletRequest req, String path, boolean prependContext, ResolutionScheme scheme, int port) {
		// Already absolute URLs pass through, ignoring the scheme, port and context settings.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}

		if (prependContext) {
			String contextPath = req.getContextPath();
			// A length of 0 or 1 (root context "" or "/") is skipped, so the result never starts
			// with a doubled slash.
			if (contextPath.length() > 1) {
				path = contextPath + path;
			}
		}
		
		final String urlScheme;
		switch (scheme) {
			case FORCE_HTTP:
				urlScheme = WebConst.URL_SCHEME_HTTP;
				// -1 means use the default port; any other value overrides it, for example
				// FORCE_HTTP with 8080 keeps 8080.
				port = (port == -1 ? WebConst.URL_STANDARD_PORT_HTTP : port);
				break;
			case FORCE_HTTPS:
				urlScheme = WebConst.URL_SCHEME_HTTPS;
				port = (port == -1 ? WebConst.URL_STANDARD_PORT_HTTPS : port);
				break;
			case USE_CURRENT:
				urlScheme = req.isSecure() ? WebConst.URL_SCHEME_HTTPS : WebConst.URL_SCHEME_HTTP;
				// With the current scheme, the default comes from the request's port, not from 80
				// or 443.
				port = (port == -1 ? req.getServerPort() : port);
				break;
			default:
				// Only reached if a new ResolutionScheme constant is added without a matching case
				// here.
				throw new ShouldNeverHappenException("Unrecognized scheme: " + scheme);
		}		

		return WebUtils.createAbsoluteUrl(urlScheme, WebUtils.getVirtualHost(req), port, path, null);
	}

	/**
	 * Returns a Resolution that walks the user out of any frames they might currently be using and then redirect to
	 * the target ActionBean class, event name and URL Parameters.
	 * 
	 * @param req the current request.
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param fromAction whether the XML declaration and XHTML doctype are prepended to the page.
	 * @param targetScheme the scheme of the URL of the target bean.
	 * @param targetPort the port to use in the URL of the target bean (or -1, for default behavior).
	 * @return a safe breakout redirect resolution.
	 */
	public static Resolution safeBreakoutRedirect(HttpServletRequest req, Class<? extends ActionBean> beanType, 
			String eventName, Map<String, Object> params, boolean fromAction, ResolutionScheme targetScheme, int targetPort) {

		// Build the target path using the provided information
		UrlBuilder targetPath = new UrlBuilder(Locale.ENGLISH, beanType, true);
		if (eventName != null) {
			targetPath.addParameter(StripesConstants.URL_KEY_EVENT_NAME, eventName);
		}
		if (params != null) {
			targetPath.addParameters(params);
		}

		// The flash scope key must be added before the URL is made absolute, so the new request
		// can find the beans flashed in this one.
		maybeAddFlashScopeParamToUrl(req, targetPath);

		// Turn the target path into an absolute URL
		String targetUrl = absoluteUrl(req, targetPath.toString(), true, targetScheme, targetPort);

		// Use the frame busting technique to redirect the user to the target URL
		Map<String, String> macros = new HashMap<String, String>();
		macros.put("url", targetUrl);
		
		MacroExpander expander = new MacroExpander();
		// The absolute target URL is put into the frame-busting template under the "url" macro.
		String page = expander.expandMacros(SAFE_BREAKOUT_REDIRECT_TEMPLATE, macros);
		
		// The extra 200 characters leave room for the optional XML declaration and doctype.
		StringBuilder html = new StringBuilder(page.length() + 200);
		if (fromAction) {
			html.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(CommonConst.NL);
			html.append(WebConst.DOCTYPE_XHTML)
					.append(CommonConst.NL);		
		}
		html.append(page);
		
		StreamingResolution resolution = new StreamingResolution("text/html", html.toString());
		// UTF-8 matches both the charset of the loaded templates and the encoding named in the XML
		// declaration.
		resolution.setCharacterEncoding("UTF-8");
		
		return resolution;
	}

	/**
	 * Returns a resolution that redirects to the target ActionBean class, event name and URL 
	 * Parameters within the current frame.
	 * 
	 * @param req the current request.
	 * @param beanType the
	 *            'targetBean' field of the returned resolution.
	 * @param eventName the 'targetBeanEventName' field of the returned resolution.
	 * @param params the 'targetBeanParams' field if the returned resolution.
	 * @param fromAction whether the XML declaration and XHTML doctype are prepended to the page.
	 * @param targetScheme the scheme of the URL of the target bean.
	 * @param targetPort the port to use in the URL of the target bean (or -1, for default behavior).
	 * @return a safe redirect resolution.
	 */
	public static Resolution safeRedirect(HttpServletRequest req, Class<? extends ActionBean> beanType, 
			String eventName, Map<String, Object> params, boolean fromAction, ResolutionScheme targetScheme, int targetPort) {

		// Build the target path using the provided information
		UrlBuilder targetPath = new UrlBuilder(Locale.ENGLISH, beanType, true);
		if (eventName != null) {
			targetPath.addParameter(StripesConstants.URL_KEY_EVENT_NAME, eventName);
		}
		if (params != null) {
			targetPath.addParameters(params);
		}

		// The flash scope key is added before the URL is made absolute, as in
		// safeBreakoutRedirect.
		maybeAddFlashScopeParamToUrl(req, targetPath);

		// Turn the target path into an absolute URL
		String targetUrl = absoluteUrl(req, targetPath.toString(), true, targetScheme, targetPort);

		// Fill the redirect template with the target URL
		Map<String, String> macros = new HashMap<String, String>();
		macros.put("url", targetUrl);
		
		MacroExpander expander = new MacroExpander();
		// Same as safeBreakoutRedirect, but uses the template that redirects within the current
		// frame.
		String page = expander.expandMacros(SAFE_REDIRECT_TEMPLATE, macros);
		
		StringBuilder html = new StringBuilder(page.length() + 200);
		if (fromAction) {
			html.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(CommonConst.NL);
			html.append(WebConst.DOCTYPE_XHTML)
					.append(CommonConst.NL);		
		}
		html.append(page);
		
		StreamingResolution resolution = new StreamingResolution("text/html", html.toString());
		resolution.setCharacterEncoding("UTF-8");
		
		return resolution;
	}

	/**
	 * Reads the flash scope without creating one, so the parameter is added only when beans were
	 * actually flashed.
	 */
	private static void maybeAddFlashScopeParamToUrl(HttpServletRequest req, UrlBuilder url) {
		FlashScope flashScope = FlashScope.getCurrent(req, false);
		if (flashScope != null) {
			Integer flashScopeKey = flashScope.key();
			url.addParameter(StripesConstants.URL_KEY_FLASH_SCOPE_ID, flashScopeKey);
		}
	}

}
