/*
 * Stand-in for the IM SDK's entry class, which no registry serves. The plug-in only asks it for
 * its version; the IM SDK's native library, which the real class loads, is not here.
 */
package im.zego.zim;

public class ZIM {
    /**
     * Fixed string, whereas ZIM's getVersion reports the installed SDK.
     */
    private static final String VERSION = "2.0.0";

    public static String getVersion() {
        return VERSION;
    }
}
