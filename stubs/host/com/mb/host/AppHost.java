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
 *    activities that get started are started too (and a finished one hands its result back);
 * 4. draws the screen (the top activity, with the dialog on top if one shows) into target/screen.png,
 *    prints the texts it shows ("TEXT ...") and the intents the app started ("INTENT ...").
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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
					tap(step.trim());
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
		last = controller.get();
		System.out.println("START " + cls.getName());
	}

	/** Lets everything run; starts the app's own activities it asked for and closes finished ones. */
	private void settle() throws ClassNotFoundException {
		while (true) {
			PhoneHost.idle();
			// Two seconds pass on the clock, so that scrolls and other animations come to rest.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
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
			last = back.get();
		}
		done.stop().destroy();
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
		int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = app.getResources().getIdentifier(name, "id", "android");
		}
		if (id == 0) {
			throw new AssertionError("host.tap: no id named " + name);
		}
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
		System.out.println("TAP " + step);
		if (item == null) {
			if (longPress) {
				view.performLongClick();
			} else {
				view.performClick();
			}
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
			View target = child.findViewById(app.getResources().getIdentifier(inRow, "id", app.getPackageName()));
			if (longPress) {
				target.performLongClick();
			} else {
				target.performClick();
			}
			return;
		}
		long rowId = list.getAdapter().getItemId(position);
		if (!longPress) {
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
