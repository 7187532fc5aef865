/*
 * Lists each storage volume as a tappable row, with its free space, and stores the tapped one's
 * root path in shared preferences. Roots come from the primary external storage plus the volume
 * roots cut out of the app's per-volume files directories. A choice is saved only after the app's
 * package directory under that root exists or can be made, and is writable. The rows are built
 * once, in the constructor.
 */
package com.valrevio.kdtk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.activity.setting.SettingActivity;
import com.valrevio.kdtk.util.AudioPathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Where downloads and cached files go: the device's own storage or an SD card, each with its free
 * space; the one in use is marked. A choice is stored as the storage root AudioPathUtil reads
 * (key "storageDir"); files already kept stay where they are. The settings screen's storage row
 * shows the new choice.
 */
public class StorageDialog extends Dialog {

    /** The key AudioPathUtil reads the chosen storage root under. */
    static final String KEY_STORAGE_DIR = "storageDir";

    /**
     * The vertical container of the title row and one row per root; fill clears and refills it.
     */
    private final LinearLayout list;

    public StorageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // Full width, with the height taken from the rows.
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Anchors the window to the bottom edge and stretches it to the screen's width.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        // fill runs only here, so the free space and the check mark reflect the moment of
        // construction.
        fill();
    }

    /**
     * The storage roots: the device's own first, then each SD card.
     */
    static List<String> storageRoots(Context context) {
        List<String> roots = new ArrayList<String>();
        // The primary volume always comes first, so fill names index 0 as the device's own
        // storage.
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Returns one directory per mounted volume; an entry may be null when its volume is
        // unavailable, and such entries are skipped.
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int cut = path.indexOf("/Android/data/");
                // Strips the app-specific tail; for example, /storage/XXXX/Android/data/pkg/files
                // gives /storage/XXXX. A path without that segment is kept whole.
                String root = cut > 0 ? path.substring(0, cut) : path;
                // The primary volume's files directory usually yields the same root as the first
                // entry, and string equality keeps it listed once.
                if (!roots.contains(root)) {
                    roots.add(root);
                }
            }
        }
        return roots;
    }

    private void fill() {
        Context context = getContext();
        list.removeAllViews();
        TextView title = row("存储位置", 0xff999999);
        list.addView(title);
        // Marks a row only when its root equals the stored path exactly as a string.
        String current = AudioPathUtil.getCurrentStoragePath();
        List<String> roots = storageRoots(context);
        for (int i = 0; i < roots.size(); i++) {
            final String root = roots.get(i);
            String name = i == 0 ? "手机存储" : "SD卡";
            // Label is the name, the free space in brackets, and a check mark for the root in use.
            String label = name + "（可用 " + freeSpace(root) + "）" + (root.equals(current) ? " ✓" : "");
            TextView row = row(label, 0xff333333);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(root);
                }
            });
            list.addView(row);
        }
    }

    private TextView row(String text, int color) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(color);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return row;
    }

    private void choose(String root) {
        // The app writes under <root>/Android/data/<package> (AudioPathUtil), not the root itself.
        File dir = new File(root, "Android/data/" + getContext().getPackageName());
        // The directory must already exist or be created, and then be writable; otherwise a toast
        // shows and the dialog stays open.
        if (!(dir.isDirectory() || dir.mkdirs()) || !dir.canWrite()) {
            CustomToast.showToast("该存储不可写");
            return;
        }
        // Stores the root itself, not the package directory checked above.
        new SharedPreferenceUtil(getContext()).putSharedPreferences(KEY_STORAGE_DIR, root);
        // The storage row is refreshed only when the list's context is the settings screen itself.
        if (list.getContext() instanceof SettingActivity) {
            ((SettingActivity) list.getContext()).refreshStorageDirView();
        }
        // Reached only after a successful save.
        dismiss();
    }

    /**
     * Reports GB with one decimal at 1 GiB or more, otherwise MB; for example, 1610612736 bytes
     * gives "1.5GB" and 524288000 gives "500.0MB". StatFs rejects a path it cannot stat with
     * IllegalArgumentException, shown as "0MB".
     */
    static String freeSpace(String path) {
        try {
            StatFs stat = new StatFs(path);
            long bytes = stat.getAvailableBytes();
            if (bytes >= 1024L * 1024 * 1024) {
                return String.format(Locale.CHINA, "%.1fGB", bytes / (1024f * 1024 * 1024));
            }
            return String.format(Locale.CHINA, "%.1fMB", bytes / (1024f * 1024));
        } catch (IllegalArgumentException e) {
            return "0MB";
        }
    }
}
