package com.valrevio.book;

import com.valrevio.kdtk.ormlite.Book;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Books of the server (BookDTO) as the app's own book records (Book).
 */
public class BookUtils {

    private BookUtils() {
    }

    /**
     * The books in the same order, each with its id and name. A book without resources of its own
     * (BookDTO.isResource() false) is one the user has for its click-read package, so it is marked
     * as a click-read book. Null entries are left out.
     */
    public static List<Book> makeBooksFromBookDtos(List<BookDTO> bookDtos) {
        List<Book> books = new ArrayList<Book>();
        if (bookDtos == null) {
            return books;
        }
        for (BookDTO dto : bookDtos) {
            Book book = Book.fromBookDto(dto);
            if (book != null) {
                book.setClickRead(!dto.isResource());
                books.add(book);
            }
        }
        return books;
    }
}
