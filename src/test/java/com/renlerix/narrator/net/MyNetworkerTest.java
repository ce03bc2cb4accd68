/*
 * Downloads a PNG from the portal domain into a temporary folder and checks the bytes that were
 * saved.
 */
package com.renlerix.narrator.net;

import static org.junit.Assert.assertEquals;

import com.renlerix.narrator.biz.pi.PortalPage;
import com.welvador.net.INetworkCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MyNetworkerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadSavesThePortalsFileUnderTheGivenName() throws Exception {
        new PortalPage();
        File file = new File(folder.getRoot(), "guide/map.png");
        // Both callbacks are left empty because the test waits on the file itself. Its guide
        // subfolder is not created by the test, so download has to create it.
        new MyNetworker().download(file.getPath(), MyNetworker.DOMAIN + "/vguide/bluetoothguide/map_1_ground.png", new INetworkCallback() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        PortalPage.waitFor(() -> file.length() > 0);
        // Bytes 1 to 3 of every PNG file spell "PNG", so this shows the saved file holds image
        // data.
        assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3));
    }
}
