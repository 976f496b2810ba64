// Stand-in for Google+'s Plus (sign-in service, not rebuilt): no account is ever signed in, so there is no current
// person and no account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public class Plus {

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");
    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return null;
        }
    }

    public static class Account {
        public String getAccountName(GoogleApiClient client) {
            throw new IllegalStateException("no account is signed in");
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
