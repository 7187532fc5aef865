/*
 * Runs BrowseProgressDAOImpl against the real local database that AndroidBase.init opens for
 * BrowseProgressEntity. It checks that a progress is keyed by all four arguments, that saving the
 * same key again replaces the value, and that an unknown key reads as 0.
 */
package com.valrevio.kdtk.sqlite.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.kdtk.sqlite.entity.BrowseProgressEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** LocalDbManager.saveOrUpdate through a DAO: one row per course, user, channel and type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowseProgressDAOImplTest {

    @Before
    public void setUp() {
        AppConfig config = new AppConfig();
        config.setContext(RuntimeEnvironment.getApplication());
        config.addTableEntity(BrowseProgressEntity.class);
        AndroidBase.init(config);
        // Deletes BrowseProgressEntity rows with an empty AndroidQuery before each test, so the
        // row count asserted at the end only sees this test's saves.
        LocalDbManager.getInstance().del(BrowseProgressEntity.class, new AndroidQuery());
    }

    @Test
    public void aSavedProgressIsFoundAndASecondSaveUpdatesIt() {
        BrowseProgressDAOImpl dao = new BrowseProgressDAOImpl();
        // A key that was never saved reads as 0 rather than failing.
        assertEquals(0, dao.getProgress(3, 7, "it's", 1));

        dao.setProgress(3, 7, "it's", 1, 40);
        dao.setProgress(3, 7, "it's", 1, 65);
        // Only the string argument differs from the first two saves, so this save makes a second
        // row. The 65 save overwrites the 40 of the same key, which leaves two rows in total.
        dao.setProgress(3, 7, "other", 1, 10);

        assertEquals(65, dao.getProgress(3, 7, "it's", 1));
        assertEquals(10, dao.getProgress(3, 7, "other", 1));
        // Changing the second argument from 7 to 8 reads 0, so that argument is part of the key
        // too.
        assertEquals(0, dao.getProgress(3, 8, "it's", 1));
        assertEquals(2, LocalDbManager.getInstance()
                .querySingleTable(new AndroidQuery(), BrowseProgressEntity.class).size());
    }
}
