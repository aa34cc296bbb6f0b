package app.model;

import app.room.Comment;

/**
 * Same as a room comment.
 */
public class CommentItem extends Comment {}
