package com.example.universalsdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest extends SdkTestBase {

    @Test
    public void exitAsksFirstAndCancelStays() {
        CommonStatus.getInstance().setUniversalContext(game);
        UniversalSDK.getInstance().universalSDKExitApp(game);
        shadowOf(getMainLooper()).idle();

        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("确定退出应用吗？", ((TextView) dialog.findViewById(id("notifyContentView"))).getText().toString());
        assertNotNull(dialog.findViewById(id("confirm_button")));
        click(dialog.findViewById(id("cancel_button")));
        assertFalse(dialog.isShowing());
    }
}
