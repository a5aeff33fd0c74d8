/*
 * Opens the country chooser from the login screen's area field and picks the second country from
 * the platform's list in a number-picker dialog. It then follows the pick to three places: the
 * chooser's own label and shared preferences, the result Intent the login screen reads, and the
 * SystemConfig area and server saved on Confirm. find walks a dialog's view tree to reach widgets
 * the test cannot look up by id.
 */
package com.veldavio.microshare.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.elneren.tools.ContentCommon;
import com.velravik.sdk.platform.entity.countrycode.CountryCode;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.index.view.LoginActivity;
import com.veldavio.microshare.util.SystemConfig;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseAreaActivityTest {

    @Before
    public void setUp() {
        ShellRun.reset();
    }

    /**
     * Searches depth-first, in child order, for the first view that is an instance of type. When
     * text is not null, the view's text must also equal it exactly, and the cast means text may
     * only be given for TextView types. Returns null when nothing in the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || ((TextView) view).getText().toString().equals(text))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The platform's countries show in the picker; a pick is saved and returned; Confirm saves area and server and goes to login. */
    @Test
    public void aPickedCountryIsSavedAndReturnedAndConfirmGoesToLogin() throws Exception {
        Activity login = AppRun.start();
        String server = SystemConfig.SERVER_DOMAIN;
        login.findViewById(R.id.tvArea).performClick();
        final ChooseAreaActivity choose = AppRun.next(ChooseAreaActivity.class);
        // The click is repeated on each poll until a dialog is showing, so the test does not
        // depend on when the chooser becomes ready to open it.
        AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                choose.findViewById(R.id.llChooseArea).performClick();
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker wheel = find(picker.getWindow().getDecorView(), NumberPicker.class, null);
        assertEquals("Australia [AU]  [+61]", wheel.getDisplayedValues()[0]);
        // Value 1 is the wheel's second entry. Australia is at index 0 and Brazil at 1, which the
        // assertions after the confirm click expect.
        wheel.setValue(1);
        find(picker.getWindow().getDecorView(), TextView.class, choose.getString(R.string.btn_confirm)).performClick();

        assertEquals("Brazil [BR]  [+55]", ((TextView) choose.findViewById(R.id.tvArea)).getText().toString());
        assertEquals("BR", ((CountryCode) CommonUtil.getObjectFromShare(choose, ContentCommon.DNCON)).getRegionCode());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("55", ((CountryCode) result.getSerializableExtra("COUNTRYCODE")).getPhoneCode());
        // receiveResult hands the chooser's result to the login screen as onActivityResult would.
        // The login label keeps only the name and phone code and drops the region code.
        shadowOf(login).receiveResult(new Intent(login, ChooseAreaActivity.class), Activity.RESULT_OK, result);
        assertEquals("Brazil [+55]", ((TextView) login.findViewById(R.id.tvArea)).getText().toString());

        choose.findViewById(R.id.tvConfirm).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        assertTrue(choose.isFinishing());
        // The saved area is Asia even though Brazil was picked, and SERVER_DOMAIN stays the local
        // REST server address that the test application set at start.
        assertEquals("Asia", SystemConfig.getInstance().getArea());
        assertEquals(server, SystemConfig.SERVER_DOMAIN);
    }
}
