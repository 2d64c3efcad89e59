/*
 * Holds one push message's vendor, text, extras JSON string and type. It is built through the
 * nested Builder and read through getters, and there are no setters. It rides in intents under the
 * zego_push_message key, and any copy made by Java serialization reads back with getPushMessage
 * returning null.
 */
package im.zego.zpns.entity;

import im.zego.zpns.enums.ZPNsConstants;

import java.io.Serializable;

import push.enums.ZPNsType;

/**
 * A push message. It travels in intents, so the vendor's own message object, which may not be
 * Serializable (FCM's RemoteMessage), is not serialized with it.
 */
public class ZPNsMessage implements Serializable {
    private ZPNsConstants.PushSource pushSource;
    /**
     * Java serialization skips transient fields, so this value exists only on the object that was
     * built, never on a deserialized one.
     */
    private transient Object pushMessage;
    private String title;
    private String content;
    private String extras;
    private ZPNsType pushType;

    public static Builder builder() {
        return new Builder();
    }

    public ZPNsConstants.PushSource getPushSource() {
        return pushSource;
    }

    public Object getPushMessage() {
        return pushMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "ZPNsMessage{pushSource=" + pushSource + ", title=" + title + ", content=" + content
                + ", extras=" + extras + ", pushType=" + pushType + "}";
    }

    public static class Builder {
        /**
         * build hands out this one instance every time. Setter calls made after build still change
         * the message already returned, and two builds give the same object.
         */
        private final ZPNsMessage message = new ZPNsMessage();

        public Builder pushSource(ZPNsConstants.PushSource pushSource) {
            message.pushSource = pushSource;
            return this;
        }

        public Builder pushMessage(Object pushMessage) {
            message.pushMessage = pushMessage;
            return this;
        }

        public Builder title(String title) {
            message.title = title;
            return this;
        }

        public Builder content(String content) {
            message.content = content;
            return this;
        }

        public Builder extras(String extras) {
            message.extras = extras;
            return this;
        }

        public Builder pushType(ZPNsType pushType) {
            message.pushType = pushType;
            return this;
        }

        public ZPNsMessage build() {
            return message;
        }
    }
}
