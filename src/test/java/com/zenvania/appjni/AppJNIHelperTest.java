package com.zenvania.appjni;

import static com.zenvania.UiTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppJNIHelperTest {

	@Test
	public void buttonDialogGivesTheTappedButton() throws Exception {
		FutureTask<String> call = inBackground(() -> AppJNIHelper.showButtonDialog("Go?", "Yes", "No", "Later", 0));
		View root = awaitRoot(1);
		click(root, "Later");
		assertEquals("2", result(call));
		assertEquals(0, shownRoots().size());
	}
}
