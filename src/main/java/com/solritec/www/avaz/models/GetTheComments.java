/*
 * Models one comment on a board: ids for the commenting user, the owner, the board and the comment
 * itself, plus message text, the commenter's name and image string, and two boxed Long dates. It
 * implements Comparable so a list of comments can be sorted by CommentDate, while
 * CommentDateComparator is only stored and returned. Every field is set through the nine-argument
 * constructor or its own setter.
 */
package com.solritec.www.avaz.models;

public class GetTheComments implements Comparable<GetTheComments>{
    private String CommentUserId;
    private String UserOwnerId;
    private String BoardId;
    private String CommentUserMessage;
    private String CommentUserName;
    private String CommentUserImage;
    private Long CommentDate;
    private Long CommentDateComparator;
    private String CommentId;

    /**
     * All nine fields start null with this constructor, so setCommentDate must run before comments
     * made this way are sorted.
     */
    public GetTheComments() {
    }

    /**
     * The arguments are seven Strings and two Longs, with six Strings in a row, so passing them
     * out of order compiles silently; the order is commentUserId, userOwnerId, boardId, message,
     * name, image, the two dates, and commentId last.
     */
    public GetTheComments(String commentUserId, String userOwnerId, String boardId, String commentUserMessage, String commentUserName, String commentUserImage, Long commentDate, Long commentDateComparator, String commentId) {
        CommentUserId = commentUserId;
        UserOwnerId = userOwnerId;
        BoardId = boardId;
        CommentUserMessage = commentUserMessage;
        CommentUserName = commentUserName;
        CommentUserImage = commentUserImage;
        CommentDate = commentDate;
        CommentDateComparator = commentDateComparator;
        CommentId = commentId;
    }

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    public String getCommentUserId() {
        return CommentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        CommentUserId = commentUserId;
    }

    public String getUserOwnerId() {
        return UserOwnerId;
    }

    public void setUserOwnerId(String userOwnerId) {
        UserOwnerId = userOwnerId;
    }

    public String getBoardId() {
        return BoardId;
    }

    public void setBoardId(String boardId) {
        BoardId = boardId;
    }

    public String getCommentUserMessage() {
        return CommentUserMessage;
    }

    public void setCommentUserMessage(String commentUserMessage) {
        CommentUserMessage = commentUserMessage;
    }

    public String getCommentUserName() {
        return CommentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        CommentUserName = commentUserName;
    }

    public String getCommentUserImage() {
        return CommentUserImage;
    }

    public void setCommentUserImage(String commentUserImage) {
        CommentUserImage = commentUserImage;
    }

    public Long getCommentDate() {
        return CommentDate;
    }

    /**
     * Comments with equal CommentDate compare as 0, and a stable list sort keeps their earlier
     * relative order.
     */
    public void setCommentDate(Long commentDate) {
        CommentDate = commentDate;
    }

    public Long getCommentDateComparator() {
        return CommentDateComparator;
    }

    public void setCommentDateComparator(Long commentDateComparator) {
        CommentDateComparator = commentDateComparator;
    }

    @Override
    public int compareTo(GetTheComments getTheComments) {
        // Orders comments by CommentDate, ascending, and ignores CommentDateComparator. A null
        // CommentDate on this comment throws NullPointerException, and a null on the other
        // comment throws from Long.compareTo.
        return CommentDate.compareTo(getTheComments.getCommentDate());
    }
}
