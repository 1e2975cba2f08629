// Stand-in for PersistentCookieJar (com.github.franmontiel:PersistentCookieJar, JitPack only): an
// OkHttp CookieJar that can drop its session cookies or all of them.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    void clearSession();

    void clear();
}
