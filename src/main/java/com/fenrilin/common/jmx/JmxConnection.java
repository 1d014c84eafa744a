package com.fenrilin.common.jmx;

import com.fenrilin.common.CommonUtils;
import com.fenrilin.common.debug.StopWatch;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a JMX (Java Management Extensions) connection to a local (current VM instance) or to a remote JMX service.
 * <p/>
 * To create an instance please use: {@link #forLocalService()} or {@link #forRemoteService(String, long)}. To establish
 * connection use: {@link #getConnection()}.
 * 
 * <p/>
 * Not thread-safe!
 */
public final class JmxConnection {

    private static final Logger           log                    = LoggerFactory.getLogger(JmxConnection.class);

    private static final ThreadFactory    DAEMON_THREAD_FACTORY  = new DaemonThreadFactory();

    private boolean                       remote;
    private String                        remoteServiceUrl;
    private JmxProtocol                   remoteServiceProtocol;
    private String                        remoteServiceHost;
    private int                           remoteServicePort;
    private long                          remoteServiceConnectTimeout;
    private String                        remoteServiceUsername;
    private String                        remoteServicePassword;
    private JMXConnector                  remoteServiceConnector;

    private MBeanServerConnection         connection;
    private volatile boolean              closed                 = true;

    //
    // Ctors
    //

    private JmxConnection() {
        this.remote = false;
    }

    /**
     * Connects to a remote JMX service identified by its service URL.
     * 
     * @param serviceUrl
     * @param connectTimeout
     * @param username
     * @param password
     */
    private JmxConnection(String serviceUrl, long connectTimeout, String username, String password) {

        this.remote = true;
        this.remoteServiceUrl = serviceUrl;
        this.remoteServiceConnectTimeout = connectTimeout;
        this.remoteServiceUsername = username;
        this.remoteServicePassword = password;
    }

    /**
     * Connects to a remote JMX service.
     * 
     * @param protocol
     *            JMX (Java Management Extensions) protocol
     * @param host
     *            Server hostname
     * @param port
     *            Server port number
     * @param connectTimeout
     *            Timeout in milliseconds to connect to the JMX service
     * @param username
     *            Username
     * @param password
     *            Password
     */
    private JmxConnection(JmxProtocol protocol, String host, int port, long connectTimeout, String username,
            String password) {

        this.remote = true;
        this.remoteServiceProtocol = protocol;
        this.remoteServiceHost = host;
        this.remoteServicePort = port;
        this.remoteServiceConnectTimeout = connectTimeout;
        this.remoteServiceUsername = username;
        this.remoteServicePassword = password;
    }

    //
    // Factory methods
    //

    public static JmxConnection forLocalService() {
        return new JmxConnection();
    }

    /**
     * Connects to a remote JMX service identified by its service URL.
     * 
     * @param serviceUrl
     * @param connectTimeout
     *            Timeout in milli seconds, a negative value means no timeout. Negative values are not preferred since
     *            it may block requesting thread endlessly!
     */
    public static JmxConnection forRemoteService(String serviceUrl, long connectTimeout) {
        return forRemoteService(serviceUrl, connectTimeout, null, null);
    }

    /**
     * Connects to a remote JMX service identified by its service URL.
     * 
     * @param serviceUrl
     * @param connectTimeout
     * @param username
     * @param password
     */
    public static JmxConnection forRemoteService(String serviceUrl, long connectTimeout, String username, String password) {
        return new JmxConnection(serviceUrl, connectTimeout, username, password);
    }

    /**
     * Connects to a remote JMX service.
     * 
     * @param protocol
     * @param host
     * @param port
     * @param connectTimeout
     *            Timeout in milli seconds, a negative value means no timeout. Negative values are not preferred since
     *            it may block requesting thread endlessly!
     */
    public static JmxConnection forRemoteService(JmxProtocol protocol, String host, int port, long connectTimeout) {
        return forRemoteService(protocol, host, port, connectTimeout, null, null);
    }

    /**
     * Connects to a remote JMX service.
     * 
     * @param protocol
     * @param host
     * @param port
     * @param connectTimeout
     * @param username
     * @param password
     */
    public static JmxConnection forRemoteService(JmxProtocol protocol, String host, int port, long connectTimeout,
            String username, String password) {
        return new JmxConnection(protocol, host, port, connectTimeout, username, password);
    }

    //
    // Getters
    //

    /**
     * Opens a connection to the JMX service.
     */
    public MBeanServerConnection getConnection() {

        // Each call may open a new connection once the instance is closed; while open, the
        // existing connection is returned.
        if (remote) {
            connection = openRemoteConnection();
        } else {
            connection = openLocalConnection();
        }

        return connection;
    }

    /**
     * Closes the JMX connection if open.
     */
    public void close() {

        // The remote connector is closed if present; close errors are only logged, and the
        // instance is always marked closed so it can reopen.
        final boolean traceEnabled = log.isDebugEnabled();

        if (remote) {

            try {
                if (remoteServiceConnector != null) {
                    remoteServiceConnector.close();
                }
            } catch (IOException e) {
                if (traceEnabled) {
                    log.debug("Error closing remote JMX server connector.", e);
                }
            }
        }

        connection = null;

        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    //
    // private methods
    //

    private MBeanServerConnection openLocalConnection() {

        // The platform MBean server is reused while open; it is looked up again only after
        // close().
        if (isClosed()) {

            final StopWatch sw = new StopWatch().start();

            try {
                connection = ManagementFactory.getPlatformMBeanServer();

                if (log.isDebugEnabled()) {
                    log.debug("Opened local JMX connection: {}", connection);
                }

                // Permit usage of this instance

                closed = false;

            } catch (SecurityException e) {

                if (log.isDebugEnabled()) {
                    log.debug("Error opening local JMX connection due to: {}. Time taken: {}", CommonUtils.getRootCause(e), sw
                            .stop().getFormattedElapsedTime());
                }

                throw new JmxException("Error opening local JMX connection.", e);
            }
        }

        return connection;
    }

    /**
     * Opens a connection to the remote service. Public methods must not use this method, except {@link #getConnection()}.
     */
    private MBeanServerConnection openRemoteConnection() {

        if (isClosed()) {

            final StopWatch sw = new StopWatch().start();
            final JMXServiceURL serviceUrl;

            // Choose the protocol

            if (remoteServiceUrl == null) {
                serviceUrl = JmxServiceUrlUtils.createServiceUrl(remoteServiceProtocol, remoteServiceHost, remoteServicePort);
            } else {
                serviceUrl = JmxServiceUrlUtils.createServiceUrl(remoteServiceUrl);
            }

            // The environmental variables

            try {

                final Map<String, Object> environment = new HashMap<String, Object>();

                // Credentials are sent only when both username and password are set; one without
                // the other means none are sent.
                if (remoteServiceUsername != null && remoteServicePassword != null) {
                    environment
                            .put("jmx.remote.credentials", new String[] { remoteServiceUsername, remoteServicePassword });
                }

                //
                // Open the connection (with a timeout)
                //

                remoteServiceConnector = openRemoteConnection(serviceUrl, environment);

                // If the server drops the connection, the instance is marked closed, so the next
                // getConnection() reconnects instead of returning a dead connection.
                remoteServiceConnector.addConnectionNotificationListener(new NotificationListener() {
                    @Override
                    public void handleNotification(Notification notification, Object handback) {
                        if (log.isDebugEnabled()) {
                            log.debug("Received JMX notification type: {}, message: {}", notification.getType(),
                                    notification.getMessage());
                        }

                        // Allow reconnection

                        closed = true;
                    }
                }, new NotificationFilter() {

                    @Override
                    public boolean isNotificationEnabled(Notification notification) {

                        final String type = notification.getType();

                        // We care only for connection closed events
                        return "jmx.remote.connection.closed".equals(type);
                    }
                }, this);

                connection = remoteServiceConnector.getMBeanServerConnection();

                if (log.isDebugEnabled()) {
                    log.debug("Opened remote JMX connection {} to: {}. Time taken: {}", connection, serviceUrl, sw.stop()
                            .getFormattedElapsedTime());
                }

                // Permit usage of this instance

                closed = false;

                return connection;

            } catch (Exception e) {

                if (log.isDebugEnabled()) {
                    log.debug("Error opening remote JMX connection to: {}. Time taken: {}", serviceUrl, sw.stop()
                            .getFormattedElapsedTime());
                }

                // A connector opened before the failure is closed, not left to a retry to overwrite
                close();

                throw new JmxException("Error opening remote JMX connection to: " + serviceUrl, e);
            }
        }

        return connection;
    }

    @Override
    public String toString() {

        final StringBuilder sb = new StringBuilder(JmxConnection.class.getName()).append('[');

        if (remote) {
            sb.append("type=remote").append(", closed=").append(closed).append(", protocol=").append(remoteServiceProtocol)
                    .append(", host=").append(remoteServiceHost).append(", port=").append(remoteServicePort)
                    .append(", serviceUrl=").append(remoteServiceUrl).append(", username=").append(remoteServiceUsername)
                    .append(", password=<hidden>");
        } else {
            sb.append("type=local").append(", closed=").append(closed);
        }

        sb.append(']');

        return sb.toString();
    }

    /**
     * Opens a connection to remote service, giving up after the configured connect timeout.
     * 
     * @param url
     * @param environment
     * @throws {@link IOException} URL is invalid or connect timed out
     * @throws {@link SecurityException}
     */
    private JMXConnector openRemoteConnection(final JMXServiceURL url, final Map<String, ?> environment) throws IOException,
            SecurityException {

        // non-null means connect finished, will be a JMXConnector or a Throwable
        BlockingQueue<Object> mailbox = new ArrayBlockingQueue<Object>(1);

        // A new single-thread executor is created per attempt so that a hung connect never blocks
        // later attempts.
        final ExecutorService executor = Executors.newSingleThreadExecutor(DAEMON_THREAD_FACTORY);

        // The worker must catch Throwable so that every outcome reaches the mailbox; otherwise the
        // caller would wait out the full timeout.
        executor.submit(new Runnable() {
            public void run() {
                try {
                    JMXConnector connector = JMXConnectorFactory.connect(url, environment);
                    if (!mailbox.offer(connector)) {
                        connector.close();
                    }
                } catch (Throwable t) {
                    mailbox.offer(t);
                }
            }
        });

        Object result;

        try {
            // A negative timeout becomes an effectively endless wait, which can block the calling
            // thread indefinitely.
            result = mailbox.poll(remoteServiceConnectTimeout < 0 ? Long.MAX_VALUE : remoteServiceConnectTimeout, TimeUnit.MILLISECONDS);

            if (result == null) {
                // On timeout, a placeholder is put into the one-slot mailbox to claim it. If the
                // slot is already taken, the connect finished just as the timeout expired, and
                // that result is taken instead. Once the placeholder is in, the worker's offer
                // fails and the worker closes its late connector rather than leaking it.
                if (!mailbox.offer("")) {
                    result = mailbox.take();
                }
            }
        } catch (InterruptedException e) {
            InterruptedIOException ioe = new InterruptedIOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        } finally {
            // Only stops the executor from accepting work; a connect still in progress keeps
            // running on its daemon thread.
            executor.shutdown();
        }

        // This is null only when the poll timed out and the placeholder claimed the mailbox.
        if (result == null) {
            throw new ConnectException("Timeout while opening remote JMX connection to: " + url);
        }

        if (result instanceof JMXConnector) {
            return (JMXConnector) result;
        }

        final Throwable cause = (Throwable) result;

        throw new IOException("Error opening remote JMX connection to: " + url, cause);
    }

    private static class DaemonThreadFactory implements ThreadFactory {
        public Thread newThread(Runnable r) {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setName(JmxConnection.class.getSimpleName() + "-timeout-thread-" + t.getId());
            // Daemon threads keep a connect that never returns from stopping JVM shutdown.
            t.setDaemon(true);
            return t;
        }
    }

}
