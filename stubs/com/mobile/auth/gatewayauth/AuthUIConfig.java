/* Stand-in for the one-key phone login SDK (sign-in stand-in, no carrier or network): styling of the auth page. The stand-in's
 * page is built in code and does not apply these settings; the builder accepts and ignores them. */
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {

    public static class Builder {
        public Builder setPageBackgroundPath(String v) { return this; }
        public Builder setDialogWidth(int v) { return this; }
        public Builder setDialogHeight(int v) { return this; }
        public Builder setDialogBottom(boolean v) { return this; }
        public Builder setAuthPageActIn(String v1, String v2) { return this; }
        public Builder setAuthPageActOut(String v1, String v2) { return this; }
        public Builder setNavHidden(boolean v) { return this; }
        public Builder setCheckboxHidden(boolean v) { return this; }
        public Builder setLogoHidden(boolean v) { return this; }
        public Builder setSloganHidden(boolean v) { return this; }
        public Builder setSwitchAccHidden(boolean v) { return this; }
        public Builder setNumberLayoutGravity(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setLogBtnBackgroundPath(String v) { return this; }
        public Builder setLogBtnLayoutGravity(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setLogBtnWidth(int v) { return this; }
        public Builder setLogBtnHeight(int v) { return this; }
        public Builder setLogBtnTextColor(int v) { return this; }
        public Builder setProtocolGravity(int v) { return this; }
        public Builder setPrivacyOffsetY_B(int v) { return this; }
        public Builder setAppPrivacyOne(String v1, String v2) { return this; }
        public Builder setAppPrivacyColor(int v1, int v2) { return this; }
        public Builder setVendorPrivacyPrefix(String v) { return this; }
        public Builder setVendorPrivacySuffix(String v) { return this; }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
