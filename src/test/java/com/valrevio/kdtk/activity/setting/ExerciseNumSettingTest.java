package com.valrevio.kdtk.activity.setting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.kdtk.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

/** The question count setting (reached by its intent) shows and stores the user's counts on the server. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseNumSettingTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Accounts.startServer();
        Accounts.signIn("13800000081", "reader81");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aCountChosenOnTheWheelIsStored() throws Exception {
        ExerciseNumSetting setting = Robolectric.buildActivity(ExerciseNumSetting.class,
                new Intent(RuntimeEnvironment.getApplication(), ExerciseNumSetting.class)).setup().get();
        // Counts are fetched asynchronously, so the screen is given time before its texts are
        // read.
        TestApp.settle(50);
        List<String> shown = TestApp.texts(setting.getWindow().getDecorView());
        // The count is the text that follows its label in tree order. If the label is missing,
        // indexOf gives -1 and the first text is compared instead, which fails with the shown
        // texts as the message.
        assertEquals(shown.toString(), "12道", shown.get(shown.indexOf("专项练习") + 1));

        TextView quick = (TextView) setting.findViewById(R.id.tv_num);
        quick.performClick();
        ((WheelView) setting.findViewById(R.id.wheel_view)).setCurrentItem(10);
        setting.findViewById(R.id.tv_sure).performClick();
        TestApp.settle(50);

        assertEquals("15道", quick.getText().toString());
        JSONObject query = new JSONObject();
        query.put("userId", 81);
        query.put("excerType", 5);
        // The stored record for user 81 and exercise type 5 now has itemNum 15.
        assertEquals(Integer.valueOf(15), server.find("userattrservice", query).get(0).getInteger("itemNum"));
    }
}
