package com.veldavio.microshare;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.veldavio.microshare.module.index.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app from its launcher, printing the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void aFreshInstallReachesTheLoginScreen() throws Exception {
        Activity screen = AppRun.start();
        System.out.println(AppRun.describe(screen));
        assertEquals(LoginActivity.class, screen.getClass());
    }
}
