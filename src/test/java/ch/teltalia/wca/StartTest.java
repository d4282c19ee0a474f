package ch.teltalia.wca;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void start() {
        ActivityController<WCAguiActivity> controller = Robolectric.buildActivity(WCAguiActivity.class).setup();
        WCAguiActivity activity = controller.get();
        assertEquals("1000Hz", ((TextView) activity.findViewById(R.id.textviewCurrentFrequencyValue)).getText().toString());
        controller.pause();
    }
}
