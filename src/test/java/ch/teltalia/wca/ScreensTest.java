/*
 * Opens each screen through Robolectric and drives it with text entry and clicks. It then checks
 * toasts, the intents that were started, the database and Config. open() records every controller
 * so that pauseAll can pause them after each test. Several tests open a screen once before storing
 * a field, because the first opening builds the injector IoC serves. They then open the screen
 * again so it shows the stored value. storeField and text are also used by RadioTest.
 */
package ch.teltalia.wca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.teltalia.wca.common.Fields;
import ch.teltalia.wca.config.Config;
import ch.teltalia.wca.database.DBHandler;
import ch.teltalia.wca.database.entities.Field;
import ch.teltalia.wca.database.entities.Macro;
import ch.teltalia.wca.ioc.IoC;

import com.google.common.io.Files;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Every screen the app opens from the receive screen: settings, squelch, TX with its CQ and Reply,
 * more macros, the macro editor and the QSO log.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Kept in opening order, so index 0 is the first screen a test opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through creation to resumed and visible, so its views are
        // filled when the test reads them.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    @After
    public void pauseAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause();
        }
    }

    /** Opening a screen first builds the app's injector, which IoC then serves. */
    private static DBHandler db() {
        return IoC.resolve(DBHandler.class);
    }

    static void storeField(Fields name, String value) {
        // getField returns the stored row for the name, so the value is changed in place and saved
        // as an update.
        Field field = db().getField(name.toString());
        field.value = value;
        db().createOrUpdateField(field);
    }

    private static TextView view(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    static String text(Activity activity, int id) {
        return view(activity, id).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String startedClass(Activity activity) {
        // Each call takes the next started intent off Robolectric's queue, so repeated calls see
        // successive activities.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsShowAndSaveCallsignLocationAndScreenLock() {
        // This first opening only builds the injector; the field stored next shows up on the
        // second opening.
        ConfigActivity activity = open(ConfigActivity.class);
        storeField(Fields.MY_CALLSIGN, "HB9ABC");
        activity = open(ConfigActivity.class);
        assertEquals("HB9ABC", text(activity, R.id.editCallsign));
        // Screen lock starts unchecked.
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxLockScreen)).isChecked());

        view(activity, R.id.editCallsign).setText("HB9XYZ");
        view(activity, R.id.editLocation).setText("Bern");
        click(activity, R.id.checkBoxLockScreen);
        click(activity, R.id.buttonConfigurationSave);

        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals("HB9XYZ", db().getField("my:callsign").value);
        assertEquals("Bern", db().getField("my:location").value);
        // The screen lock goes to Config, while callsign and location go to the field table.
        assertTrue(IoC.resolve(Config.class).getScreenLock());

        activity = open(ConfigActivity.class);
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxLockScreen)).isChecked());
        // A blank callsign is not saved, so the earlier value stays.
        view(activity, R.id.editCallsign).setText(" ");
        click(activity, R.id.buttonConfigurationSave);
        assertEquals("HB9XYZ", db().getField("my:callsign").value);

        activity = open(ConfigActivity.class);
        click(activity, R.id.buttonConfigurationCancel);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void squelchButtonsMoveTheBarAndApplyStoresIt() {
        SquelchActivity activity = open(SquelchActivity.class);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.seekBarSquelch);
        // The squelch starts at 25.
        assertEquals(25, bar.getProgress());
        assertEquals("25", text(activity, R.id.textCurrentSquelch));

        // The buttons step by 1: 25 goes to 26, then down twice to 24, and the bar and the label
        // follow.
        click(activity, R.id.buttonSquelchPlus);
        assertEquals("26", text(activity, R.id.textCurrentSquelch));
        click(activity, R.id.buttonSquelchMinus);
        click(activity, R.id.buttonSquelchMinus);
        assertEquals(24, bar.getProgress());
        assertEquals("24", text(activity, R.id.textCurrentSquelch));
        click(activity, R.id.buttonApplySquelch);

        // Only Apply stores the value in Config and closes the screen.
        assertEquals(24, IoC.resolve(Config.class).getSquelch());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void txScreenInsertsCqAndReplyAtTheCursor() {
        TxActivity activity = open(TxActivity.class);
        storeField(Fields.MY_CALLSIGN, "HB9ABC");
        storeField(Fields.HIS_CALLSIGN, "DL1XY");
        TextView txfield = view(activity, R.id.textfieldtxfield);
        // With the cursor between < and >, the CQ text lands inside them, as the expected string
        // shows.
        txfield.setText("<>");
        ((android.widget.EditText) txfield).setSelection(1);

        click(activity, R.id.buttonCQ);
        // The stored cq macro's text is inserted with <my:callsign> already filled in.
        assertEquals("<cq cq cq de HB9ABC HB9ABC HB9ABC pse k>", txfield.getText().toString());

        txfield.setText("");
        click(activity, R.id.buttonReply);
        assertEquals("DL1XY DL1XY DL1XY de HB9ABC HB9ABC pse kn", txfield.getText().toString());

        txfield.setText("");
        db().deleteMacro("cq");
        click(activity, R.id.buttonCQ);
        // With the cq macro deleted, the button inserts nothing.
        assertEquals("", txfield.getText().toString());

        click(activity, R.id.buttonTXmode);
        assertEquals(WCAguiActivity.class.getName(), startedClass(activity));
    }

    @Test
    public void moreMacrosListsEveryMacroAndOpensTxOrTheEditor() {
        MoreMacrosActivity activity = open(MoreMacrosActivity.class);
        // Reaches the list of entries through four nested layouts under the content view.
        ViewGroup container = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) activity
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
        // Each macro is listed as one label, and "Add macro" comes last.
        assertEquals("[stationinfo, report, reply, cq, Add macro]", labels(container));

        db().createOrUpdateMacro(new Macro("qrz", "qrz?", 5));
        // Pausing and resuming the first screen rebuilds the list into the same container, with
        // the new macro first.
        opened.get(0).pause().resume();
        assertEquals("[qrz, stationinfo, report, reply, cq, Add macro]", labels(container));

        // Index 4 is cq in the list above; a click starts the TX screen with the Macro as a
        // serializable extra.
        View cq = container.getChildAt(4);
        cq.performClick();
        Intent tx = shadowOf(activity).getNextStartedActivity();
        assertEquals(TxActivity.class.getName(), tx.getComponent().getClassName());
        assertEquals("cq", ((Macro) tx.getSerializableExtra("macro")).name);

        // A long click opens the editor with the same macro.
        cq.performLongClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditMacroActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("cq", ((Macro) edit.getSerializableExtra("macro")).name);

        // The entry after the macros opens the editor with no macro extra, for a new one.
        container.getChildAt(5).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditMacroActivity.class.getName(), add.getComponent().getClassName());
        assertFalse(add.hasExtra("macro"));
    }

    private static String labels(ViewGroup container) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            labels.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return labels.toString();
    }

    @Test
    public void editMacroSavesRefusesAndDeletes() {
        EditMacroActivity activity = open(EditMacroActivity.class);
        // The name is checked before the text, so each empty input gets its own message.
        click(activity, R.id.buttonSaveMacro);
        assertEquals("Name Field is empty", ShadowToast.getTextOfLatestToast());

        view(activity, R.id.textMacroName).setText("qrz");
        click(activity, R.id.buttonSaveMacro);
        assertEquals("Text is missing", ShadowToast.getTextOfLatestToast());

        view(activity, R.id.macrofield).setText("qrz? ");
        // The two field buttons add their placeholders after the typed text, as the saved text
        // shows.
        click(activity, R.id.buttonFieldMyCallsign);
        click(activity, R.id.buttonFieldHisCallsign);
        click(activity, R.id.buttonSaveMacro);
        assertEquals("Macro saved!", ShadowToast.getTextOfLatestToast());
        Macro saved = db().getMacro("qrz");
        assertEquals("qrz? <my:callsign><his:callsign>", saved.text);

        // Clear empties only the text field.
        click(activity, R.id.buttonClearMacroField);
        assertEquals("", text(activity, R.id.macrofield));

        EditMacroActivity taken = open(EditMacroActivity.class);
        view(taken, R.id.textMacroName).setText("cq");
        view(taken, R.id.macrofield).setText("other text");
        click(taken, R.id.buttonSaveMacro);
        // A new macro under a taken name gets a general failure toast.
        assertEquals("Saving failed! Please check name and text.", ShadowToast.getTextOfLatestToast());

        // Passing the stored macro as an extra opens the editor on it, with its name filled in.
        EditMacroActivity edit = open(EditMacroActivity.class,
                new Intent().putExtra("macro", saved));
        assertEquals("qrz", text(edit, R.id.textMacroName));
        view(edit, R.id.textMacroName).setText("cq");
        // The rename to cq is refused, so the macro is still qrz when it is deleted, and the
        // original cq survives.
        click(edit, R.id.buttonSaveMacro);
        click(edit, R.id.buttonMacroDelete);
        assertEquals("Macro deleted successfully!", ShadowToast.getTextOfLatestToast());
        assertNull(db().getMacro("qrz"));
        assertEquals("cq", db().getMacro("cq").name);
        // After deleting, the editor returns to the macro list.
        assertEquals(MoreMacrosActivity.class.getName(), startedClass(edit));
    }

    @Test
    public void logSavesListsShowsAndDeletesARecord() throws Exception {
        LogActivity activity = open(LogActivity.class);
        storeField(Fields.HIS_CALLSIGN, "DL1XY");
        activity = open(LogActivity.class);
        assertEquals("DL1XY", text(activity, R.id.editLogCall));
        // The log screen fills the call from the stored field and shows the frequency as "1000
        // Hz".
        assertEquals("1000 Hz", text(activity, R.id.editLogFrequency));
        String date = text(activity, R.id.editLogQsoDate);
        String time = text(activity, R.id.editLogTime);

        click(activity, R.id.buttonLogSave);

        assertEquals("Log saved", ShadowToast.getTextOfLatestToast());
        // The file is named after the date and time shown on screen and lies in wca_logs under
        // external storage.
        String name = "wca_log_" + date + "_" + time;
        File file = new File(new File(Environment.getExternalStorageDirectory(), "wca_logs"), name);
        // Tags in the <name:length>value form of ADIF, separated by CRLF, so <call:5> matches the
        // five characters of DL1XY; <freq> carries no length.
        String record = "<qso_date:8>" + date + "\r\n<time_on:4>" + time + "\r\n<call:5>DL1XY\r\n"
                + "<band:3>20m\r\n<mode:5>PSK31\r\n<freq>1000 Hz\r\n<eor>";
        assertEquals(record, Files.asCharSource(file, StandardCharsets.UTF_8).read());

        // The scroll view's only child holds one text entry for each log file.
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollListOfAllLogfiles)).getChildAt(0);
        assertEquals(1, list.getChildCount());
        TextView entry = (TextView) list.getChildAt(0);
        assertEquals(name, entry.getText().toString());

        // A click loads the file into the viewer, and a long click deletes it.
        entry.performClick();
        assertEquals(record, text(activity, R.id.editLoadedLog));
        assertEquals("Content of log file: " + name, text(activity, R.id.textContentOfLogFile));

        entry.performLongClick();
        assertEquals("Log deleted successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());
        // Looked up again, because the list is read after the deletion.
        list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollListOfAllLogfiles)).getChildAt(0);
        assertEquals(0, list.getChildCount());

        // A log folder that cannot be listed shows no logs.
        assertTrue(file.getParentFile().delete() && file.getParentFile().createNewFile());
        // The log folder is now a plain file, and File.listFiles returns null for a non-directory;
        // the screen must still open and show an empty list.
        activity = open(LogActivity.class);
        list = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollListOfAllLogfiles)).getChildAt(0);
        assertEquals(0, list.getChildCount());
    }
}
