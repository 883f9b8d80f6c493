// Stand-in for the Cast framework's SessionManager (no cast device here). There is no session until a
// test calls connectSimulatedDevice(); endCurrentSession ends it. Listeners hear both.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> listeners =
            new ArrayList<SessionManagerListener<CastSession>>();
    private CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * sessionClass is ignored here, so a listener hears every session. The real SessionManager
     * uses it to pass on only sessions of that class; this stub makes only CastSession.
     */
    public void addSessionManagerListener(SessionManagerListener<CastSession> listener,
                                          Class<CastSession> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener,
                                             Class<CastSession> sessionClass) {
        listeners.remove(listener);
    }

    /** Test hook: a simulated cast device connects; the new session becomes the current one. */
    public CastSession connectSimulatedDevice() {
        CastSession session = new CastSession();
        for (SessionManagerListener<CastSession> listener : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener<CastSession> listener : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            listener.onSessionStarted(session, "simulated-session");
        }
        return session;
    }

    /**
     * stopCasting is ignored. In the real framework, true also stops the receiver app. The stub
     * has no receiver, and it calls the listeners at once on the caller's thread.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            listener.onSessionEnding(session);
        }
        session.disconnect();
        currentSession = null;
        for (SessionManagerListener<CastSession> listener : new ArrayList<SessionManagerListener<CastSession>>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
