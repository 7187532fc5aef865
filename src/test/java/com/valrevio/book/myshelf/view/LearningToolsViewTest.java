/*
 * Builds a LearningToolsView inside a bare Activity and gives it one tool. It checks that the
 * fixed study entry is listed directly before that tool. It also checks that clicking the tool
 * starts the QR result screen, carrying the tool's action content.
 */
package com.valrevio.book.myshelf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valrevio.book.R;
import com.valrevio.view.NoScrollGridView;
import com.valrevio.TestApp;
import com.yt.ytdeep.client.dto.BannerDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The study page's tools: word study first, then the tools given, each opening its target. */
@RunWith(RobolectricTestRunner.class)
public class LearningToolsViewTest {

    @Test
    public void showsWordStudyFirstAndOpensAToolsTarget() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LearningToolsView view = new LearningToolsView(activity);
        activity.setContentView(view);
        BannerDTO tool = new BannerDTO();
        tool.setName("扫一扫资源");
        tool.setActionContent("LH1521");
        List<BannerDTO> tools = new ArrayList<BannerDTO>();
        tools.add(tool);
        view.setTools(tools);
        List<String> texts = TestApp.shown(activity);
        // indexOf returns -1 when a text is absent, so this equality alone would pass with the
        // tool at index 0 and the fixed entry missing. The contains check below rules that case
        // out.
        assertEquals(texts.toString(), texts.indexOf("背单词") + 1, texts.indexOf("扫一扫资源"));
        assertTrue(texts.toString(), texts.contains("背单词"));

        NoScrollGridView grid = (NoScrollGridView) view.findViewById(R.id.gv_tools);
        // Position 1 is the supplied tool, because position 0 holds the fixed entry.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valrevio.qr.QRResultActivity", opened.getComponent().getClassName());
        // The tool's action content is handed on as the qrcode extra.
        assertEquals("LH1521", opened.getStringExtra("qrcode"));
    }
}
