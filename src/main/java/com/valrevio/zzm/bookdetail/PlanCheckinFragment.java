package com.valrevio.zzm.bookdetail;

/**
 * The book detail page as BookDetailContainerActivity hosts it (container type
 * TYPE_BOOK_DETAIL): BookDetailFragment whose cover colour goes to a SwatchHelper.TintListener,
 * which tints the host's bars.
 */
public class PlanCheckinFragment extends BookDetailFragment {

    public void setTintListener(final SwatchHelper.TintListener tintListener) {
        if (tintListener == null) {
            setDelegate(null);
            return;
        }
        setDelegate(new PaletteListener() {
            @Override
            public void onPaletteSwatchColorLoaded(int darkMutedSwathColor) {
                tintListener.onTintChanged(darkMutedSwathColor);
            }
        });
    }
}
