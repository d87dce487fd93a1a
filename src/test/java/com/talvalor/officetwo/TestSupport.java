package com.talvalor.officetwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.start.LoginActivity;
import com.talvalor.officetwo.activity.work.approval.ApprovalActivity;
import com.talvalor.officetwo.server.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The tests' shared helper: the backend stand-in, waiting for its answers, acting on screens, logging in. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (loopj answers there), for 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the screen's progress dialog (shown while the app waits for the backend) is gone. */
	public static void waitForAnswer() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits until a toast shows that text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the screen started last, with the intent that it gave. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the screen to start another and checks which. */
	public static Activity next(Activity from, Class<? extends Activity> expected) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(expected.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
		return next(from);
	}

	/** The screen shows again after one that it opened has closed: it (and its pages) resume. */
	public static void resume(Activity screen) {
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnResume(screen);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to click", view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks what a person sees showing that word: the shown text view, or the clickable group that holds it. */
	public static void clickWord(Activity activity, String word) {
		clickWord(activity.getWindow().getDecorView(), word);
	}

	/** Clicks what shows that word inside a part of the screen (a page, a list). */
	public static void clickWord(View part, String word) {
		View view = shownWord(part, word);
		assertNotNull("nothing shows " + word, view);
		clickHolder(view);
	}

	/**
	 * Touches a view as a finger does: on the screen laid out anew, brought into sight, a touch down and up at its
	 * middle, sent to its window, so that what lies over it there (a box, another group) takes the tap instead when
	 * the layout puts it so.
	 */
	public static void touch(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/**
	 * Reads a text to its last line as a finger does: while that line doesn't show, a finger on the text's part in
	 * sight drags it up, and whatever takes the drag (the text, the form round it) moves.
	 */
	public static void readToTheLastLine(TextView text) {
		Rect shown = new Rect();
		for (int drag = 0; drag < 20; drag++) {
			int last = text.getLayout().getLineCount() - 1;
			int top = text.getTotalPaddingTop() + text.getLayout().getLineTop(last) - text.getScrollY();
			int bottom = text.getTotalPaddingTop() + text.getLayout().getLineBottom(last) - text.getScrollY();
			assertTrue("the text is out of sight", text.getLocalVisibleRect(shown));
			if (shown.top <= top && bottom <= shown.bottom) {
				return;
			}
			int[] at = new int[2];
			text.getLocationInWindow(at);
			float x = at[0] + shown.exactCenterX();
			float y = at[1] + shown.bottom - 1;
			long now = SystemClock.uptimeMillis();
			View root = text.getRootView();
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int step = 1; step <= 10; step++) {
				root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 50, MotionEvent.ACTION_MOVE, x,
						y - step * Math.min(20, shown.height() / 10f), 0));
			}
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x,
					y - 10 * Math.min(20, shown.height() / 10f), 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		throw new AssertionError("the last line of the text can't be brought into sight");
	}

	/** Touches what shows that word inside a part of the screen, as a finger does. */
	public static void touchWord(View part, String word) {
		View view = shownWord(part, word);
		assertNotNull("nothing shows " + word, view);
		touch(view);
	}

	/** Touches a list's row as a finger does, once the list is scrolled to it. */
	public static void touchRow(AdapterView<?> list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		touch(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** Scrolls a list to its last row and taps the 查看更多 below it, after which the list asks for its next page (500 ms later). */
	public static void more(AdapterView<?> list) {
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idle();
		clickWord(list, "查看更多");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Pulls the list down from its top, as a finger does, and lets go; the list then reloads (500 ms later). */
	public static void pullDown(AdapterView<?> list) {
		int[] at = new int[2];
		list.getLocationInWindow(at);
		float x = at[0] + list.getWidth() / 2f;
		float y = at[1] + 10;
		long now = SystemClock.uptimeMillis();
		View root = list.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 50, MotionEvent.ACTION_MOVE, x, y + step * 30, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 600, MotionEvent.ACTION_UP, x, y + 300, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Pages a list with 查看更多 to all its rows, then lets reload load it again: it must show its first page (ten
	 * rows) and the next 查看更多 its second, to all the rows it then has.
	 */
	public static void pagesAgainAfter(Runnable reload, AdapterView<?> list, int rows, int rowsAfter) {
		more(list);
		waitFor(() -> count(list) == rows);
		reload.run();
		waitForAnswer();
		assertEquals(10, count(list));
		more(list);
		waitFor(() -> count(list) == rowsAfter);
	}

	/** Taps a picture, which shows something: the tap reaches it, or the clickable group that holds it. */
	public static void tap(View picture) {
		assertTrue("the picture shows nothing", picture.getVisibility() == View.VISIBLE
				&& (((ImageView) picture).getDrawable() != null || picture.getBackground() != null));
		clickHolder(picture);
	}

	private static void clickHolder(View view) {
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View shownWord(View view, String word) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && word.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shownWord(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks a view of the dialog that shows last (the app's confirm dialogs). */
	public static void clickInDialog(int id) {
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		assertNotNull("no view to click in the dialog", view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the popup menu that shows last. */
	public static void popup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a list's filter by a touch on the title's arrow, as a finger does, and touches the choice that shows the word. */
	public static void filter(Activity list, String word) {
		touch(list.findViewById(R.id.titlebar_Imgdown));
		touchWord(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), word);
	}

	/** Picks a day in the date dialog that the screen shows, then a time in the time dialog that follows it. */
	public static void pick(int year, int month, int day, int hour, int minute) {
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			if (dialog instanceof DatePickerDialog && dialog.isShowing()) {
				((DatePickerDialog) dialog).updateDate(year, month - 1, day);
				((DatePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof TimePickerDialog && dialog.isShowing()) {
				((TimePickerDialog) dialog).updateTime(hour, minute);
				((TimePickerDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Picks an entry of a picker list (the fixed pickers, departments, positions) that the view opens, by its name. */
	public static void pick(Activity form, int view, Class<? extends Activity> picker, String name) {
		click(form, view);
		Activity list = next(form, picker);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.lv);
		waitFor(() -> count(rows) > 0);
		for (int i = 0; i < count(rows); i++) {
			View row = row(rows, i);
			if (name.equals(textOf(row, R.id.item_tv))) {
				row.findViewById(R.id.item_ll).performClick();
			}
		}
		returnTo(list, form);
	}

	public static AdapterView<?> list(Activity activity, int id) {
		return (AdapterView<?>) activity.findViewById(id);
	}

	public static AdapterView<?> list(View view, int id) {
		return (AdapterView<?>) view.findViewById(id);
	}

	/** The view of a list's row, as its adapter makes it (a header such as XListView's is not counted). */
	public static View row(AdapterView<?> list, int position) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(position, null, list);
	}

	/** How many rows a list shows (an XListView's header and footer not counted). */
	public static int count(AdapterView<?> list) {
		Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
				: adapter == null ? 0 : adapter.getCount();
	}

	/** Scrolls the screen to a row of a list that lies past the screen's end, as a finger would, and gives that row. */
	public static View scrolledTo(AdapterView<?> list, int position) {
		waitFor(() -> list.getChildCount() > position);
		View row = list.getChildAt(position);
		assertFalse("the row is on the screen already", row.getLocalVisibleRect(new Rect()));
		row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the row can't be scrolled to", row.getLocalVisibleRect(new Rect()));
		return row;
	}

	/** The row of a list of colleagues that shows that name, once the list has come. */
	public static View person(AdapterView<?> list, String name) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (name.equals(textOf(row, R.id.item_tv_name))) {
				return row;
			}
		}
		throw new AssertionError("no colleague " + name);
	}

	/** The view of a page of a screen's pager, as its FragmentPagerAdapter gives it. */
	public static View page(Activity screen, int pager, int index) {
		return ((FragmentPagerAdapter) ((ViewPager) screen.findViewById(pager)).getAdapter()).getItem(index).getView();
	}

	/** The view of a page of the screen's pager R.id.vp, by the tag that FragmentPagerAdapter gives its fragment. */
	public static View page(Activity screen, int index) {
		return ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp + ":" + index).getView();
	}

	/** What the screen's input fields say they take, in their order ("" for a field that says nothing). */
	public static String hints(View view) {
		if (view instanceof EditText) {
			CharSequence hint = ((EditText) view).getHint();
			return " " + (hint == null ? "" : hint);
		}
		StringBuilder hints = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			hints.append(hints(((ViewGroup) view).getChildAt(i)));
		}
		return hints.toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of a view inside another (a list's row, a page). */
	public static String textOf(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The verification code that the backend sent last to that mobile, read from its log line. */
	public static String codeSentTo(Backend backend, String mobile) {
		List<String> log = backend.log();
		for (int i = log.size() - 1; i >= 0; i--) {
			if (log.get(i).startsWith("验证码 " + mobile + ": ")) {
				return log.get(i).substring(log.get(i).length() - 6);
			}
		}
		throw new AssertionError("no code was sent to " + mobile);
	}

	/** Calls the backend as the app does and gives back its answer's text. */
	public static String call(String path, String... namesAndValues) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://app.example/apis/" + path + "?" + query)
				.openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The "result" of the backend's answer. */
	public static String result(String answer) {
		return JSON.parseObject(answer).getString("result");
	}

	/** What the stand-in serves at that address. */
	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Makes an account with a team of its own, of which it is the administrator; gives the team's id. */
	public static String teamOf(Backend backend, String mobile, String password, String name, String team)
			throws Exception {
		call("message/send-code01", "mobile", mobile, "flag", "1", "type", "2");
		String answer = call("user/signup", "mobile", mobile, "password", password, "code", codeSentTo(backend, mobile));
		String userId = JSON.parseObject(answer).getJSONObject("result").getString("id");
		return result(call("department/depart-write", "user_id", userId, "contacts", name, "name", team));
	}

	/** Makes an account that asks to join the team and is let in; gives the account's id. */
	public static String memberOf(Backend backend, String team, String mobile, String password, String name)
			throws Exception {
		call("message/send-code01", "mobile", mobile, "flag", "1", "type", "2");
		String id = result(call("user/add-team", "company_id", team, "mobile", mobile, "password", password, "code",
				codeSentTo(backend, mobile), "name", name));
		call("common/examine-join-team", "item_id", backend.store.find("join", "user_id", id).getString("id"),
				"is_cross", "1");
		return id;
	}

	/** The approver agrees to or refuses the application of that workflow, through the stand-in. */
	public static void examine(Backend backend, String team, String approver, JSONObject flow, boolean agree)
			throws Exception {
		JSONObject node = backend.store.find("workflow_user", "workflow_id", flow.getString("id"));
		call("examine/examine-result", "user_id", approver, "company_id", team, "work_id", flow.getString("id"),
				"work_user_id", node.getString("id"), "is_cross", agree ? "1" : "0", "message", "");
	}

	/** Hands the result that a finished screen set to the screen that started it. */
	public static void returnTo(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Waits for a screen to finish, then hands its result to the screen that started it. */
	public static void returnWhenFinished(Activity finished, Activity caller) {
		waitFor(finished::isFinishing);
		returnTo(finished, caller);
	}

	/** Logs in through the login screen, as a person would, and gives the main screen that it opens. */
	public static MainActivity login(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return (MainActivity) next(login, MainActivity.class);
	}

	/** Opens an entry of the work tab's CRM grid. */
	public static Activity crm(MainActivity main, int position, Class<? extends Activity> expected) {
		click(main, R.id.tv_work);
		row(list(main, R.id.GV02), position).performClick();
		return next(main, expected);
	}

	/** The approvals hub (审批) from the work tab. */
	public static Activity hub(MainActivity main) {
		click(main, R.id.tv_work);
		row(list(main, R.id.GV01), 2).performClick();
		return next(main, ApprovalActivity.class);
	}

	/** Agrees or refuses (the approval screen's button) with an opinion, written in the opinion screen that it opens. */
	public static void decide(Activity approval, int button, Class<? extends Activity> opinionScreen, String opinion) {
		click(approval, button);
		writeOpinion(approval, opinionScreen, opinion);
	}

	/** Writes the approver's opinion in the screen that the agree or refuse button opened, and hands it back. */
	public static void writeOpinion(Activity approval, Class<? extends Activity> opinionScreen, String opinion) {
		Activity opinionForm = next(approval, opinionScreen);
		type(opinionForm, R.id.et, opinion);
		click(opinionForm, R.id.titlebar_right_Txt);
		waitFor(opinionForm::isFinishing);
		returnTo(opinionForm, approval);
	}

	/** A content provider that holds nothing; the tests' stand-ins for the phone's providers extend it. */
	public abstract static class EmptyProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's media store, as far as the camera's intent asks it: a scanned file gives no media to share. */
	public static class MediaScanner extends EmptyProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			return new Bundle();
		}
	}
}
