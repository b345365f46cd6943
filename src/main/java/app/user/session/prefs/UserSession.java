/*
 * Holds the current EUserBean in one lazily created, process-wide session object.
 */
package app.user.session.prefs;

import com.valnoto.memorandum.everyday.ebean.EUserBean;

public class UserSession {

    public volatile static UserSession instance = null;

    public static UserSession getInstance() {
        // Volatile field plus a second check under the lock ensure only one instance is ever
        // created.
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance  = new UserSession();
                }
            }
        }
        return instance ;
    }

   public EUserBean user;

}
