/*
 * Turns HomeCardDTO objects into HomeCard table rows tagged with a user id, and links each card to
 * a Book built by Book.fromBookDto. Equality and hashing use that book's id, so two cards for the
 * same book compare equal.
 */
package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.HomeCardDTO;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "HomeCard")
public class HomeCard {
    @DatabaseField(id = true)
    private Long cardId;
    @DatabaseField
    private Integer cardType;
    @DatabaseField
    private Long userId;
    /**
     * Foreign field: the card's row keeps only the Book's id. With ORMLite's default settings,
     * saving a card does not save the Book, and a loaded card's Book has only its id filled.
     */
    @DatabaseField(foreign = true)
    private Book book;
    public Long getCardId() {
        return cardId;
    }
    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }
    public Integer getCardType() {
        return cardType;
    }
    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public Book getBook() {
        return book;
    }
    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * The userId comes from the argument, not the DTO. A DTO without a book gives a card whose
     * book stays null, and such a card equals only itself.
     */
    public static HomeCard fromHomeCardDto(HomeCardDTO homeCardDto, long userId) {
        if (homeCardDto == null) {
            return null;
        } else {
            HomeCard homeCard = new HomeCard();
            homeCard.setCardId(homeCardDto.getCardId());
            homeCard.setCardType(homeCardDto.getCardType());
            homeCard.setUserId(userId);
            BookDTO book = homeCardDto.getBook();
            if (book != null) {
                homeCard.setBook(Book.fromBookDto(book));
            }
            return homeCard;
        }
    }

    /**
     * Keeps size and order; a null element maps to a null entry, so [dto, null] becomes [card,
     * null].
     */
    public static List<HomeCard> fromHomeCardDtos(List<HomeCardDTO> homeCardDtos, long userId) {
        if (homeCardDtos == null) {
            return null;
        } else {
            List<HomeCard> homeCards = new ArrayList<HomeCard>();
            for (HomeCardDTO homeCard : homeCardDtos) {
                homeCards.add(fromHomeCardDto(homeCard, userId));
            }
            return homeCards;
        }
    }

    /**
     * Gives false for null or for an object that is not a HomeCard. A card is always equal to
     * itself. Two different cards are equal only when both have a book and the book ids match.
     */
    @Override
    public boolean equals (Object obj){
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HomeCard)) {
            return false;
        }
        HomeCard homeCard = (HomeCard)obj;
        if (homeCard.getBook()!=null && book!=null && book.getId() != null && book.getId().equals(homeCard.getBook().getId())){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: cards with the same book id hash alike, and cards with no book or no
        // book id all hash to 0.
        return (book == null || book.getId() == null) ? 0 : book.getId().hashCode();
    }
}
