/*
 * Read by ZPNsManagerInternal: the enable flags decide choosePushSource, and the string fields go
 * as given to each vendor's register and unregister calls.
 */
package im.zego.zpns.util;

/**
 * Push settings: which vendors are enabled and their app credentials.
 */
public class ZPNsConfig {
    public boolean enableHWPush;
    public boolean enableMiPush;
    public boolean enableOppoPush;
    public boolean enableVivoPush;
    public boolean enableFCMPush;
    public String miAppID;
    public String miAppKey;
    public String oppoAppID;
    public String oppoAppSecret;
    public String oppoAppKey;
    public String vivoAppID;
    public String vivoAppKey;
    public String hwAppID;

    /**
     * Defaults to 0, which ZPNsBridge.getPayloadSize turns into no payload.
     */
    private int appType;

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
