/*
 * Mirrors chosen entries of the SDK's generated R as static int fields, grouped into nested
 * classes by resource kind, so SDK code can reach them through one class. Each field holds the id
 * of the R entry of the same name, and nothing is computed from it.
 */
package tech.belnetro.scs_sdk;

/**
 * The SDK's resource ids, taken from its generated R, grouped by kind.
 */
public final class AppResources {

    /**
     * Ids of layout files, each copied from R.layout when this nested class is first used.
     */
    public static final class Layout {
        /**
         * The fields are not final, so they are read at run time rather than inlined, and code
         * cannot use them as switch case labels.
         */
        public static int act_login = R.layout.act_login;
        public static int activity_webview = R.layout.activity_webview;
        public static int activity_main = R.layout.activity_main;
    }

    /**
     * View ids from R.id; a view is looked up with one of these only in a layout that declares
     * that id.
     */
    public static final class Id {
        public static int accountName = R.id.accountName;
        public static int accountPassword = R.id.accountPassword;
        public static int imgLogo = R.id.imgLogo;
        public static int main = R.id.main;
        public static int submit = R.id.submit;
        public static int edit_captcha = R.id.edit_captcha;
        public static int img_captcha = R.id.img_captcha;
        public static int forgot_password = R.id.forgot_password;
        public static int linWhiteBackground = R.id.linWhiteBackground;
        /**
         * Names are kept exactly as they appear in R, since each field must match its R entry.
         */
        public static int input2 = R.id.input2;
        public static int pB1 = R.id.pB1;
        public static int webView1 = R.id.webView1;
    }

    /**
     * Ids of string resources from R.string; the text is resolved through a Context when it is
     * shown.
     */
    public static final class Strings {
        public static int create_error_no_name = R.string.create_error_no_name;
        public static int mobile_number_invalid = R.string.mobile_number_invalid;
        public static int create_error_no_pass = R.string.create_error_no_pass;
        public static int match_error_pass = R.string.match_error_pass;
        public static int enter_captcha = R.string.enter_captcha;
        public static int accept = R.string.accept;
        public static int account_invalid = R.string.account_invalid;
        public static int activation_code = R.string.activation_code;
        public static int activation_code_hint = R.string.activation_code_hint;
        public static int activation_confirm = R.string.activation_confirm;
        public static int activation_invalid_description = R.string.activation_invalid_description;
        public static int activation_invalid_title = R.string.activation_invalid_title;
        public static int activation_resend = R.string.activation_resend;
        public static int captcha_error = R.string.captcha_error;
        public static int error_count_activation = R.string.error_count_activation;
        public static int error_no_activation = R.string.error_no_activation;
        /**
         * Field names follow the R entries, so the mixed camel case and underscore styles here
         * match the resource names.
         */
        public static int getInfoWait = R.string.getInfoWait;
        public static int internet_connection_title = R.string.internet_connection_title;
        public static int internet_connection_toast = R.string.internet_connection_toast;
        public static int invalid_device_description = R.string.invalid_device_description;
        public static int invalid_device_title = R.string.invalid_device_title;
        public static int unknown_error_description = R.string.unknown_error_description;
        public static int unknown_error_title = R.string.unknown_error_title;
        public static int usernameOrPasswordWrong = R.string.usernameOrPasswordWrong;
    }

    /**
     * Color resource ids from R.color, resolved through a Context or Resources to get the actual
     * color value.
     */
    public static final class Colors {
        public static int colorAbrino = R.color.colorAbrino;
        public static int text_hint = R.color.text_hint;
    }

    /**
     * Drawable resource ids from R.drawable.
     */
    public static final class Drawable {
        public static int ic_logo_abrino_flat = R.drawable.ic_logo_abrino_flat;
        public static int ic_visibility_black_18dp = R.drawable.ic_visibility_black_18dp;
        public static int ic_visibility_off_black_18dp = R.drawable.ic_visibility_off_black_18dp;
    }
}
