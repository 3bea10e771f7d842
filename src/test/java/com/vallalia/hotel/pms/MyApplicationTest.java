/*
 * Checks what app start leaves behind. The parsed config has native start mode, the phone device,
 * fourteen plugins with backbutton mapped to BackPressed, and an enabled title bar. The network
 * addresses point at the test server, one activation row is recorded and the upload service has
 * been started.
 */
package com.vallalia.hotel.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.vallalia.wagon.wagoncore.config.ParseConfig;
import com.vallalia.wagon.wagoncore.config.StartModeEnum;
import com.vallalia.wagon.wagoncore.config.TitleInfoBean;
import com.vallalia.wagon.wagoncore.database.ActivationDBManager;
import com.vallalia.wagon.wagoncore.service.UpLoadLogService;
import com.vallalia.wagon.wagoncore.tool.NetTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyApplicationTest {

    @Test
    public void startReadsConfigAndServerSetting() {
        Application app = RuntimeEnvironment.getApplication();
        ParseConfig config = ParseConfig.getInstance();
        assertEquals(StartModeEnum.NATIVE, config.getStartMode());
        assertEquals("phone", config.getDevice());
        assertEquals(14, config.getPlugins().size());
        assertEquals("com.vallalia.wagon.wagoncore.plugin.event.BackPressed",
                config.getPlugins().get("backbutton").getClassName());
        TitleInfoBean bar = config.getTitleInfoBean();
        assertTrue(bar.enable && bar.backButtonVisible);
        assertEquals("PMS", bar.title);
        assertEquals("#1e88e5", bar.backgroundColor);

        // NetTool keeps these as static fields; CheckUrl is the domain plus /update.ver.
        assertEquals(TestApp.server.url(), NetTool.Domain);
        assertEquals(TestApp.server.url() + "/update.ver", NetTool.CheckUrl);

        // Opened and closed around the query; exactly one activation row is recorded by the start.
        ActivationDBManager activations = ActivationDBManager.getInstance();
        activations.initDBManager(app);
        assertEquals(1, activations.query().size());
        activations.close();
        // The application starts the service itself, so it is the next started service on the
        // application's shadow.
        assertEquals(UpLoadLogService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
