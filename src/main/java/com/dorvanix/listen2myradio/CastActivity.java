/*
 * Keeps one Cast session listener registered only between onResume and onPause of each screen
 * built on this class, and turns session callbacks into action-only intents for NewRadioService
 * through sendToRadioService, which subclasses also call for their own commands. Starting and
 * resuming a session both ask the service to play on the cast device, and ending one asks it to
 * stop casting. The other callbacks do nothing.
 */
package com.dorvanix.listen2myradio;

import android.content.Intent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Base screen that, while resumed, hands the playing station to a cast device when a session
 * starts or resumes, and back to the phone when the session ends.
 */
public class CastActivity extends BaseClassActivity {

    /**
     * A single final instance, so the object removed in onPause is the same one added in onResume.
     */
    private final SessionManagerListener<CastSession> sessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            sendToRadioService(NewRadioService.SERVICE_IS_PLAY_CAST);
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionEnding(CastSession session) {
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Sent whatever the error code is, so a session that ends in failure also hands
            // playback back.
            sendToRadioService(NewRadioService.SERVICE_STOP_CAST);
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            sendToRadioService(NewRadioService.SERVICE_IS_PLAY_CAST);
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        CastContext.getSharedInstance(this).getSessionManager().addSessionManagerListener(sessionManagerListener, CastSession.class);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, so no session event reaches a paused screen.
        CastContext.getSharedInstance(this).getSessionManager().removeSessionManagerListener(sessionManagerListener, CastSession.class);
        super.onPause();
    }

    /**
     * Only the action travels, so a command that needs a station, such as play, builds its own
     * intent with extras instead.
     */
    public void sendToRadioService(String action) {
        Intent intent = new Intent(this, NewRadioService.class);
        intent.setAction(action);
        startService(intent);
    }
}
