/*
 * Calls BKLFileHelper's callbacks and log writer directly, and checks their answers and the files
 * they leave in the app's folder under AppEnv's root storage path.
 */
package cn.valnevel.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.valnevel.saas.MainApplication;
import cn.valnevel.saas.SaasReactPackage;
import cn.valnevel.saas.ShellPackages;
import cn.valnevel.saas.ShellTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** BKLFileHelper gives JS the app text and base information from the assets and keeps its log. */
@RunWith(ShellTestRunner.class)
@Config(application = MainApplication.class)
public class BKLFileHelperTest {

    @Test
    public void readsAppTextAndConfigAndAppendsLog() throws Exception {
        BKLFileHelper helper = new ShellPackages().module(SaasReactPackage.class, "BKLFileHelper");
        // The folder the helper writes appext.json and log.txt into: the root storage path plus
        // the package name.
        String packageDir = AppEnv.getRootStoragePath() + "/" + MainApplication.getInstance().getPackageName();

        ShellPackages.Answer appText = new ShellPackages.Answer();
        helper.readApptextJsonWithCallback(appText);
        // These callbacks carry an error in the first slot and the text in the second; the app
        // text here is "{}".
        assertNull(appText.args[0]);
        assertEquals("{}", appText.args[1].toString().trim());
        // The first launch of this version copies the shipped app text where JS updates it.
        assertTrue(new File(packageDir, "appext.json").exists());

        ShellPackages.Answer config = new ShellPackages.Answer();
        helper.readBaseInfoJsonWithCallback(config);
        assertEquals("{\"commitHash\": \"local\"}", config.args[1].toString().trim());
        ShellPackages.Answer hash = new ShellPackages.Answer();
        helper.getSourceCodeHash(hash);
        // Unlike the two reads above, the hash arrives in the first slot, matching the base info's
        // commitHash of "local".
        assertEquals("local", hash.args[0]);

        // nanoTime makes the line unique, so text already in the log cannot satisfy the check.
        String line = "log line " + System.nanoTime();
        helper.writeLog(line);
        helper.writeLog(line + " again");
        String log = new String(Files.readAllBytes(new File(packageDir, "log.txt").toPath()), StandardCharsets.UTF_8);
        // Each write ends with a newline, and the second line must come after the first, so writes
        // append in call order.
        assertTrue(log, log.contains(line + "\n") && log.indexOf(line + " again\n") > log.indexOf(line + "\n"));
    }

    @Test
    public void aMissingAssetIsAnsweredWithNothing() throws Exception {
        BKLFileHelper helper = new ShellPackages().module(SaasReactPackage.class, "BKLFileHelper");
        ShellPackages.Answer answer = new ShellPackages.Answer();
        helper.getDataFromAssets("missing.json", answer);
        // The message shows what came back if the check fails; a missing asset still invokes the
        // callback, with a null first argument.
        assertTrue(answer.toString(), answer.args != null && answer.args[0] == null);
    }
}
