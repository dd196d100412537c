/*
 * Checks fault reporting. A fault code read from the robot opens a dialog titled with the
 * zero-padded code and its description, the fault list screen shows all 34 codes, and codes
 * outside 1 to 34 fall back to the unknown-error text.
 */
package com.quavidex.btsmartsweeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.btsmartsweeper.activity.FaultQueryActivity;
import com.quavidex.btsmartsweeper.activity.MainActivity;
import com.quavidex.btsmartsweeper.customerview.FaultInformationDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FaultTest extends RunningApp {

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aReportedFaultOpensItsDialogAndAChangedStateOneMore() {
        robot.setErrorCode(18);
        robot.setPower(true);
        MainActivity main = launchLinked();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Code 18 is padded to three digits, 018, and maps to the power_low text.
        assertEquals(string(R.string.fault_information) + "018", dialogText(R.id.dialog_title));
        assertEquals(string(R.string.power_low), dialogText(R.id.dialog_content));
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());

        // Tapping return to charge changes the robot's state; after switching tabs away and back,
        // one more fault dialog is expected, two shown in all.
        click(main, R.id.img_back_electricize);
        click(main, R.id.rb_devicecontected);
        click(main, R.id.rb_operatingmode);
        idle(100);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theFaultEntryListsTheThirtyFourCodes() {
        MainActivity main = launch();
        click(main, R.id.layout_breakdown);
        Intent intent = shadowOf(main).getNextStartedActivity();
        FaultQueryActivity list = Robolectric.buildActivity(FaultQueryActivity.class, intent).setup().get();
        ListView codes = list.findViewById(R.id.lv_faultquery);
        // The list holds one header view plus 34 code rows, so a code row's position is the header
        // count plus its index.
        assertEquals(1 + 34, codes.getAdapter().getCount());
        // Index 30 is the 31st code, whose row reads 031 with the right_wheel text.
        android.view.View row = codes.getAdapter().getView(codes.getHeaderViewsCount() + 30, null, codes);
        assertEquals("031", ((TextView) row.findViewById(R.id.tv_fault)).getText().toString());
        assertEquals(string(R.string.right_wheel), ((TextView) row.findViewById(R.id.tv_message)).getText().toString());
        click(list, R.id.tv_finsh);
        assertTrue(list.isFinishing());
    }

    @Test
    public void codesOutsideOneToThirtyFourAreUnknown() {
        MainActivity main = launch();
        // (byte) 200 is -56 as a signed Java byte, which the padded title shows as 00-56; it and
        // 35 both lie outside 1 to 34.
        byte[] codes = {1, 34, 35, (byte) 200};
        String[] titles = {"001", "034", "035", "00-56"};
        int[] texts = {R.string.bottom_left_transparent_window, R.string.hardware_failure, R.string.unknown_error, R.string.unknown_error};
        for (int i = 0; i < codes.length; i++) {
            new FaultInformationDialog(main, codes[i]);
            assertEquals(string(R.string.fault_information) + titles[i], dialogText(R.id.dialog_title));
            assertEquals(string(texts[i]), dialogText(R.id.dialog_content));
        }
    }
}
