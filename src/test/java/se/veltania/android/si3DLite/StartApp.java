package se.veltania.android.si3DLite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: starts the activity that the manifest names for the
 * launcher intent, as a device's launcher would, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Resolves the launcher intent through the package manager and starts that activity. */
	static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, info.activityInfo.name);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		System.out.println(activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String name = view.getId() == View.NO_ID ? ""
				: view.getResources().getResourceEntryName(view.getId()) + " ";
		String text = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + name + view.getClass().getSimpleName() + " " + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
