package com.mb.host;

/*
 * The start command (the README's): plays the phone for the app under Robolectric. Run only when
 * named: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false [-Dhost.xxx=...]
 * 1. PhoneHost.install(): the contacts and call-log stand-ins with the sample data, the SIM country
 *    (host.country, default us);
 * 2. starts the manifest's launcher, or the activity host.activity names (a full class name), with
 *    host.action, host.data and host.type for the intent when given;
 * 3. lets the looper and the background work finish, then taps the views host.tap names, in order
 *    (comma-separated id names; "list#N" taps data row N of that list, counted from 0 after its header
 *    rows; "list#N/ID" taps the view ID inside that row; a trailing "+" makes it a long press), letting everything finish after each; the app's own
 *    activities that get started are started too (and a finished one hands its result back). Further
 *    steps do what the phone gives the user: "key:NAME" presses a key (KEYCODE_NAME, down and up) on
 *    the showing dialog or the top activity; "menu:ID" picks item ID of the showing popup menu, else of
 *    the top activity's options menu; "ID=TEXT" types TEXT into the text field ID (or the one inside
 *    it); "text:WORDS" taps the view showing WORDS (its list row, if it lies in one); "drag:ID" drags
 *    view ID up by about its height with touch events; "rotate" turns the phone between portrait and
 *    landscape and hands the top activity the new configuration (the one below gets it when it shows);
 * 4. draws the screen (the top activity, with the dialog or popup menu on top if one shows) into
 *    target/screen.png, prints the texts it shows ("TEXT ...", a popup menu's entries as "MENU ...")
 *    and the intents the app started ("INTENT ...").
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

	private static final String LAUNCHER = "com.mb.viewpager.ViewPagerStyle1Activity";

	private Application app;
	/** The app's activities started so far that have not finished, the top one last. */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The intent each activity of the stack was started with. */
	private final List<Intent> startedWith = new ArrayList<Intent>();
	/** The orientation each activity of the stack last got: one below the top gets a turn when it shows again. */
	private final List<Integer> orientations = new ArrayList<Integer>();
	private Activity last;

	@Test
	public void run() throws Exception {
		PhoneHost.install();
		app = RuntimeEnvironment.getApplication();

		String name = property("host.activity");
		Intent intent = new Intent();
		if (name == null) {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			name = launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : LAUNCHER;
			if (property("host.action") == null) {
				intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			}
		}
		if (property("host.action") != null) {
			intent.setAction(property("host.action"));
		}
		String data = property("host.data");
		String type = property("host.type");
		if (data != null && type != null) {
			intent.setDataAndType(Uri.parse(data), type);
		} else if (data != null) {
			intent.setData(Uri.parse(data));
		} else if (type != null) {
			intent.setType(type);
		}
		intent.setComponent(new ComponentName(app.getPackageName(), name));
		start(intent);
		settle();

		String taps = property("host.tap");
		if (taps != null) {
			for (String step : taps.split(",")) {
				if (step.trim().length() > 0) {
					step(step.trim());
					settle();
				}
			}
		}
		draw(new File(System.getProperty("user.dir"), "target/screen.png"));
	}

	private static String property(String key) {
		String value = System.getProperty(key);
		return value == null || value.trim().length() == 0 ? null : value.trim();
	}

	private Activity top() {
		return stack.isEmpty() ? last : stack.get(stack.size() - 1).get();
	}

	private void start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).stop();
		}
		stack.add(controller);
		startedWith.add(intent);
		orientations.add(app.getResources().getConfiguration().orientation);
		last = controller.get();
		System.out.println("START " + cls.getName());
	}

	/** Lets everything run; starts the app's own activities it asked for and closes finished ones. */
	private void settle() throws ClassNotFoundException {
		while (true) {
			PhoneHost.idle();
			// Two seconds pass on the clock, so that scrolls and other animations come to rest; a frame
			// is drawn, as the phone does, which moves the scrolls that advance as they draw (the pager's).
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			View decor = top().getWindow().getDecorView();
			if (decor.getWidth() > 0 && decor.getHeight() > 0) {
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			PhoneHost.idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				System.out.println("INTENT " + describe(next));
				ComponentName component = next.getComponent();
				if (component != null && component.getPackageName().equals(app.getPackageName())) {
					start(next);
				}
				continue;
			}
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				System.out.println("INTENT (service) " + describe(service));
				continue;
			}
			if (!stack.isEmpty() && top().isFinishing()) {
				finishTop();
				continue;
			}
			return;
		}
	}

	private void finishTop() {
		ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
		Intent doneIntent = startedWith.remove(startedWith.size() - 1);
		orientations.remove(orientations.size() - 1);
		System.out.println("FINISH " + done.get().getClass().getName());
		done.pause();
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
			try {
				shadowOf(back.get()).receiveResult(doneIntent, shadowOf(done.get()).getResultCode(),
						shadowOf(done.get()).getResultIntent());
			} catch (RuntimeException notForResult) {
				// started with startActivity: no result to hand back
			}
			back.restart().resume();
			Configuration now = app.getResources().getConfiguration();
			if (orientations.get(orientations.size() - 1) != now.orientation) {
				orientations.set(orientations.size() - 1, now.orientation);
				back.configurationChange(new Configuration(now));
			}
			last = back.get();
		}
		done.stop().destroy();
	}

	/** One step of host.tap: the forms that the class comment lists. */
	private void step(String step) throws Exception {
		int equals = step.indexOf('=');
		if (step.startsWith("key:")) {
			key(step.substring(4));
		} else if (step.startsWith("menu:")) {
			menu(step.substring(5));
		} else if (step.startsWith("text:")) {
			tapText(step);
		} else if (step.startsWith("drag:")) {
			drag(step.substring(5));
		} else if (step.equals("rotate")) {
			rotate();
		} else if (equals > 0) {
			type(step.substring(0, equals), step.substring(equals + 1));
		} else {
			tap(step);
		}
	}

	private void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new AssertionError("host.tap: no key " + name);
		}
		System.out.println("KEY " + name);
		PopupMenu popup = showingPopupMenu();
		if (popup != null && code == KeyEvent.KEYCODE_BACK) {
			popup.dismiss();
			return;
		}
		Dialog dialog = showingDialog();
		View window = (dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView();
		long down = SystemClock.uptimeMillis();
		window.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		window.dispatchKeyEvent(new KeyEvent(down, down + 100, KeyEvent.ACTION_UP, code, 0));
	}

	private void menu(String name) {
		int id = idOf(name);
		System.out.println("MENU PICK " + name);
		PopupMenu popup = showingPopupMenu();
		if (popup == null) {
			shadowOf(top()).clickMenuItem(id);
			return;
		}
		android.view.MenuItem item = popup.getMenu().findItem(id);
		if (item == null || !item.isVisible()) {
			throw new AssertionError("host.tap: the popup menu has no item " + name);
		}
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		popup.dismiss();
	}

	private PopupMenu showingPopupMenu() {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		return popup != null && shadowOf(popup).isShowing() ? popup : null;
	}

	private void type(String name, String text) {
		View view = viewOf(name);
		TextView field = view instanceof TextView ? (TextView) view : editTextIn(view);
		if (field == null) {
			throw new AssertionError("host.tap: no text field in " + name);
		}
		System.out.println("TYPE " + name + "=" + text);
		field.requestFocus();
		for (int i = 0; i < text.length(); i++) {
			field.append(text.substring(i, i + 1));
		}
	}

	private static EditText editTextIn(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing the words (the dialog's first): its list row, or the nearest view that takes taps. */
	private void tapText(String step) throws Exception {
		boolean longPress = step.endsWith("+");
		String words = step.substring(5, longPress ? step.length() - 1 : step.length());
		Dialog dialog = showingDialog();
		View found = dialog != null ? withText(dialog.getWindow().getDecorView(), words) : null;
		if (found == null) {
			found = withText(top().getWindow().getDecorView(), words);
		}
		if (found == null) {
			throw new AssertionError("host.tap: no text \"" + words + "\" on the screen");
		}
		System.out.println("TAP " + step);
		for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				tapRow(list, list.getPositionForView(v), v, longPress);
				return;
			}
			if (v.hasOnClickListeners() || v.isClickable() || (longPress && v.isLongClickable())) {
				press(v, longPress);
				return;
			}
		}
		throw new AssertionError("host.tap: nothing takes a tap at \"" + words + "\"");
	}

	private static View withText(View view, String words) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(words)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), words);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Drags the view up by about its height, as a finger does: down, a few moves, up. */
	private void drag(String name) {
		View view = viewOf(name);
		System.out.println("DRAG " + name);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float from = at[1] + view.getHeight() * 0.9f;
		float to = at[1] + view.getHeight() * 0.1f;
		View window = view.getRootView();
		long down = SystemClock.uptimeMillis();
		touch(window, down, down, MotionEvent.ACTION_DOWN, x, from);
		for (int i = 1; i <= 10; i++) {
			touch(window, down, down + i * 30, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10);
		}
		touch(window, down, down + 330, MotionEvent.ACTION_UP, x, to);
	}

	private static void touch(View window, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		window.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Turns the phone; the top activity gets the new configuration as its manifest entry asks. */
	private void rotate() {
		boolean landscape = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		System.out.println("ROTATE " + (landscape ? "portrait" : "landscape"));
		RuntimeEnvironment.setQualifiers(landscape ? "+port" : "+land");
		if (!stack.isEmpty()) {
			orientations.set(orientations.size() - 1, app.getResources().getConfiguration().orientation);
			stack.get(stack.size() - 1).configurationChange(new Configuration(app.getResources().getConfiguration()));
			last = top();
		}
	}

	private int idOf(String name) {
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(name, "id", "android");
		}
		if (id == 0) {
			throw new AssertionError("host.tap: no id named " + name);
		}
		return id;
	}

	/** The view with that id name in the showing dialog, else in the top activity. */
	private View viewOf(String name) {
		int id = idOf(name);
		View view = null;
		Dialog dialog = showingDialog();
		if (dialog != null) {
			view = dialog.getWindow().getDecorView().findViewById(id);
		}
		if (view == null) {
			view = top().getWindow().getDecorView().findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("host.tap: no view " + name + " on the screen");
		}
		return view;
	}

	private static void press(View view, boolean longPress) {
		if (longPress) {
			view.performLongClick();
		} else {
			view.performClick();
		}
	}

	private void tap(String step) throws Exception {
		boolean longPress = step.endsWith("+");
		String name = longPress ? step.substring(0, step.length() - 1) : step;
		Integer item = null;
		String inRow = null;
		int slash = name.indexOf('/');
		if (slash >= 0) {
			inRow = name.substring(slash + 1);
			name = name.substring(0, slash);
		}
		int hash = name.indexOf('#');
		if (hash >= 0) {
			item = Integer.valueOf(name.substring(hash + 1));
			name = name.substring(0, hash);
		}
		View view = viewOf(name);
		System.out.println("TAP " + step);
		if (item == null) {
			press(view, longPress);
			return;
		}
		AdapterView<?> list = (AdapterView<?>) view;
		int position = item + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
		if (list.getAdapter() == null || position >= list.getAdapter().getCount()) {
			throw new AssertionError("host.tap: " + name + " has no item " + item);
		}
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		if (child == null) {
			child = list.getAdapter().getView(position, null, list);
		}
		if (inRow != null) {
			press(child.findViewById(app.getResources().getIdentifier(inRow, "id", app.getPackageName())), longPress);
			return;
		}
		tapRow(list, position, child, longPress);
	}

	/** A row whose view has its own listener takes the touch itself, as on a phone; any other goes through the list. */
	private static void tapRow(AdapterView<?> list, int position, View child, boolean longPress) throws Exception {
		long rowId = list.getAdapter().getItemId(position);
		if (longPress ? child.isLongClickable() : child.hasOnClickListeners()) {
			press(child, longPress);
		} else if (!longPress) {
			list.performItemClick(child, position, rowId);
		} else if (list instanceof AbsListView) {
			// What AbsListView does when a row is held: the item long-click listener, else the context menu.
			Method hold = AbsListView.class.getDeclaredMethod("performLongPress", View.class, int.class, long.class);
			hold.setAccessible(true);
			hold.invoke(list, child, position, rowId);
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, child, position, rowId);
		} else {
			list.showContextMenuForChild(child);
		}
	}

	/** The dialog showing over the top activity; one of an activity below it is hidden. */
	private Dialog showingDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		android.content.Context owner = dialog.getContext();
		while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
			owner = ((android.content.ContextWrapper) owner).getBaseContext();
		}
		return owner == top() ? dialog : null;
	}

	private void draw(File png) throws Exception {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		View decor = top().getWindow().getDecorView();
		layOut(decor, dm.widthPixels, dm.heightPixels, true);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		decor.draw(canvas);
		printTexts(decor);
		Dialog dialog = showingDialog();
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			layOut(top, decor.getWidth(), decor.getHeight(), false);
			canvas.drawColor(0x99000000);
			canvas.save();
			canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
			canvas.restore();
			System.out.println("DIALOG");
			printTexts(top);
		}
		PopupMenu popup = showingPopupMenu();
		if (popup != null) {
			List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
			View window = windows.isEmpty() ? null : windows.get(windows.size() - 1);
			if (window != null && window.getClass().getName().contains("Popup") && window.getWidth() > 0) {
				android.view.WindowManager.LayoutParams at = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
				canvas.save();
				canvas.translate(at.x, at.y);
				window.draw(canvas);
				canvas.restore();
			}
			Menu menu = popup.getMenu();
			for (int i = 0; i < menu.size(); i++) {
				if (menu.getItem(i).isVisible()) {
					System.out.println("MENU " + menu.getItem(i).getTitle() + " (" + app.getResources().getResourceEntryName(menu.getItem(i).getItemId()) + ")");
				}
			}
		}
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREEN " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** Gives a view that the window has not laid out the screen's size (or, for a dialog, at most it). */
	private static void layOut(View view, int width, int height, boolean exact) {
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			return;
		}
		int mode = exact ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, mode),
				View.MeasureSpec.makeMeasureSpec(height, mode));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/** Prints the text of every text view that shows on the screen, in tree order. */
	private static void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("TEXT " + text.getText().toString().replace('\n', ' '));
			} else if (text.getHint() != null && text.getHint().length() > 0) {
				System.out.println("TEXT (hint) " + text.getHint().toString().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder();
		if (intent.getAction() != null) {
			sb.append("action=").append(intent.getAction()).append(' ');
		}
		if (intent.getData() != null) {
			sb.append("data=").append(intent.getData()).append(' ');
		}
		if (intent.getType() != null) {
			sb.append("type=").append(intent.getType()).append(' ');
		}
		if (intent.getComponent() != null) {
			sb.append("component=").append(intent.getComponent().getClassName()).append(' ');
		}
		Bundle extras = intent.getExtras();
		if (extras != null && !extras.isEmpty()) {
			sb.append("extras={");
			boolean first = true;
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				sb.append(first ? "" : ", ").append(key).append('=')
						.append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : String.valueOf(value));
				first = false;
			}
			sb.append('}');
		}
		return sb.toString().trim();
	}
}
