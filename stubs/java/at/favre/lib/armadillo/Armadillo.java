/*
 * Stand-in for the Armadillo encrypted SharedPreferences library, which no registry here serves.
 * It keeps the values in the app's plain SharedPreferences of the given name; the password, key
 * stretching and the other settings that CredentialStore chains are taken and not used.
 */
package at.favre.lib.armadillo;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class Armadillo {

    public static Builder create(Context context, String preferencesName) {
        return new Builder(context, preferencesName);
    }

    public static class Builder {
        private final Context context;
        private final String preferencesName;

        Builder(Context context, String preferencesName) {
            this.context = context;
            this.preferencesName = preferencesName;
        }

        public Builder password(char[] password) {
            return this;
        }

        public Builder keyStretchingFunction(PBKDF2KeyStretcher function) {
            return this;
        }

        public Builder secureRandom(SecureRandom secureRandom) {
            return this;
        }

        public Builder encryptionFingerprint(Context context) {
            return this;
        }

        public Builder supportVerifyPassword(boolean support) {
            return this;
        }

        public Builder enableKitKatSupport(boolean enable) {
            return this;
        }

        public Builder enableDerivedPasswordCache(boolean enable) {
            return this;
        }

        public SharedPreferences build() {
            return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        }
    }
}
