/*
 * Keeps per-session bookkeeping in one object stored as a session attribute: whether the session
 * was created by a secure request, a flag asking for the session to be invalidated, cookie names
 * to clean up, and a read/write lock. getData is the only way to obtain an instance and creates it
 * lazily with double-checked locking on the session, so concurrent requests of one session
 * normally share it. Atomic, copy-on-write and lock types are used because those requests may
 * touch the object from several threads at once.
 */
package com.fenrilin.common.web;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionSystemData implements Serializable {
    private static final Logger log = LoggerFactory.getLogger(SessionSystemData.class);
    private static final String SESATTR_SYSTEM_DATA = "_sl.system_data";

    private boolean createdAsSecure;
    private AtomicBoolean invalidateSessionFlag;
    private Set<String> cookiesToCleanup = new CopyOnWriteArraySet<String>();
    private ReentrantReadWriteLock sessionLock;

    private SessionSystemData(HttpSession session, boolean requestIsSecure) {
        // True only if this request is secure and the session is new right now; an existing
        // session first reaching getData through a secure request records false.
        this.createdAsSecure = requestIsSecure && session.isNew();
        this.invalidateSessionFlag = new AtomicBoolean(false);
        this.sessionLock = new ReentrantReadWriteLock();
    }

    public static SessionSystemData getData(HttpServletRequest req) {
        // getSession() creates a session when none exists, so this method always yields data.
        HttpSession session = req.getSession();
        SessionSystemData data = (SessionSystemData) WebUtils.getSessionAttribute(SESATTR_SYSTEM_DATA, session);
        if (data == null) {
            synchronized (session) {
                // Reads again under the monitor because another thread may have stored an instance
                // between the first check and entering the block; without it two instances could
                // be created and one overwritten.
                data = (SessionSystemData) WebUtils.getSessionAttribute(SESATTR_SYSTEM_DATA, session);
                if (data == null) {
                    data = new SessionSystemData(session, req.isSecure());
                    WebUtils.setSessionAttribute(SESATTR_SYSTEM_DATA, data, session);
                }
            }
        }
        return data;
    }

    public boolean sessionCreatedAsSecure() {
        return this.createdAsSecure;
    }

    public boolean getInvalidateSessionFlag() {
        return this.invalidateSessionFlag.get();
    }

    /**
     * Returns the previous value while setting the new one, so when several threads call
     * getAndSet(false) after the flag was set, exactly one of them sees true.
     */
    public boolean getAndSetInvalidateSessionFlag(boolean newValue) {
        return this.invalidateSessionFlag.getAndSet(newValue);
    }

    public void setInvalidateSessionFlag(boolean value) {
        this.invalidateSessionFlag.set(value);
    }

    /**
     * Returns the live set, not a copy; iteration works on a snapshot, and adding an existing name
     * has no effect.
     */
    public Set<String> getCookiesToCleanup() {
        return this.cookiesToCleanup;
    }
    
    public void addCookieToCleanup(String cookieName) {
        this.cookiesToCleanup.add(cookieName);
    }

    /**
     * Both locks come from the same ReentrantReadWriteLock, so a thread holding the write lock
     * excludes every reader of this session's data.
     */
    public Lock getSessionReadLock() {
        return this.sessionLock.readLock();
    }

    public Lock getSessionWriteLock() {
        return this.sessionLock.writeLock();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(SessionSystemData.class.getName()).append('[')
                .append("createdAsSecure: ").append(this.createdAsSecure)
                .append(", invalidateSessionFlag: ").append(this.invalidateSessionFlag)
                .append(", cookiesToCleanup: ").append(this.cookiesToCleanup)
                .append(", sessionLock: ").append(this.sessionLock)
                .append(']');
        return sb.toString();
    }
}
