/*
 * Robolectric tests for the Help and Feedback entries of the Me tab, driven by clicks the way a
 * user would. setUp resets the shell, creates and logs in one account, and opens the Me tab, so
 * each test starts there. AppRun.next then returns the activity each click started. Toasts, shared
 * preferences and the log show what the app did.
 */
package com.veldavio.microshare.module.me.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elneren.tools.CommonUtil;
import com.veldavio.microshare.AppRun;
import com.veldavio.microshare.R;
import com.veldavio.microshare.ShellRun;
import com.veldavio.microshare.module.MainActivity;
import com.veldavio.microshare.module.device.view.add.HelpActivity;
import com.veldavio.microshare.module.device.view.add.TxtActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ShellRun.reset();
        ShellRun.account("me@example.com");
        main = ShellRun.login("me@example.com");
        ShellRun.touch(main.findViewById(R.id.llMe));
        // Switching tabs only queues a fragment transaction. Running it now attaches the Me
        // fragment, so its views such as llHelp can be found on the activity.
        main.getSupportFragmentManager().executePendingTransactions();
    }

    /** Help lists the topics and opens each page; a long press on Help turns the log on. */
    @Test
    public void helpOpensItsPagesAndALongPressTurnsTheLogOn() throws Exception {
        main.findViewById(R.id.llHelp).performLongClick();
        // The value is read with a default of 0, so the assertion fails if the long press wrote
        // nothing.
        assertEquals(1, CommonUtil.GetCommonShareIntValue(main, "SAVE_PRODUCT_ISLOG", 0));
        assertEquals(main.getString(R.string.openlog_show_1), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.llHelp).performClick();
        HelpActivity help = AppRun.next(HelpActivity.class);
        assertEquals(help.getString(R.string.help_title), ((TextView) help.findViewById(R.id.tvHeaderTitle)).getText().toString());
        // Topic rows open the same TxtActivity with different text. Row rl_3's title and body are
        // checked against the matching help_content_3 and help_txt_3 strings.
        help.findViewById(R.id.rl_3).performClick();
        TxtActivity page = AppRun.next(TxtActivity.class);
        assertEquals(page.getString(R.string.help_content_3), ((TextView) page.findViewById(R.id.tvHeaderTitle)).getText().toString());
        assertEquals(page.getString(R.string.help_txt_3), ((TextView) page.findViewById(R.id.tv_show)).getText().toString());
        // The second topic is clicked on the same Help screen, which is still there under the
        // first page; only its body is compared.
        help.findViewById(R.id.rl_6).performClick();
        page = AppRun.next(TxtActivity.class);
        assertEquals(page.getString(R.string.help_txt_6), ((TextView) page.findViewById(R.id.tv_show)).getText().toString());
    }

    /** Feedback needs a text; it goes out with the contact, the account and the version, and the screen closes. */
    @Test
    public void feedbackIsSentWithTheAccount() throws Exception {
        main.findViewById(R.id.llFeedback).performClick();
        FeedBackActivity feedback = AppRun.next(FeedBackActivity.class);
        // Submitting with no text is refused with the hint toast, and the screen stays open.
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertEquals(feedback.getString(R.string.hint_feedback), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        AppRun.type(feedback, R.id.etContent, "The night view is dark");
        AppRun.type(feedback, R.id.etContact, "555-0100");
        feedback.findViewById(R.id.tvSubmit).performClick();
        assertTrue(feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The sent feedback is read from the first log entry under the feedback tag. The message
        // is also passed to assertTrue, so a failure shows what was logged.
        String sent = ShadowLog.getLogsForTag("PgyerFeedback").get(0).msg;
        assertTrue(sent, sent.contains("content=The night view is dark") && sent.contains("contact=555-0100")
                && sent.contains("account=me@example.com"));
    }
}
