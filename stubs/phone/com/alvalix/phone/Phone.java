/*
 * Stand-in for the phone: Robolectric hosts the app here and lacks a phone's outside parts. This
 * class does those and no more: it launches the manifest's launcher, keeps the stack of the app's
 * own activities (results included), shows MainTabActivity's current tab inside it, prints the
 * screen (a video view as the file it plays, where and whether), taps, types, picks, swipes, drags
 * a finger across a view, goes back, waits for background work, hands the app what other apps
 * would give back (a picked file, a photo) and prints the intents meant for other apps and the
 * broadcasts the app sends (the media scanner). The device parts (media store, media durations and
 * pictures, geocoder, telephony, recorder, retriever) are in PhoneDevice. PhoneMain reads the same
 * actions as typed commands.
 */
package com.alvalix.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class Phone {

	/** One of the app's screens on the stack, with what started it. */
	static class Screen {
		ActivityController<? extends Activity> controller;
		Activity caller;
		Intent intent;
		int requestCode;
		/** The tabs' activities, kept while another tab shows, as a TabHost keeps them. */
		final Map<Integer, ActivityController<? extends Activity>> tabs = new HashMap<Integer, ActivityController<? extends Activity>>();
		ActivityController<? extends Activity> tab;
		int tabIndex = -1;

		Activity activity() {
			return controller.get();
		}
	}

	public final PhoneDevice device;
	final List<Screen> stack = new ArrayList<Screen>();
	/** Intents handed to other apps, in order. */
	public final List<Intent> outside = new ArrayList<Intent>();
	IntentForResult pendingOutside;
	Activity pendingCaller;
	int toastsSeen;
	int broadcastsSeen;
	final StringBuilder news = new StringBuilder();

	public Phone(PhoneDevice device) {
		this.device = device;
	}

	public void launch() {
		broadcastsSeen = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launcher, null, -1);
		settle();
	}

	/** Closes every screen and launches the app again; its stored data stay. */
	public void restart() {
		while (!stack.isEmpty()) {
			close(stack.get(stack.size() - 1));
		}
		launch();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** The activity the user is looking at: the tab's activity inside MainTabActivity. */
	public Activity foreground() {
		if (stack.isEmpty()) {
			return null;
		}
		Screen s = stack.get(stack.size() - 1);
		return s.tab != null ? s.tab.get() : s.activity();
	}

	void open(Intent intent, Activity caller, int requestCode) {
		Class<? extends Activity> cls = appActivity(intent);
		Screen s = new Screen();
		s.caller = caller;
		s.intent = intent;
		s.requestCode = requestCode;
		if (!stack.isEmpty()) {
			pause(stack.get(stack.size() - 1));
		}
		s.controller = Robolectric.buildActivity(cls, intent);
		stack.add(s);
		s.controller.setup();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> appActivity(Intent intent) {
		if (intent == null || intent.getComponent() == null
				|| !intent.getComponent().getClassName().startsWith("com.alvalix.")) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	void pause(Screen s) {
		if (s.tab != null) {
			s.tab.pause().stop();
		}
		s.controller.pause().stop();
	}

	void close(Screen s) {
		stack.remove(s);
		for (ActivityController<? extends Activity> tab : s.tabs.values()) {
			if (tab == s.tab) {
				tab.pause();
			}
			tab.stop().destroy();
		}
		s.controller.pause().stop().destroy();
	}

	/** Runs what is due on the main thread, then follows what the app asked for. */
	public void settle() {
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!takeStarted() && !takeFinished() && !syncTab()) {
				break;
			}
		}
		for (List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(); broadcastsSeen < sent
				.size(); broadcastsSeen++) {
			news.append("broadcast: ").append(describe(sent.get(broadcastsSeen))).append('\n');
		}
		for (List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts(); toastsSeen < toasts
				.size(); toastsSeen++) {
			Object text = ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text");
			View v = toasts.get(toastsSeen).getView();
			if (text == null && v instanceof TextView) {
				text = ((TextView) v).getText();
			}
			news.append("toast: ").append(text).append('\n');
		}
	}

	boolean takeStarted() {
		if (stack.isEmpty()) {
			return false;
		}
		IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
		if (started == null) {
			return false;
		}
		Intent intent = started.intent;
		if (appActivity(intent) != null) {
			open(intent, foreground(), started.requestCode);
		} else {
			outside.add(intent);
			news.append("intent to another app: ").append(describe(intent)).append('\n');
			if (started.requestCode >= 0) {
				pendingOutside = started;
				pendingCaller = foreground();
			}
		}
		return true;
	}

	boolean takeFinished() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen s = stack.get(i);
			if (!s.activity().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			close(s);
			if (s.requestCode >= 0 && s.caller != null) {
				shadowOf(s.caller).receiveResult(s.intent, shadowOf(s.activity()).getResultCode(),
						shadowOf(s.activity()).getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				Screen below = stack.get(stack.size() - 1);
				below.controller.restart().resume();
				if (below.tab != null) {
					below.tab.restart().resume();
				}
			}
			return true;
		}
		return false;
	}

	/** Shows the current tab's activity of a TabActivity inside its tab content, made at first use. */
	boolean syncTab() {
		if (stack.isEmpty() || !(top() instanceof TabActivity)) {
			return false;
		}
		Screen s = stack.get(stack.size() - 1);
		TabHost host = ((TabActivity) s.activity()).getTabHost();
		ShadowTabHost shadow = shadowOf(host);
		if (shadow.getCurrentTabSpec() == null || host.getCurrentTab() == s.tabIndex) {
			return false;
		}
		if (s.tab != null) {
			s.tab.pause();
		}
		s.tabIndex = host.getCurrentTab();
		s.tab = s.tabs.get(s.tabIndex);
		if (s.tab == null) {
			Intent intent = shadowOf(shadow.getCurrentTabSpec()).getContentAsIntent();
			s.tab = Robolectric.buildActivity(appActivity(intent), intent);
			s.tabs.put(s.tabIndex, s.tab);
			shadowOf(s.tab.get()).setParent(s.activity());
			s.tab.create().start().postCreate(null);
		}
		shadowOf((ActivityGroup) s.activity()).setCurrentActivity(s.tab.get());
		s.tab.resume();
		// Robolectric's TabActivity keeps its tabs on a TabHost of its own, outside the screen
		ViewGroup content = (ViewGroup) s.activity().findViewById(android.R.id.tabcontent);
		content.removeAllViews();
		content.addView(s.tab.get().getWindow().getDecorView());
		return true;
	}

	/** Lets time pass on the main thread until cond holds or seconds are up. */
	public boolean waitFor(BooleanSupplier cond, double seconds) {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (true) {
			settle();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits until the screen changes and then stays the same for a moment, or seconds are up. */
	public void waitScreen(double seconds) {
		final String before = screen();
		final String[] last = { before };
		final long[] since = { System.currentTimeMillis() };
		waitFor(() -> {
			String now = screen();
			if (!now.equals(last[0])) {
				last[0] = now;
				since[0] = System.currentTimeMillis();
			}
			return !now.equals(before) && System.currentTimeMillis() - since[0] > 600;
		}, seconds);
	}

	/** Lets a number of seconds pass. */
	public void sleep(double seconds) {
		waitFor(() -> false, seconds);
	}

	/** What happened since the last call: toasts and intents to other apps. */
	public String news() {
		String s = news.toString();
		news.setLength(0);
		return s;
	}

	// ---- reading the screen ----

	List<Dialog> dialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && !showing.contains(d)) {
				showing.add(d);
			}
		}
		return showing;
	}

	/** The roots the user sees: the top activity's window, then open dialogs. */
	List<View> roots() {
		List<View> roots = new ArrayList<View>();
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		for (Dialog d : dialogs()) {
			roots.add(d.getWindow().getDecorView());
		}
		return roots;
	}

	public String screen() {
		StringBuilder out = new StringBuilder();
		if (top() == null) {
			return "(no app on screen)\n";
		}
		out.append("== ").append(foreground().getClass().getSimpleName()).append(" ==\n");
		Screen s = stack.get(stack.size() - 1);
		if (s.tab != null) {
			out.append("tabs:");
			List<?> specs = ReflectionHelpers.getField(shadowOf(((TabActivity) s.activity()).getTabHost()),
					"tabSpecs");
			for (int i = 0; i < specs.size(); i++) {
				out.append(i == s.tabIndex ? " [*" : " [")
						.append(shadowOf((TabHost.TabSpec) specs.get(i)).getIndicatorLabel()).append("]");
			}
			out.append('\n');
		}
		List<View> roots = roots();
		for (int i = 0; i < roots.size(); i++) {
			if (i > 0) {
				out.append("-- dialog --\n");
			}
			print(roots.get(i), out, "");
		}
		return out.toString();
	}

	String idName(View v) {
		if (v.getId() <= 0) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	void print(View v, StringBuilder out, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		String label = id == null ? "" : "[" + id + "] ";
		if (v instanceof AbsSpinner) {
			AbsSpinner sp = (AbsSpinner) v;
			out.append(indent).append(label).append("spinner: ").append(itemText(sp.getSelectedView(), sp.getSelectedItem()))
					.append(" | choices:");
			for (int i = 0; i < sp.getCount(); i++) {
				out.append(' ').append(i).append('=').append(sp.getAdapter().getItem(i));
			}
			out.append('\n');
			return;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			out.append(indent).append(label).append("list, ").append(count).append(" rows\n");
			for (int i = 0; i < count; i++) {
				View row = rowView(list, i);
				out.append(indent).append("  row ").append(i).append(':').append(file(adapter.getItem(i))).append('\n');
				if (row != null) {
					print(row, out, indent + "    ");
				} else {
					out.append(indent).append("    ").append(adapter.getItem(i)).append('\n');
				}
			}
			return;
		}
		if (v instanceof WebView) {
			out.append(indent).append(label).append("web page: ").append(shadowOf((WebView) v).getLastLoadedUrl())
					.append('\n');
			return;
		}
		if (v instanceof VideoView) {
			ShadowVideoView video = shadowOf((VideoView) v);
			int at = ((VideoView) v).getCurrentPosition();
			out.append(indent).append(label).append("video: ")
					.append(video.getVideoPath() != null ? video.getVideoPath() : video.getVideoURIString())
					.append(String.format(" at %d:%02d.%03d ", at / 60000, at / 1000 % 60, at % 1000))
					.append(((VideoView) v).isPlaying() ? "(playing)" : video.getCurrentVideoState() == ShadowVideoView.PAUSE ? "(paused)"
							: "(stopped)").append('\n');
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String kind = v instanceof EditText ? "field" : v instanceof CompoundButton ? "check"
					: v.isClickable() ? "button" : "text";
			CharSequence text = t.getText();
			if (text.length() == 0 && !(v instanceof EditText) && id == null) {
				return;
			}
			out.append(indent).append(label).append(kind).append(": ").append(text);
			if (v instanceof EditText && text.length() == 0 && t.getHint() != null) {
				out.append("(hint: ").append(t.getHint()).append(')');
			}
			if (v instanceof Checkable && ((Checkable) v).isChecked()) {
				out.append(" (checked)");
			}
			if (!v.isEnabled()) {
				out.append(" (disabled)");
			}
			out.append('\n');
			return;
		}
		if (v instanceof ImageView && (id != null || v.isClickable())) {
			out.append(indent).append(label).append("image").append(v.isClickable() ? " (tappable)" : "")
					.append(((ImageView) v).getDrawable() == null ? "" : " (shown)").append('\n');
			return;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (id != null && !(g instanceof ViewPager) && (g.isClickable() || g.getChildCount() == 0)) {
				out.append(indent).append(label).append(g.getClass().getSimpleName())
						.append(g.isClickable() ? " (tappable)" : "").append('\n');
			}
			for (int i = firstShown(g); i < g.getChildCount(); i++) {
				View child = g.getChildAt(i);
				if (g instanceof ViewPager && !onPage((ViewPager) g, child)) {
					continue;
				}
				print(child, out, indent);
			}
		}
	}

	/** The file a list row stands for (a picture or video of a gallery), as " PATH", else "". */
	static String file(Object item) {
		Object path = item;
		try {
			if (item != null && !(item instanceof String)) {
				path = item.getClass().getMethod("getPath").invoke(item);
			}
		} catch (ReflectiveOperationException e) {
			return "";
		}
		return path instanceof String && new File((String) path).isFile() ? " " + path : "";
	}

	static String itemText(View selected, Object item) {
		if (selected instanceof TextView) {
			return ((TextView) selected).getText().toString();
		}
		return String.valueOf(item);
	}

	/** The first child not hidden under a later one that fills a frame with a background. */
	static int firstShown(ViewGroup g) {
		if (g instanceof android.widget.FrameLayout && g.getWidth() > 0) {
			for (int i = g.getChildCount() - 1; i > 0; i--) {
				View c = g.getChildAt(i);
				if (c.getVisibility() == View.VISIBLE && c.getBackground() != null && c.getWidth() == g.getWidth()
						&& c.getHeight() == g.getHeight()) {
					return i;
				}
			}
		}
		return 0;
	}

	static boolean onPage(ViewPager pager, View child) {
		return pager.getWidth() == 0 || child.getLeft() - pager.getScrollX() == 0;
	}

	/** A list row: the laid-out child when the row is on screen, else one made by the adapter. */
	View rowView(AdapterView<?> list, int position) {
		int first = list.getFirstVisiblePosition();
		if (position >= first && position - first < list.getChildCount()) {
			return list.getChildAt(position - first);
		}
		try {
			return list.getAdapter().getView(position, null, list);
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- acting ----

	/** Finds a view by its id name, or else by its text (a field also by its hint), on screen. */
	public View find(String key) {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), key);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	View find(View v, String key) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (key.equals(idName(v))
				|| v instanceof TextView && key.equals(((TextView) v).getText().toString())
				|| v instanceof EditText && key.equals(String.valueOf(((EditText) v).getHint()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = firstShown(g); i < g.getChildCount(); i++) {
				if (g instanceof ViewPager && !onPage((ViewPager) g, g.getChildAt(i))) {
					continue;
				}
				View found = find(g.getChildAt(i), key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	View need(String key) {
		View v = find(key);
		if (v == null) {
			throw new IllegalArgumentException("nothing on screen is called " + key);
		}
		return v;
	}

	public void tap(String key) {
		View v = find(key);
		if (v == null && stack.size() > 0 && stack.get(stack.size() - 1).tab != null) {
			TabHost host = ((TabActivity) top()).getTabHost();
			List<?> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
			for (int i = 0; i < specs.size(); i++) {
				if (key.equals(shadowOf((TabHost.TabSpec) specs.get(i)).getIndicatorLabel())) {
					host.setCurrentTab(i);
					settle();
					return;
				}
			}
		}
		if (v == null && tapLink(key)) {
			return;
		}
		if (v == null) {
			need(key);
		}
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		settle();
	}

	/** Taps the link of a text whose words are key. */
	boolean tapLink(String key) {
		for (View root : roots()) {
			for (TextView t : texts(root, new ArrayList<TextView>())) {
				if (!(t.getText() instanceof Spanned)) {
					continue;
				}
				Spanned text = (Spanned) t.getText();
				for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
					if (key.equals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())) {
						span.onClick(t);
						settle();
						return true;
					}
				}
			}
		}
		return false;
	}

	List<TextView> texts(View v, List<TextView> found) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			found.add((TextView) v);
		} else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	public void type(String key, String text) {
		TextView v = (TextView) need(key);
		v.requestFocus();
		v.setText(text);
		if (v instanceof EditText) {
			((EditText) v).setSelection(v.getText().length());
		}
		settle();
	}

	/** Picks a row of a list, an item of a spinner, or an entry of a dialog's list. */
	public void pick(String key, int position) {
		AdapterView<?> view = null;
		if (key == null) {
			for (Dialog d : dialogs()) {
				if (d instanceof AlertDialog && ((AlertDialog) d).getListView() != null) {
					view = ((AlertDialog) d).getListView();
				}
			}
		} else {
			View v = need(key);
			while (!(v instanceof AdapterView)) {
				v = (View) v.getParent();
			}
			view = (AdapterView<?>) v;
		}
		if (view instanceof AbsSpinner) {
			view.setSelection(position);
			AdapterView.OnItemSelectedListener l = view.getOnItemSelectedListener();
			settle();
			if (l != null && ReflectionHelpers.<Integer> getField(view, "mOldSelectedPosition") != position) {
				l.onItemSelected(view, view.getSelectedView(), position, view.getItemIdAtPosition(position));
			}
		} else if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			View row = rowView(list, position);
			if (row != null && row.hasOnClickListeners()) {
				row.performClick(); // a row that handles its own clicks gets the finger's tap
			} else {
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			}
		}
		settle();
	}

	/** Drags the pager a page on (or back), as a finger does, and lets the page settle. */
	public void swipe(boolean forward) {
		ViewPager pager = findPager(top().getWindow().getDecorView());
		slide(pager, forward ? 0.9f : 0.1f, forward ? 0.1f : 0.9f);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			pager.computeScroll();
		}
		settle();
	}

	/** Drags a finger across a view at its middle height, from one fraction of its width to another (0 to 1). */
	public void drag(String key, float from, float to) {
		slide(need(key), from, to);
		settle();
	}

	/** A finger's slide across a view at its middle height: down, eight moves, up, 10 ms apart. */
	static void slide(View v, float from, float to) {
		float y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * v.getWidth(), y, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					(from + (to - from) * i / 8) * v.getWidth(), y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, to * v.getWidth(), y, 0));
	}

	/** Pulls a list down at its top, as a finger does: the layout's refresh, when it allows one. */
	public void pull(String key) {
		SwipeRefreshLayout layout = (SwipeRefreshLayout) need(key);
		if (layout.isEnabled()) {
			ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener> getField(layout, "mListener").onRefresh();
		}
		settle();
	}

	ViewPager findPager(View v) {
		if (v instanceof ViewPager && v.getVisibility() == View.VISIBLE) {
			return (ViewPager) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	public void back() {
		List<Dialog> open = dialogs();
		if (!open.isEmpty()) {
			open.get(open.size() - 1).onBackPressed();
		} else if (foreground() != top()) {
			foreground().onBackPressed();
			if (foreground().isFinishing()) {
				top().finish();
			}
		} else {
			top().onBackPressed();
		}
		settle();
	}

	/**
	 * Answers the last intent that asked another app for a result: a photo taken by the camera
	 * (copied to the output the app named), a recording (kept among the user's videos) or a file
	 * picked in the gallery, as the media store's entry where the file is one of the user's files.
	 */
	public void result(String path) throws IOException {
		if (pendingOutside == null) {
			throw new IllegalStateException("no other app was asked for a result");
		}
		Intent asked = pendingOutside.intent;
		Intent data = new Intent();
		if (path == null) {
			answer(Activity.RESULT_CANCELED, null);
			return;
		}
		File file = new File(path);
		Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			Files.copy(file.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
			data.putExtra("data", android.graphics.BitmapFactory.decodeFile(path));
		} else if (MediaStore.ACTION_VIDEO_CAPTURE.equals(asked.getAction()) && "file".equals(device.uriOf(file).getScheme())) {
			// A camera saves its recording among the user's videos and answers with that entry.
			File saved = new File(PhoneDevice.media, "VID_" + System.currentTimeMillis() + "_" + file.getName());
			Files.copy(file.toPath(), saved.toPath());
			file = saved;
		}
		data.setData(device.uriOf(file));
		answer(Activity.RESULT_OK, data);
	}

	void answer(int code, Intent data) {
		IntentForResult asked = pendingOutside;
		pendingOutside = null;
		shadowOf(pendingCaller).receiveResult(asked.intent, code, data);
		settle();
	}

	/** Writes a PNG of the screen; needs Robolectric's native graphics. */
	public void png(File file) throws IOException {
		View root = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			Canvas c = new Canvas(bitmap);
			c.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(c);
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static String describe(Intent intent) {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\" for "
					+ (inner == null ? "nothing" : describe(inner));
		}
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			s.append(' ').append(intent.getData());
		}
		if (intent.getType() != null) {
			s.append(" type=").append(intent.getType());
		}
		if (intent.getPackage() != null) {
			s.append(" package=").append(intent.getPackage());
		}
		if (intent.getComponent() != null) {
			s.append(" to=").append(intent.getComponent().flattenToShortString());
		}
		if (intent.getExtras() != null) {
			Map<String, Object> extras = new HashMap<String, Object>();
			for (String k : intent.getExtras().keySet()) {
				Object v = intent.getExtras().get(k);
				extras.put(k, v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : v);
			}
			s.append(' ').append(extras);
		}
		return s.toString();
	}
}
