/* Stand-in for the book-grid library's adapter.BookAdapter (not served): the app uses it only as the type of the adapter it puts in a BookGridView. */
package adapter;

import android.widget.BaseAdapter;

public abstract class BookAdapter extends BaseAdapter {
}
