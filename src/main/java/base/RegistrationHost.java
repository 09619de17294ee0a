package base;

import app.message.MessageLevel;

/**
 * What the registration fragments ask of the activity that hosts them: a progress shown while a
 * request runs (with its text, if any), and messages.
 */
public interface RegistrationHost {

    void onRegistrationStateChanged(boolean started, String name);

    void showMessage(MessageLevel level, String message);
}
