/*
 * Runs the app's background JSON tasks against unreachable and stub endpoints and records what
 * reaches the shared callback. A helper executes a task, drives the main looper until the task
 * finishes, and reports any new toast. The first test shows that failed requests either toast,
 * call back, or both, depending on the task and command. The second shows that post answers are
 * passed on whole even when their text contains the word "Error".
 */
package com.alvalix.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import com.alvalix.Users;
import com.alvalix.phone.PhoneDevice;
import com.alvalix.phone.PhoneRunner;
import com.alvalix.util.ConnectionHelper;

@RunWith(PhoneRunner.class)
public class AsyncJSONTaskTest {

	/**
	 * An endpoint the tests expect to fail, so each task takes its error path.
	 */
	static final String NONE = "https://api.exampleapp.example:8080/angle/v1/none";
	final List<JSONObject> got = new ArrayList<JSONObject>();
	final TaskCallback callback = json -> got.add(json);
	/**
	 * Every task gets this one plain activity as its context; results from all runs collect in the
	 * same list.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Runs the task to its end; answers the toast it showed, else "". */
	String run(AsyncTask<String, Void, JSONObject> task, String... params) throws InterruptedException {
		// Counts toasts before the run, so a toast left by an earlier run is not mistaken for one
		// from this task.
		int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		task.execute(params);
		// Sleeps and idles the main looper until the task is FINISHED; without idling, the
		// main-thread step of the task would never run and the loop would not end.
		while (task.getStatus() != AsyncTask.Status.FINISHED) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() > toasts
				? ShadowToast.getTextOfLatestToast() : "";
	}

	@Test
	public void errorAnswersReachTheCallbackOnlyForTheCommandsThatTakeThem() throws Exception {
		assertEquals("Server is not available", run(new AsyncJSONTask(activity, false, callback), "profile", NONE));
		assertEquals("Error Please try after sometime", run(new AsyncJSONTask(activity, false, callback), "conversation_criteria", NONE));
		// Exactly one of the two failed GET runs above reached the callback.
		assertEquals(1, got.size());
		assertEquals("", run(new AsyncSimpleJSONPostTask(activity, false, callback), "selection_cmd", NONE, "{}"));
		assertEquals("Server is not available", run(new AsyncSimpleJSONPostTask(activity, false, callback), "message", NONE, "{}"));
		// The count grows by one across the two post runs, so exactly one of them called back.
		assertEquals(2, got.size());
		assertEquals("", run(new AsyncJSONTaskWithProgress(activity, false, callback), "conversation_detail", NONE));
		// A conversation id the server does not have gives a toast, while the unreachable URL just
		// above gives none.
		assertEquals("Server is not available", run(new AsyncJSONTaskWithProgress(activity, false, callback), "conversation_detail",
				"https://backend.example:8080/angle/v1/home/profile/1/conversations/999999/type/1"));
		assertEquals(3, got.size());
	}

	@Test
	public void postAnswersReachTheCallbackWhateverTheirTextSays() throws Exception {
		// The Cyrillic first name tests non-ASCII text in the request, and the department contains
		// "Error", which the reply must carry unchanged.
		Users.create(new PhoneDevice(new File("target/phone-media")), "+12125550601", "Олег", "Lee", "Technology",
				"Error Analysis", 40.7, -74);
		String url = ConnectionHelper.getCompleteUrl("v1/home/conversations/profiles/criteria");
		// A loosely quoted criteria body that filters profiles by the first name above.
		String body = "{criteriaList:[{filterName:first_name,filterValue:'Олег'}]}";
		assertEquals("", run(new AsyncPostTask(activity, false, callback), "opinion_participants", url, body));
		assertEquals("", run(new AsyncJSONPostTask(activity, false, callback), "message", url, body));
		assertEquals(2, got.size());
		assertEquals("Error Analysis", got.get(0).getJSONArray("values").getJSONObject(0).getString("department"));
		// Both post tasks must hand the callback the same reply.
		assertEquals(got.get(0).toString(), got.get(1).toString());
	}
}
