package alvevan.smscodereader;

/**
 * This file contains the static resource identifiers for the application.
 */
public final class R {

    public static final class string {
        /**
         * The application name.
         */
        public static final int app_name = 0x7f070065;
    }
}
