package ir.torravel.prestashop.CoreClasses;

/**
 * Update notice sent in the shop info when a newer app version exists.
 */
public class VersionInfoCore {
    /**
     * url is where the new version is downloaded. force 1 means the app may not be used until it
     * is updated.
     */
    public class VersionInfo {
        public String title, text, button, url;
        /**
         * Any value other than 1 leaves the update optional.
         */
        public byte force = 0;
    }
}
