/* Stand-in: Glide 3's Glide under the obfuscated name the app's code uses (c = with, then a = load, a = into / downloadOnly); hands on to com.bumptech.glide 3.7.0. */
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

import java.io.File;

public final class l {

    private l() {
    }

    public static Manager c(Context context) {
        return new Manager(Glide.with(context));
    }

    /** Glide 3's RequestManager, as the chain uses it. */
    public static final class Manager {
        private final RequestManager requests;

        Manager(RequestManager requests) {
            this.requests = requests;
        }

        public Request a(String model) {
            return new Request(requests.load(model));
        }

        public Request a(Integer resourceId) {
            return new Request(requests.load(resourceId));
        }
    }

    /** Glide 3's DrawableTypeRequest, as the chain uses it. */
    public static final class Request {
        private final DrawableTypeRequest<?> request;

        Request(DrawableTypeRequest<?> request) {
            this.request = request;
        }

        public Target<?> a(ImageView view) {
            return request.into(view);
        }

        public <Y extends Target<File>> Y a(Y target) {
            return request.downloadOnly(target);
        }
    }
}
