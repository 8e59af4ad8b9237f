/*
 * Drives AppJNIHelper's dialogs and JSON forms the way the engine calls them. Each call runs on a
 * background thread through inBackground, so it can block until the UI closes while the test
 * thread finds the shown root views and taps or types into them. The answer is then read with
 * result. For a form it begins with 1 after OK and 0 after Cancel or dismissUI, followed by one
 * ®-separated id:value entry per widget that has an id. An empty string means nothing was shown.
 * Every test expects no root to be left once its call has returned.
 */
package com.zenvania.appjni;

import static com.zenvania.UiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvania.appui.AutoFixRadoiGroup;
import com.zenvania.appui.CustomAutoFixRadoiGroup;
import com.zenvania.appui.ExWebView;
import com.zenvania.apputils.ContextFinder;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Each UI as the engine calls it: from a thread of its own, then tapped and typed into through its
 * views.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJNIHelperTest {

	/**
	 * A fresh folder per test, used as the native path under which a form's config file is
	 * written.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs showUI off the test thread and hands back its pending answer, because showUI does not
	 * return until the form closes; the test thread stays free to work the views.
	 */
	static FutureTask<String> show(String json, String nativePath, Map<String, String> pictures) {
		return inBackground(() -> AppJNIHelper.showUI(json, nativePath, pictures));
	}

	/**
	 * Same, with an empty native path and no pictures, for forms that use neither a config file
	 * nor named images.
	 */
	static FutureTask<String> show(String json) {
		return show(json, "", Collections.<String, String>emptyMap());
	}

	/**
	 * The first match that findAll gives under root; the tests rely on its order following the
	 * form's widget order, as edits.get(0) being the first Edit shows.
	 */
	static <V extends View> V first(View root, Class<V> cls) {
		return findAll(root, cls).get(0);
	}

	/**
	 * One form with every widget type: it checks how each is drawn, changes the inputs, then
	 * presses the renamed OK button and checks the whole result string.
	 */
	@Test
	public void formShowsAndReportsEveryWidget() throws Exception {
		Map<String, String> pictures = new HashMap<String, String>();
		// Picture values are Base64 PNGs looked up by name: pic is the Image's src and back is the
		// form's top-level bg.
		pictures.put("pic", base64Png(30, 20));
		pictures.put("back", base64Png(4, 4));
		// Colours are decimal r,g,b text, so 255,0,0 reads back as Color.RED; list items are
		// comma-separated, and select is the index of the chosen item.
		FutureTask<String> call = show("{\"okname\":\"Go\",\"cancelname\":\"Back\",\"bg\":\"back\",\"views\":["
				+ "{\"type\":\"Label\",\"text\":\"Hello\",\"size\":30,\"color\":\"255,0,0\",\"align\":\"center\",\"bg\":\"0,0,255\"},"
				+ "{\"type\":\"Edit\",\"id\":\"name\",\"prompt\":\"Your name\",\"kbtype\":\"ascii\"},"
				+ "{\"type\":\"Edit\",\"id\":\"age\",\"text\":\"7\"},"
				+ "{\"type\":\"Line\",\"color\":\"0,255,0\",\"width\":100,\"height\":2},"
				+ "{\"type\":\"ComboBox\",\"id\":\"combo\",\"list\":\"a,b,c\",\"select\":\"1\"},"
				+ "{\"type\":\"WebView\",\"url\":\"<b>hi</b>\",\"width\":200,\"height\":100},"
				+ "{\"type\":\"RadioGroup\",\"id\":\"radio\",\"list\":\"x1,y2,z3,w4,v5,u6,t7,s8,r9\"},"
				+ "{\"type\":\"CheckBoxGroup\",\"list\":\"p,q,r\",\"orientation\":\"vertical\"},"
				+ "{\"type\":\"Image\",\"src\":\"pic\"},"
				+ "{\"type\":\"LinearLayout\",\"width\":300,\"height\":60,\"valign\":\"center\",\"views\":["
				+ "{\"type\":\"Label\",\"text\":\"In row\",\"width\":100},{\"type\":\"Edit\",\"id\":\"row\",\"text\":\"r\",\"width\":150}]}]}",
				"", pictures);
		// One root is expected now; the combo's popup later makes it two.
		View root = awaitRoot(1);

		TextView label = findText(root, "Hello");
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertEquals(Color.BLUE, ((ColorDrawable) label.getBackground()).getColor());
		assertEquals(Gravity.CENTER, label.getGravity());
		assertNotNull(findText(root, "In row"));
		List<EditText> edits = findAll(root, EditText.class);
		assertEquals("Your name", edits.get(0).getHint().toString());
		// kbtype ascii gives the Edit a DigitsKeyListener, which limits the characters it accepts.
		assertTrue(edits.get(0).getKeyListener() instanceof DigitsKeyListener);
		// The second Edit, given no kbtype, gets numeric input that allows a decimal point.
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, edits.get(1).getInputType());
		// The WebView entry, whose url here is HTML text, becomes an ExWebView with JavaScript on.
		assertTrue(first(root, ExWebView.class).getSettings().getJavaScriptEnabled());
		// The Image shows the 30 by 20 picture at its own width of 30.
		assertEquals(30, ((BitmapDrawable) first(root, ImageView.class).getDrawable()).getBitmap().getWidth());
		// cancelname renames the Cancel button to Back.
		assertNotNull(findText(root, "Back"));
		// the top-level bg picture lies under the form; the Line is its colour
		assertEquals(4, ((BitmapDrawable) ((ViewGroup) root).getChildAt(0).getBackground()).getBitmap().getWidth());
		assertTrue(findAll(root, View.class).stream().anyMatch(
				v -> v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == Color.GREEN));

		// Changes to the inputs: name becomes abc, the radio choice moves from its default 0 to y2
		// (index 1), and boxes 0 and 2 of p,q,r are ticked.
		edits.get(0).setText("abc");
		// Radio buttons carry two trailing spaces after their text, so the lookup must include
		// them.
		findText(root, "y2  ").performClick();
		List<CheckBox> boxes = findAll(root, CheckBox.class);
		boxes.get(0).performClick();
		boxes.get(2).performClick();
		// the horizontal group starts a new row when the next button would pass its width
		List<RadioButton> radios = findAll(root, RadioButton.class);
		assertTrue(radios.get(0).getParent() instanceof AutoFixRadoiGroup);
		// Of the nine buttons, the ninth sits lower than the first, so at least one wrap took
		// place.
		assertTrue(radios.get(8).getTop() > radios.get(0).getTop());

		// the combo's popup list: a tap on an item selects it
		((View) findText(root, "b").getParent()).performClick();
		// The popup is a second root window whose ListView holds a, b and c.
		ListView list = first(awaitRoot(2), ListView.class);
		// Item 2 is c. After the tap the popup closes, leaving only the form, and the combo shows
		// c.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		idleUntil(() -> shownRoots().size() == 1, 0);
		assertNotNull(findText(root, "c"));

		findText(root, "Go").performClick();
		// 1 for the button named Go, name:abc, age:7 unchanged, combo:2 for c, radio:1 for y2,
		// then a bare 0@2 for the ticked boxes of the group that has no id, and row:r from the
		// Edit inside the LinearLayout. Labels, the Line, the WebView and the Image add nothing.
		assertEquals("1®name:abc®age:7®combo:2®radio:1®0@2®row:r", result(call));
		// Pressing OK closes the form window as well as returning.
		assertEquals(0, shownRoots().size());
	}

	@Test
	public void labelLinkAsksBeforeOpening() throws Exception {
		// The Label's extra is a JSON array, escaped again inside the form JSON, that links the
		// word help to a URL.
		FutureTask<String> call = show("{\"views\":[{\"type\":\"Label\",\"text\":\"Read the help\","
				+ "\"extra\":\"[{\\\"text\\\":\\\"help\\\",\\\"goto\\\":\\\"https://example.org/help\\\"}]\"}]}");
		View root = awaitRoot(1);
		TextView label = findText(root, "Read the help");
		// Offsets 0 to 13 cover all of Read the help, which is 13 characters, and exactly one link
		// is found.
		ClickableSpan[] links = ((Spanned) label.getText()).getSpans(0, 13, ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(label);
		// The link opens nothing at once; it shows a confirmation whose message joins the fixed
		// prefix to the URL with no space between them.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You will be directed to:https://example.org/help", shadowOf(dialog).getMessage().toString());
		// Only the positive button starts the ACTION_VIEW intent; the looper is idled so the
		// posted start happens before it is read back.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(ContextFinder.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/help", intent.getDataString());
		// Cancel on a form with no ids gives the bare 0.
		click(root, "Cancel");
		assertEquals("0", result(call));
	}

	/**
	 * An Image src that is an http URL is fetched after the form shows, so the drawable is null at
	 * first and the test idles until it arrives.
	 */
	@Test
	public void imageUrlLoadsInTheBackground() throws Exception {
		byte[] png = android.util.Base64.decode(base64Png(12, 9), 0);
		// Port 0 lets the system pick a free port, which the form's URL then reads back from
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", exchange -> {
			// The declared length is the PNG's byte count, so the whole picture is sent before the
			// exchange closes.
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
		try {
			FutureTask<String> call = show("{\"views\":[{\"type\":\"Image\",\"src\":\"http://127.0.0.1:"
					+ server.getAddress().getPort() + "/p.png\"}]}");
			ImageView image = first(awaitRoot(1), ImageView.class);
			// Idle until the background load sets a drawable; its width of 12 proves it is the
			// served PNG.
			idleUntil(() -> image.getDrawable() != null, 10);
			assertEquals(12, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			click(shownRoots().get(0), "OK");
			// A form with no ids answers OK with the bare 1.
			assertEquals("1", result(call));
		} finally {
			// Stopping in finally keeps a failed assertion from leaving the server running.
			server.stop(0);
		}
	}

	/**
	 * With style custom, each rect is x,y,width,height: 10,20,200,40 becomes left margin 10, top
	 * margin 20, width 200 and height 40 in a RelativeLayout.
	 */
	@Test
	public void customStyleLaysWidgetsByRect() throws Exception {
		FutureTask<String> call = show("{\"style\":\"custom\",\"views\":["
				+ "{\"type\":\"Label\",\"text\":\"Placed\",\"rect\":\"10,20,200,40\"},"
				+ "{\"type\":\"RadioGroup\",\"id\":\"r\",\"list\":\"a,b\",\"rect\":\"5,80,300,50\"}]}");
		View root = awaitRoot(1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findText(root, "Placed").getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals(200, params.width);
		assertEquals(40, params.height);
		CustomAutoFixRadoiGroup group = first(root, CustomAutoFixRadoiGroup.class);
		// In custom style the radio group is a CustomAutoFixRadoiGroup measured to the rect's
		// height of 50.
		assertEquals(50, group.getMeasuredHeight());
		click(root, "OK");
		// r:0 is the group's default choice, its first button.
		assertEquals("1®r:0", result(call));
	}

	/**
	 * config names a file under the native path. Cancel returns the values but writes nothing, OK
	 * writes them, and the next show of the same form starts from the saved values instead of the
	 * JSON defaults.
	 */
	@Test
	public void configIsSavedAfterOkAndShownNextTime() throws Exception {
		File dir = tmp.newFolder();
		String form = "{\"config\":\"form.cfg\",\"views\":[{\"type\":\"Edit\",\"id\":\"name\",\"text\":\"def\",\"kbtype\":\"default\"},"
				+ "{\"type\":\"RadioGroup\",\"id\":\"r\",\"list\":\"a,b\"}]}";
		File config = new File(dir, "form.cfg");
		Map<String, String> none = Collections.emptyMap();

		FutureTask<String> call = show(form, dir.getPath(), none);
		View root = awaitRoot(1);
		first(root, EditText.class).setText("abc");
		click(root, "Cancel");
		assertEquals("0®name:abc®r:0", result(call));
		// Cancel left no file, even though its result carried name:abc.
		assertFalse(config.exists());

		call = show(form, dir.getPath(), none);
		root = awaitRoot(1);
		first(root, EditText.class).setText("xyz");
		findText(root, "b  ").performClick();
		click(root, "OK");
		assertEquals("1®name:xyz®r:1", result(call));
		// The saved file is JSON holding each value under a value key; only the presence of xyz is
		// checked.
		assertTrue(new String(Files.readAllBytes(config.toPath())).contains("\"value\":\"xyz\""));

		call = show(form, dir.getPath(), none);
		root = awaitRoot(1);
		assertEquals("xyz", first(root, EditText.class).getText().toString());
		// The radio choice b, index 1, is restored as well.
		assertTrue(findText(root, "b  ") instanceof RadioButton && ((RadioButton) findText(root, "b  ")).isChecked());
		click(root, "OK");
		assertEquals("1®name:xyz®r:1", result(call));
	}

	/**
	 * A CheckBoxGroup's select is @-separated indexes. 9 is past the three items and x is no
	 * number, so only 2 and 0 remain, reported in ascending order as 0@2. Combo select 5 falls
	 * outside a,b and radio select -1 is below range, so both end at index 0.
	 */
	@Test
	public void selectionsComeFromTheJson() throws Exception {
		FutureTask<String> call = show("{\"views\":["
				+ "{\"type\":\"CheckBoxGroup\",\"id\":\"c\",\"list\":\"p,q,r\",\"select\":\"2@0@9@x\"},"
				+ "{\"type\":\"ComboBox\",\"id\":\"k\",\"list\":\"a,b\",\"select\":\"5\"},"
				+ "{\"type\":\"RadioGroup\",\"id\":\"r\",\"list\":\"a,b\",\"select\":\"-1\"}]}");
		View root = awaitRoot(1);
		// an out-of-range combo select shows the first item
		assertNotNull(findText(root, "a"));
		click(root, "OK");
		assertEquals("1®c:0@2®k:0®r:0", result(call));
	}

	/**
	 * A Page beside a view of another type makes showUI return an empty string without showing any
	 * window.
	 */
	@Test
	public void pageMixedWithOtherTypesGivesEmpty() throws Exception {
		FutureTask<String> call = show("{\"views\":[{\"type\":\"Page\",\"text\":\"One\",\"views\":[]},"
				+ "{\"type\":\"Label\",\"text\":\"x\"}]}");
		assertEquals("", result(call));
		assertEquals(0, shownRoots().size());
	}

	@Test
	public void formWithNothingToShowStillAsks() throws Exception {
		// data that is no image is no picture, as on a device: the Image and the Label bg go without it
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The form still shows without either picture, and OK answers 1 because neither view has
		// an id.
		FutureTask<String> call = show("{\"views\":[{\"type\":\"Image\",\"src\":\"bad\"},"
				+ "{\"type\":\"Label\",\"text\":\"L\",\"bg\":\"bad\"}]}", "", Collections.singletonMap("bad", "AAAA"));
		click(awaitRoot(1), "OK");
		assertEquals("1", result(call));
		// pages without views give no content
		call = show("{\"views\":[{\"type\":\"Page\",\"id\":\"p\",\"text\":\"P\"}]}");
		// A Page with an id but no views adds no entry to the result, not even its own id.
		click(awaitRoot(1), "OK");
		assertEquals("1", result(call));
	}

	/**
	 * Two Pages give two tabs; clicking the parent of the Second tab's text switches pages, and
	 * the first Edit found changes from a's 1 to b's 2.
	 */
	@Test
	public void pagesSwitchByTheirTabs() throws Exception {
		FutureTask<String> call = show("{\"views\":["
				+ "{\"type\":\"Page\",\"id\":\"p1\",\"text\":\"First\",\"views\":[{\"type\":\"Edit\",\"id\":\"a\",\"text\":\"1\"}]},"
				+ "{\"type\":\"Page\",\"id\":\"p2\",\"text\":\"Second\",\"views\":[{\"type\":\"Edit\",\"id\":\"b\",\"text\":\"2\"}]}]}");
		View root = awaitRoot(1);
		assertEquals("1", first(root, EditText.class).getText().toString());
		((View) findText(root, "Second").getParent()).performClick();
		assertEquals("2", first(root, EditText.class).getText().toString());
		click(root, "OK");
		// Each page lists its own widgets and then its own id: p1:0 after a:1, and p2:1 after b:2.
		assertEquals("1®a:1®p1:0®b:2®p2:1", result(call));
	}

	/**
	 * countdown 3 makes the OK button's text count down, reaching OK(1) at its last step, after
	 * which it presses itself and the call ends with 1.
	 */
	@Test
	public void countdownPressesOk() throws Exception {
		FutureTask<String> call = show("{\"countdown\":3,\"views\":[{\"type\":\"Label\",\"text\":\"Soon\"}]}");
		View root = awaitRoot(1);
		idleUntil(() -> findAll(root, TextView.class).stream().anyMatch(v -> v.getText().toString().equals("OK(1)")), 100);
		idleUntil(call::isDone, 100);
		assertEquals("1", call.get());
	}

	@Test
	public void buttonDialogGivesTheTappedButton() throws Exception {
		// The answer is the index of the tapped option, so Later, the third, gives 2.
		FutureTask<String> call = inBackground(() -> AppJNIHelper.showButtonDialog("Go?", "Yes", "No", "Later", 0));
		click(awaitRoot(1), "Later");
		assertEquals("2", result(call));
		assertEquals(0, shownRoots().size());
		// -1 when its time runs out; a missing option ends it at once
		assertEquals("-1", result(inBackground(() -> AppJNIHelper.showButtonDialog("Go?", "Yes", "", "", 1))));
		// null, unlike an empty label, returns 0 without any tap.
		assertEquals("0", result(inBackground(() -> AppJNIHelper.showButtonDialog("Go?", "Yes", null, "", 0))));
	}

	@Test
	public void inputDialogGivesTheTypedText() throws Exception {
		// The hint text splits on # into one Edit per part, and the typed texts come back joined
		// with ® in Edit order.
		FutureTask<String> call = inBackground(() -> AppJNIHelper.showInputDialog("Who?", "Name#Age", "Done"));
		View root = awaitRoot(1);
		List<EditText> edits = findAll(root, EditText.class);
		assertEquals("Age", edits.get(1).getHint().toString());
		edits.get(0).setText("Ann");
		edits.get(1).setText("30");
		click(root, "Done");
		assertEquals("Ann®30", result(call));

		call = inBackground(() -> AppJNIHelper.showInputDialog("Who?", "Name", "Done"));
		root = awaitRoot(1);
		first(root, EditText.class).setText("Bob");
		click(root, "Done");
		assertEquals("Bob", result(call));
		// An empty hint text returns an empty string without waiting for input.
		assertEquals("", result(inBackground(() -> AppJNIHelper.showInputDialog("Who?", "", "Done"))));
	}

	@Test
	public void tipDialogClosesOnOkOrAfterItsTime() throws Exception {
		// With a time of 0 the tip waits for OK; with 1 it closes by itself. Either way no window
		// is left once the call returns.
		FutureTask<String> call = inBackground(() -> AppJNIHelper.showTipDialog("Done!", 0));
		View root = awaitRoot(1);
		assertNotNull(findText(root, "Done!"));
		click(root, "OK");
		result(call);
		assertEquals(0, shownRoots().size());
		call = inBackground(() -> AppJNIHelper.showTipDialog("Bye", 1));
		awaitRoot(1);
		result(call);
		assertEquals(0, shownRoots().size());
	}

	@Test
	public void dismissEndsEveryOpenUI() throws Exception {
		FutureTask<String> tip = inBackground(() -> AppJNIHelper.showTipDialog("Wait", 0));
		awaitRoot(1);
		FutureTask<String> form = show("{\"views\":[{\"type\":\"Edit\",\"id\":\"e\",\"text\":\"5\"}]}");
		awaitRoot(2);
		// dismissUI is called from the test thread and ends both UIs at once: the form returns as
		// if cancelled, 0 with its Edit value, and the tip returns as well.
		AppJNIHelper.dismissUI();
		assertEquals("0®e:5", result(form));
		result(tip);
		assertEquals(0, shownRoots().size());
		// the next UI waits for its user again
		FutureTask<String> next = inBackground(() -> AppJNIHelper.showButtonDialog("Again?", "Yes", "", "", 0));
		View root = awaitRoot(1);
		// Half a second with no tap must leave the dialog open, showing that dismissUI does not
		// carry over to a UI shown after it.
		Thread.sleep(500);
		assertFalse(next.isDone());
		click(root, "Yes");
		assertEquals("0", result(next));
	}
}
