package com.valrevio.kdtk.ormlite;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.yt.ytdeep.client.dto.BookDTO;

/**
 * A book on the local shelf. HomeCard refers to it by id. The clickRead column was added in
 * database version 12 and marks a click-read book.
 */
@DatabaseTable(tableName = "Book")
public class Book {

    /**
     * The server's book id; it is not generated, so it must be set before the row is created.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private String name;

    @DatabaseField
    private Boolean clickRead;

    public Book() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An unset flag reads as false.
     */
    public boolean isClickRead() {
        return clickRead != null && clickRead;
    }

    public void setClickRead(Boolean clickRead) {
        this.clickRead = clickRead;
    }

    /**
     * Copies the id and name; a null DTO gives null. The click-read flag is not part of the DTO
     * and stays unset.
     */
    public static Book fromBookDto(BookDTO bookDto) {
        if (bookDto == null) {
            return null;
        }
        Book book = new Book();
        book.setId(bookDto.getId());
        book.setName(bookDto.getName());
        return book;
    }
}
