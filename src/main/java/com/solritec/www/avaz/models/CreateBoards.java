/*
 * Carries one board's data as eleven fields: ids, text, a live-user count, a location as two boxed
 * Doubles, the owner's user name and four boxed Long time values. Nothing here computes or checks
 * anything; values go in through the full constructor or the setters and come back out unchanged
 * through the getters. GetTheBoard holds the same eleven fields and adds date ordering, so both
 * types describe a board in the same shape.
 */
package com.solritec.www.avaz.models;

public class CreateBoards {
    private String BoardId;
    private int BoardLiveUser;
    private String BoardOwnerId;
    private String BoardText;
    private Long BoardDate;
    private Double BoardLatitude;
    private Double BoardLongitude;
    private Long BoardDateComparator;
    private Long CreatedDate;
    private Long FinishedDate;
    private String UserName;

    /**
     * With this constructor every field except BoardLiveUser starts null; BoardLiveUser starts at
     * 0.
     */
    public CreateBoards() {
    }

    /**
     * Assigns each argument to the field of the same name; boardDate, boardDateComparator,
     * createdDate and finishedDate are all Long and the two coordinates are both Double, so
     * arguments swapped among them compile without complaint.
     */
    public CreateBoards(String boardId, int boardLiveUser, String boardOwnerId, String boardText, Long boardDate, Double boardLatitude, Double boardLongitude, Long boardDateComparator, Long createdDate, Long finishedDate, String userName) {
        BoardId = boardId;
        BoardLiveUser = boardLiveUser;
        BoardOwnerId = boardOwnerId;
        BoardText = boardText;
        BoardDate = boardDate;
        BoardLatitude = boardLatitude;
        BoardLongitude = boardLongitude;
        BoardDateComparator = boardDateComparator;
        CreatedDate = createdDate;
        FinishedDate = finishedDate;
        UserName = userName;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public Long getFinishedDate() {
        return FinishedDate;
    }

    public void setFinishedDate(Long finishedDate) {
        FinishedDate = finishedDate;
    }

    public Long getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Long createdDate) {
        CreatedDate = createdDate;
    }

    public String getBoardId() {
        return BoardId;
    }

    public void setBoardId(String boardId) {
        BoardId = boardId;
    }

    public int getBoardLiveUser() {
        return BoardLiveUser;
    }

    public void setBoardLiveUser(int boardLiveUser) {
        BoardLiveUser = boardLiveUser;
    }

    public String getBoardOwnerId() {
        return BoardOwnerId;
    }

    public void setBoardOwnerId(String boardOwnerId) {
        BoardOwnerId = boardOwnerId;
    }

    public String getBoardText() {
        return BoardText;
    }

    public void setBoardText(String boardText) {
        BoardText = boardText;
    }

    /**
     * Returns the boxed Long as stored, which may be null; unboxing it to long in the caller then
     * throws NullPointerException.
     */
    public Long getBoardDate() {
        return BoardDate;
    }

    public void setBoardDate(Long boardDate) {
        BoardDate = boardDate;
    }

    public Double getBoardLatitude() {
        return BoardLatitude;
    }

    public void setBoardLatitude(Double boardLatitude) {
        BoardLatitude = boardLatitude;
    }

    public Double getBoardLongitude() {
        return BoardLongitude;
    }

    public void setBoardLongitude(Double boardLongitude) {
        BoardLongitude = boardLongitude;
    }

    public Long getBoardDateComparator() {
        return BoardDateComparator;
    }

    public void setBoardDateComparator(Long boardDateComparator) {
        BoardDateComparator = boardDateComparator;
    }
}
