// Stand-in for the OneSignal 5.x user manager (com.onesignal.user.IUserManager): the tags of this
// device's user, kept in memory; there is no push service to send them to.
package com.onesignal.user;

import java.util.Map;

public interface IUserManager {
    void addTags(Map<String, String> tags);

    Map<String, String> getTags();
}
