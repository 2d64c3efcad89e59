/*
 * Carries one registration outcome. ZPNsManagerInternal.sendRegisterResult fills the constructor
 * with token, vendor, error code and message and broadcasts it as on_registered. deviceToken and
 * pushID start null and change only through their setters.
 */
package im.zego.zpns.entity;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;

import java.io.Serializable;

/**
 * The result of a registration: the vendor's token as command result until ZPNsMessageReceiver
 * turns it into the push ID.
 */
public class ZPNsRegisterMessage implements Serializable {
    /**
     * Null when no vendor was enabled or the vendor failed, because sendRegisterResult passes no
     * token in those cases.
     */
    private String commandResult;
    private ZPNsConstants.PushSource pushSource;
    private ZPNsErrorCode errorCode;
    private String msg;
    private String deviceToken;
    private String pushID;

    public ZPNsRegisterMessage(String commandResult, ZPNsConstants.PushSource pushSource, ZPNsErrorCode errorCode, String msg) {
        this.commandResult = commandResult;
        this.pushSource = pushSource;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public String getCommandResult() {
        return commandResult;
    }

    /**
     * Replaces the vendor's token in place, so getCommandResult no longer returns it afterwards.
     */
    public void setCommandResult(String commandResult) {
        this.commandResult = commandResult;
    }

    public ZPNsConstants.PushSource getPushSource() {
        return pushSource;
    }

    public ZPNsErrorCode getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    @Override
    public String toString() {
        // commandResult is left out of this text.
        return "ZPNsRegisterMessage{pushSource=" + pushSource + ", errorCode=" + errorCode + ", msg=" + msg
                + ", deviceToken=" + deviceToken + ", pushID=" + pushID + "}";
    }
}
