package app.model;

import app.room.Comment;

/**
 * A room comment as a chat row: title, text and the author's picture.
 */
public class ChatMessage extends Comment {

    public String getTitle() {
        return getDisplayName();
    }

    public String getContent() {
        return getText();
    }

    public String getUserImageUrl() {
        return getAuthorPic();
    }
}
