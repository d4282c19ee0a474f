/*
 * Robolectric tests that start WCAguiActivity through its real lifecycle and check its screen,
 * menus and side effects through the DBHandler and Config that IoC resolves. Each test calls
 * launch(), which keeps the ActivityController in a field so that the @After method can pause that
 * same activity. Views are read with ScreensTest.text. An intent the screen starts is checked by
 * building TxActivity from it and reading the text that the Tx screen shows.
 */
package ch.teltalia.wca;

import static ch.teltalia.wca.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import ch.teltalia.wca.common.Fields;
import ch.teltalia.wca.config.Config;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Macro;
import ch.teltalia.wca.ioc.IoC;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The receive screen as Android starts it: start, the detected frequency, the chat context menu,
 * the options menu, the screen lock and CQ and Reply.
 */
@RunWith(RobolectricTestRunner.class)
public class WCAguiActivityTest {

    /**
     * Set by launch() and used by stopDecoder and by the screen lock test, which pauses and
     * resumes this same activity.
     */
    private ActivityController<WCAguiActivity> controller;

    private WCAguiActivity launch() {
        // setup() runs create, start and resume, so the views and the decoder are live before any
        // assertion runs.
        controller = Robolectric.buildActivity(WCAguiActivity.class).setup();
        return controller.get();
    }

    /**
     * Runs after every test, so every test must call launch() first or controller is still null
     * here.
     */
    @After
    public void stopDecoder() {
        // onResume started the decoder's thread; onPause stops it.
        controller.pause();
    }

    @Test
    public void startShowsTheReceiveScreenAndSeedsTheDatabase() {
        WCAguiActivity activity = launch();

        assertEquals("1000Hz", text(activity, R.id.textviewCurrentFrequencyValue));
        assertEquals("1000Hz", text(activity, R.id.textviewDetectedFrequencyValue));
        assertEquals("TX", text(activity, R.id.buttonTXmode));
        assertEquals("Reply", text(activity, R.id.buttonReply));
        assertEquals("CQ", text(activity, R.id.buttonCQ));
        assertEquals("More macros", text(activity, R.id.buttonMoreMacros));
        assertEquals("SQ", text(activity, R.id.buttonSQ));
        assertNotNull(activity.findViewById(R.id.waterfallSurface));

        DBHandler db = IoC.resolve(DBHandler.class);
        List<String> names = new ArrayList<String>();
        for (Macro macro : db.getMacros()) {
            names.add(macro.name);
        }
        // The four seeded macros come back in this order, and four fields are seeded with them.
        assertEquals("[cq, reply, report, stationinfo]", names.toString());
        assertEquals("<my:callsign>", db.getField("my:callsign").value);
        assertEquals(4, db.getFields().size());
    }

    @Test
    public void applyDetectedFrequency() {
        WCAguiActivity activity = launch();
        activity.setFrequency(1500);
        // The value set directly is shown as "1500.0", while the detected value keeps the "1000Hz"
        // form.
        assertEquals("1500.0", text(activity, R.id.textviewCurrentFrequencyValue));

        // The first click puts the detected 1000 Hz into both the label and Config.
        activity.findViewById(R.id.chkApplyDetectedFrequency).performClick();

        assertEquals("1000Hz", text(activity, R.id.textviewCurrentFrequencyValue));
        assertEquals(1000, IoC.resolve(Config.class).getFrequency());

        activity.setFrequency(1500);
        // The second click, made after setting 1500 again, leaves 1500 in the label and in Config
        // rather than applying 1000 a second time.
        activity.findViewById(R.id.chkApplyDetectedFrequency).performClick();
        assertEquals("1500.0", text(activity, R.id.textviewCurrentFrequencyValue));
        assertEquals(1500, IoC.resolve(Config.class).getFrequency());
    }

    @Test
    public void optionsMenuOpensSettingsAndLog() {
        WCAguiActivity activity = launch();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuSettings));
        assertEquals(ConfigActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuLog));
        assertEquals(LogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Settings", shadowOf(activity).getOptionsMenu().findItem(R.id.menuSettings).getTitle());
    }

    @Test
    public void chatContextMenuStoresHisCallsignAndLocation() {
        WCAguiActivity activity = launch();
        EditText chat = (EditText) activity.findViewById(R.id.textfieldchat);
        chat.setText("cq de hb9abc jn47");
        DBHandler db = IoC.resolve(DBHandler.class);

        // The cursor picks the word around it: in "cq de hb9abc jn47", offset 9 falls inside
        // "hb9abc" (6 to 11) and offset 15 falls inside "jn47" (13 to 16).
        chat.setSelection(9);
        selectContextItem(activity, chat, R.id.chatfieldContext_setAsHisCallsign);
        chat.setSelection(15);
        selectContextItem(activity, chat, R.id.chatfieldContext_setAsHisLocation);

        assertEquals("hb9abc", db.getField(Fields.HIS_CALLSIGN.toString()).value);
        assertEquals("jn47", db.getField(Fields.HIS_LOCATION.toString()).value);
    }

    private static void selectContextItem(WCAguiActivity activity, View chat, int itemId) {
        // A real menu builder lets the activity inflate its context menu without a long press; the
        // assertion below checks that the chat field would still accept one.
        ContextMenu menu = new ContextMenuBuilder(activity);
        assertTrue(chat.isLongClickable());
        activity.onCreateContextMenu(menu, chat, null);
        activity.onContextItemSelected(menu.findItem(itemId));
    }

    @Test
    public void screenLockKeepsTheScreenOn() {
        WCAguiActivity activity = launch();
        int flags = activity.getWindow().getAttributes().flags;
        // Screen lock is off at start, so the keep-screen-on bit is clear.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IoC.resolve(Config.class).setScreenLock(true);
        // The flag only shows up after a pause and resume, so setting Config alone is not enough.
        controller.pause().resume();

        flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void cqAndReplyOpenTxWithTheMacroText() {
        WCAguiActivity activity = launch();
        // Stored after launch; the macro text is filled in at click time, so HB9ABC replaces
        // <my:callsign>.
        ScreensTest.storeField(Fields.MY_CALLSIGN, "HB9ABC");

        activity.findViewById(R.id.buttonCQ).performClick();
        assertEquals("cq cq cq de HB9ABC HB9ABC HB9ABC pse k",
                txText(shadowOf(activity).getNextStartedActivity()));
        activity.findViewById(R.id.buttonReply).performClick();
        // No his:callsign has been stored, so that placeholder stays as literal text.
        assertEquals("<his:callsign> <his:callsign> <his:callsign> de HB9ABC HB9ABC pse kn",
                txText(shadowOf(activity).getNextStartedActivity()));

        IoC.resolve(DBHandler.class).deleteMacro("cq");
        activity.findViewById(R.id.buttonCQ).performClick();
        // With the cq macro deleted, CQ still opens the Tx screen, but with empty text.
        assertEquals("", txText(shadowOf(activity).getNextStartedActivity()));
    }

    private static String txText(Intent intent) {
        // Reads the text as the Tx screen shows it from the intent, then pauses it just as
        // stopDecoder pauses the receive screen.
        ActivityController<TxActivity> tx = Robolectric.buildActivity(TxActivity.class, intent).setup();
        String text = text(tx.get(), R.id.textfieldtxfield);
        tx.pause();
        return text;
    }
}
