package com.pelrotix.sharebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** What the host gives a real install: a signed package. */
public abstract class AppTest {

    @Before
    public void signPackage() {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
