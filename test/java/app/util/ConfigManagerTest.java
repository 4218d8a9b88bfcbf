/*
 * Tests the ConfigManager singleton against Robolectric storage. A saved domain and a saved config
 * JSON are copied by init into the static ServerUrls fields. The TASK block of the system config
 * decides whether tasks are on and which reward bits are set. Both tests share the singleton and
 * its storage, so each saves the config it relies on before asserting.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.StorageConfig;
import app.net.ServerUrls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfigManagerTest {

    @Before
    public void setUp() {
        // The storage needs the application Context before the singleton saves or reads anything.
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initPutsTheStoredDomainAndShareUrlsBack() {
        ConfigManager config = ConfigManager.getInstance();
        config.saveDomain("http://127.0.0.1:8123", "");
        config.saveConfig("{\"system_config\":{\"SHARE_URL\":\"http://127.0.0.1:8123/share/video\","
                + "\"SHARE_USER_PAGE\":\"http://127.0.0.1:8123/share/user\"}}");
        // Other URLs are set here so that the assertions below pass only if init restores the
        // stored ones.
        ServerUrls.setApiUrl("http://elsewhere.example");
        ServerUrls.setShareVideoUrl("http://elsewhere.example/v");

        config.init();

        assertEquals("http://127.0.0.1:8123", ServerUrls.apiBaseUrl);
        assertEquals("http://127.0.0.1:8123/share/video", ServerUrls.shareVideoUrl);
        assertEquals("http://127.0.0.1:8123/share/user", ServerUrls.shareUserUrl);
    }

    @Test
    public void rewardBitsFollowTheTaskFlags() {
        ConfigManager config = ConfigManager.getInstance();
        // REWARD_FLAG 10 = 8 | 2
        config.saveConfig("{\"system_config\":{\"TASK\":{\"ENABLED\":true,\"REWARD_FLAG\":10,"
                + "\"TASK_MIN_VERSION\":{\"ANDROID\":\"1.0.0\"}}}}");
        // Tasks count as enabled while ENABLED is true and the version check passes; here the
        // minimum is 1.0.0.
        assertTrue(config.isTaskEnabled());
        assertTrue(config.isRewardBit2Enabled());
        assertTrue(config.isRewardBit8Enabled());
        // Bits 1 and 16 are clear in 10 (binary 1010), so those rewards stay off.
        assertFalse(config.isRewardBit1Enabled());
        assertFalse(config.isRewardBit16Enabled());

        // A minimum version above this one turns tasks off.
        config.saveConfig("{\"system_config\":{\"TASK\":{\"ENABLED\":true,\"REWARD_FLAG\":10,"
                + "\"TASK_MIN_VERSION\":{\"ANDROID\":\"9.0.0\"}}}}");
        assertFalse(config.isTaskEnabled());
        // The reward bits follow the task switch: with tasks off, bit 2 reads false even though
        // REWARD_FLAG still has it set.
        assertFalse(config.isRewardBit2Enabled());
    }
}
