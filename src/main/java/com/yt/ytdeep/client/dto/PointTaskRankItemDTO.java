/*
 * One row of a points ranking: user id, nick, photo, points amount, rank text and position.
 */
package com.yt.ytdeep.client.dto;

public class PointTaskRankItemDTO {

    private Long userId;

    private String nick;

    private String photo;

    private Long amount;

    private String rankText;

    private Long index;

    public PointTaskRankItemDTO() {
    }

    /**
     * Sets id, amount and position only; nick, photo and rankText stay null until a setter fills
     * them.
     */
    public PointTaskRankItemDTO(Long userId, Long amount, Long index) {
        this.userId = userId;
        this.amount = amount;
        this.index = index;
    }

    /**
     * Takes nick and photo between userId and amount; rankText is still left null.
     */
    public PointTaskRankItemDTO(Long userId, String nick, String photo, Long amount, Long index) {
        this.userId = userId;
        this.amount = amount;
        this.index = index;
        this.nick = nick;
        this.photo = photo;
    }

    public String getRankText() {
        return rankText;
    }

    public void setRankText(String rankText) {
        this.rankText = rankText;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }
}
