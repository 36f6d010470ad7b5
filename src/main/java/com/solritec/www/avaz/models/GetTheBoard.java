/*
 * Models a board with the same eleven fields as CreateBoards and makes boards sortable. Its
 * compareTo ranks two boards by BoardDate alone, while CreatedDate, FinishedDate and
 * BoardDateComparator are only stored and returned. Fields are set either all at once through the
 * constructor or one by one through the setters, and nothing ties one field to another.
 */
package com.solritec.www.avaz.models;

/**
 * Two boards with the same BoardDate compare as 0, so a TreeSet or TreeMap keyed on boards keeps
 * only the first of them, while Collections.sort on a list keeps both in their prior relative
 * order.
 */
public class GetTheBoard implements Comparable<GetTheBoard>{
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
     * Leaves every field null except BoardLiveUser at 0, so setBoardDate must run before a board
     * made this way is sorted.
     */
    public GetTheBoard() {
    }

    public GetTheBoard(String boardId, int boardLiveUser, String boardOwnerId, String boardText, Long boardDate, Double boardLatitude, Double boardLongitude, Long boardDateComparator, Long createdDate, Long finishedDate, String userName) {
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

    public Long getBoardDate() {
        return BoardDate;
    }

    /**
     * Changing BoardDate on a board already inside a sorted collection does not reorder it; remove
     * the board, set the date, and add it back.
     */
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

    @Override
    public int compareTo(GetTheBoard getTheBoard) {
        // Orders boards by BoardDate, oldest first when sorted ascending. BoardDateComparator
        // plays no part here. A null BoardDate on this board throws NullPointerException, and a
        // null on the other board throws from Long.compareTo.
        return BoardDate.compareTo(getTheBoard.getBoardDate());
    }
}
