package ru.pelrano.NikaMonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NikaApplicationTest {

    @Test
    public void applicationIsNikaApplicationWithDebugVersion() {
        NikaApplication app = (NikaApplication) RuntimeEnvironment.getApplication();
        assertSame(app, NikaApplication.getInstance());
        // the manifest's versionName, with the "d" of a debuggable build
        assertEquals("1.0d", app.getVersion());
    }
}
