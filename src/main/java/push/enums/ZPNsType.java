/*
 * Names the push type a ZPNsMessage can carry; there is one.
 */
package push.enums;

public enum ZPNsType {
    NOTIFICATION_THROUGH
}
