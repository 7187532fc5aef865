/* Stand-in: the support library's Palette under the obfuscated name the app's code uses (a_2 = Builder with a = generate(listener), c_2 = PaletteAsyncListener, d = Swatch with a = getRgb, a() = getLightVibrantSwatch); wraps android.support.v7.graphics.Palette (a final class). */
package android.support.v7.c;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;

public final class b_2 {

    private final Palette palette;

    b_2(Palette palette) {
        this.palette = palette;
    }

    /** The light vibrant swatch, or null. */
    public d a() {
        Palette.Swatch swatch = palette.getLightVibrantSwatch();
        return swatch == null ? null : new d(swatch);
    }

    /** Palette.Builder. */
    public static final class a_2 {
        private final Palette.Builder builder;

        public a_2(Bitmap bitmap) {
            builder = Palette.from(bitmap);
        }

        public AsyncTask<Bitmap, Void, Palette> a(final c_2 listener) {
            return builder.generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    listener.a(palette == null ? null : new b_2(palette));
                }
            });
        }
    }

    /** Palette.PaletteAsyncListener. */
    public interface c_2 {
        void a(b_2 palette);
    }

    /** Palette.Swatch. */
    public static final class d {
        private final Palette.Swatch swatch;

        d(Palette.Swatch swatch) {
            this.swatch = swatch;
        }

        public int a() {
            return swatch.getRgb();
        }
    }
}
