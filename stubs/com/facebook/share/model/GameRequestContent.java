// Stand-in for the Facebook SDK's GameRequestContent: what a game request dialog carries.
package com.facebook.share.model;

/**
 * Holds only message, title, data and one recipient string; the SDK's class has further fields,
 * such as action type and suggestions.
 */
public class GameRequestContent {
    private final String message;
    private final String title;
    private final String data;
    private final String to;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        title = builder.title;
        data = builder.data;
        to = builder.to;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {
        private String message;
        private String title;
        private String data;
        private String to;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
