/*
 * Lists registration outcomes with fixed numeric codes: 0 for success, 1 and 2 for the two
 * failures.
 */
package im.zego.zpns.enums;

public enum ZPNsErrorCode {
    SUCCESS(0),
    /**
     * No vendor in the push config is enabled for this device.
     */
    NO_PUSH_ENABLED(1),
    /**
     * The vendor could not give a token.
     */
    REGISTER_FAILED(2);

    private final int code;

    ZPNsErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
