/* Stand-in: the second, repackaged Glide (Glide 4 call form: c_2.b = with, f = asBitmap, a = load, a = into) under the obfuscated name the app's code uses; hands on to com.bumptech.glide 3.7.0. */
package com.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;

public final class c_2 {

    private c_2() {
    }

    public static Manager b(Context context) {
        return new Manager(Glide.with(context));
    }

    /** The request manager, as the chain uses it. */
    public static final class Manager {
        private final RequestManager requests;

        Manager(RequestManager requests) {
            this.requests = requests;
        }

        /** asBitmap: Glide 3 takes it after load, so the model comes next. */
        public BitmapRequest f() {
            return new BitmapRequest(requests);
        }
    }

    /** A bitmap request, as the chain uses it. */
    public static final class BitmapRequest {
        private final RequestManager requests;
        private String model;

        BitmapRequest(RequestManager requests) {
            this.requests = requests;
        }

        public BitmapRequest a(String model) {
            this.model = model;
            return this;
        }

        public <Y extends Target<Bitmap>> Y a(Y target) {
            return requests.load(model).asBitmap().into(target);
        }
    }
}
