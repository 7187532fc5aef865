package com.valrevio.book.myshelf;

import android.os.Bundle;

import com.valrevio.zzm.fragment.BookShelfFragment;
import com.valrevio.zzm.navigation.BookNavigator;
import com.yt.ytdeep.client.dto.BookDTO;

/**
 * The user's shelf in BookContainerActivity: the home screen's shelf on a page of its own. A book
 * opens its detail page; "look around" goes back to the home screen, whose recommendations it
 * means.
 */
public class MyShelfFragment extends BookShelfFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDelegate(new BookShelfDelegate() {
            @Override
            public void onItemClick(BookDTO bookDTO) {
                if (getActivity() != null) {
                    BookNavigator.toBookDetailActivity(getActivity(), bookDTO);
                }
            }

            @Override
            public void onLookAroundClick() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }
}
