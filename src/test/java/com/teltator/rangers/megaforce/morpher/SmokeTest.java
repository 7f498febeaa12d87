package com.teltator.rangers.megaforce.morpher;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import com.teltator.rangers.megaforce.morpher.Activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splashStarts() {
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.imgStart));
    }
}
