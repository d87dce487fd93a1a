package com.talvalor.officetwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.activity.start.LoginActivity;
import com.talvalor.officetwo.server.Backend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("no view to click", view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the dialog that shows last (the app's confirm dialogs). */
	public static void clickInDialog(int id) {
		View view = ShadowDialog.getLatestDialog().findViewById(id);
		assertNotNull("no view to click in the dialog", view);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of a list's row, as its adapter makes it (a header such as XListView's is not counted). */
	public static View row(AdapterView<?> list, int position) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter.getView(position, null, list);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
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

	/** Makes an account with a team of its own, of which it is the administrator; gives the team's id. */
	public static String teamOf(Backend backend, String mobile, String password, String name, String team)
			throws Exception {
		call("message/send-code01", "mobile", mobile, "flag", "1", "type", "2");
		String answer = call("user/signup", "mobile", mobile, "password", password, "code", codeSentTo(backend, mobile));
		String userId = com.alibaba.fastjson.JSON.parseObject(answer).getJSONObject("result").getString("id");
		return com.alibaba.fastjson.JSON.parseObject(call("department/depart-write", "user_id", userId, "contacts", name,
				"name", team)).getString("result");
	}

	/** Makes an account that asks to join the team and is let in; gives the account's id. */
	public static String memberOf(Backend backend, String team, String mobile, String password, String name)
			throws Exception {
		call("message/send-code01", "mobile", mobile, "flag", "1", "type", "2");
		String id = com.alibaba.fastjson.JSON.parseObject(call("user/add-team", "company_id", team, "mobile", mobile,
				"password", password, "code", codeSentTo(backend, mobile), "name", name)).getString("result");
		call("common/examine-join-team", "item_id", backend.store.find("join", "user_id", id).getString("id"),
				"is_cross", "1");
		return id;
	}

	/** Hands the result that a finished screen set to the screen that started it. */
	public static void returnTo(Activity finished, Activity caller) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Logs in through the login screen, as a person would, and gives the main screen that it opens. */
	public static MainActivity login(String mobile, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return (MainActivity) next(login, MainActivity.class);
	}
}
