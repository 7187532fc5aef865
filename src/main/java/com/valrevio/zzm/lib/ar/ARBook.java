package com.valrevio.zzm.lib.ar;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.yt.ytdeep.client.dto.BookDTO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A book's AR content as kept on the device: where its four files come from (the recognition data
 * set's xml and dat, the map of pictures to resources, the resource package), which of them are in,
 * and the content's version. It is kept in a file beside them (ar/<book id>/ in the app's files).
 */
public class ARBook implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final String TAG = "ARBook";
    static final String RECORD = "book.ser";

    private Long id;
    private String name;
    private Long version;
    private String arXmlUrl;
    private String arDataUrl;
    private String arMapUrl;
    private String arResUrl;
    private boolean arXmlReady;
    private boolean arDataReady;
    private boolean arMapReady;
    private boolean arResReady;

    /**
     * Takes the book's AR content from the DTO; none of its files counts as in.
     */
    public static void initFromDTO(ARBook arBook, BookDTO book) {
        arBook.id = book.getId();
        arBook.name = book.getName();
        arBook.version = book.getArVersion();
        arBook.arXmlUrl = book.getArXmlUrl();
        arBook.arDataUrl = book.getArDataUrl();
        arBook.arMapUrl = book.getArMapUrl();
        arBook.arResUrl = book.getArResUrl();
        arBook.arXmlReady = false;
        arBook.arDataReady = false;
        arBook.arMapReady = false;
        arBook.arResReady = false;
    }

    /**
     * Whether the book's AR content changed since it was kept.
     */
    public static boolean needUpdate(ARBook arBook, BookDTO book) {
        Long kept = arBook.version;
        return kept == null ? book.getArVersion() != null : !kept.equals(book.getArVersion());
    }

    static File dirOf(Long bookId) {
        return new File(AndroidBase.getBaseContext().getFilesDir(), "ar/" + bookId);
    }

    /**
     * The kept record of the book, or null.
     */
    static ARBook readFromFile(Long bookId) {
        File file = new File(dirOf(bookId), RECORD);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream fileIn = null;
        ObjectInputStream in = null;
        try {
            fileIn = new FileInputStream(file);
            in = new ObjectInputStream(fileIn);
            return (ARBook) in.readObject();
        } catch (Exception e) {
            Logger.w(TAG, "unreadable " + file + ": " + e);
            return null;
        } finally {
            close(in);
            close(fileIn);
        }
    }

    /**
     * Keeps the record; by: the class that changed it, for the log.
     */
    public synchronized void saveToFile(Class<?> by) {
        File dir = dirOf(id);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.w(TAG, "cannot make " + dir);
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(new File(dir, RECORD)));
            out.writeObject(this);
            Logger.d(TAG, "AR book " + id + " kept by " + by.getSimpleName());
        } catch (IOException e) {
            Logger.w(TAG, "cannot keep AR book " + id + ": " + e);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArXmlPath() {
        return new File(dirOf(id), "dataset.xml").getPath();
    }

    String getArDataPath() {
        return new File(dirOf(id), "dataset.dat").getPath();
    }

    String getArMapPath() {
        return new File(dirOf(id), "map.json").getPath();
    }

    String getArResPath() {
        return new File(dirOf(id), "res.zip").getPath();
    }

    String getArXmlUrl() {
        return arXmlUrl;
    }

    String getArDataUrl() {
        return arDataUrl;
    }

    String getArMapUrl() {
        return arMapUrl;
    }

    String getArResUrl() {
        return arResUrl;
    }

    public boolean isArXmlReady() {
        return arXmlReady;
    }

    public void setArXmlReady(boolean arXmlReady) {
        this.arXmlReady = arXmlReady;
    }

    public boolean isArDataReady() {
        return arDataReady;
    }

    public void setArDataReady(boolean arDataReady) {
        this.arDataReady = arDataReady;
    }

    public boolean isArMapReady() {
        return arMapReady;
    }

    public void setArMapReady(boolean arMapReady) {
        this.arMapReady = arMapReady;
    }

    public boolean isArResReady() {
        return arResReady;
    }

    public void setArResReady(boolean arResReady) {
        this.arResReady = arResReady;
    }
}
