/* Stand-in: material-dialogs' MaterialDialog (not on the class path) under the obfuscated name the app's code uses: Builder a_2 (a(title), a(items), a(e) = itemsCallback, c() = show) and ListCallback e, on the platform AlertDialog. */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import java.util.List;

public class f {

    private final AlertDialog dialog;

    f(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** ListCallback: an item was picked. */
    public interface e {
        void a(f dialog, View itemView, int position, CharSequence text);
    }

    /** Builder. */
    public static class a_2 {
        private final Context context;
        private CharSequence title;
        private CharSequence[] items;
        private e callback;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a_2 a(List<? extends CharSequence> items) {
            this.items = items.toArray(new CharSequence[0]);
            return this;
        }

        public a_2 a(e callback) {
            this.callback = callback;
            return this;
        }

        /** Builds and shows the dialog. */
        public f c() {
            final CharSequence[] shown = items == null ? new CharSequence[0] : items;
            final f[] holder = new f[1];
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
            builder.setItems(shown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callback == null) {
                        return;
                    }
                    // itemView stays null when the list or the clicked row's child view is not
                    // found; material-dialogs passes the row's own view.
                    View itemView = null;
                    ListView list = holder[0].dialog.getListView();
                    if (list != null) {
                        itemView = list.getChildAt(which - list.getFirstVisiblePosition());
                    }
                    callback.a(holder[0], itemView, which, shown[which]);
                }
            });
            holder[0] = new f(builder.create());
            holder[0].dialog.show();
            return holder[0];
        }
    }
}
