/*
 * Starts the app under Robolectric the way a device would and reports what it shows. It can first
 * import a values file, then launches Main with an optional "insert" extra and lets the main
 * looper run. It prints every visible text, then the toolbar's menu titles. It draws the screen
 * into a bitmap twice so the chart's animations can finish, lays any open dialog on top of a
 * dimmed screen, and saves the result as a PNG. All of this runs in the single start method and
 * printTexts.
 */
package net.cachapa.libra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.FileOutputStream;
import java.time.Duration;

import net.cachapa.libra.business.manager.ValuesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: starts the program the way Android would, with Robolectric as its host (the
 * application, then Main from the launcher), prints the texts on screen and writes a screenshot.
 * Options (system properties): values=<csv file> imports the file through the app first (like
 * the database list's import), insert=true starts Main with the reminder's "insert" extra,
 * screenshot=<png file> (default target/screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		if (System.getProperty("values") != null) {
			// The import runs before Main is built, so Main reads the imported values when it
			// first loads.
			ValuesManager.getInstance(RuntimeEnvironment.getApplication()).importFromFile(System.getProperty("values"));
		}
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), Main.class);
		if (Boolean.getBoolean("insert")) {
			intent.putExtra("insert", true);
		}
		// setup() takes Main through create, start and resume. The idle that follows runs the
		// tasks they posted, such as the insert dialog that the extra opens.
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = main.getWindow().getDecorView();
		System.out.println("== Main");
		printTexts(screen);
		// The toolbar under appcompat's action_bar id holds the options menu, so its items are the
		// ones Main inflated.
		Menu menu = ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("menu: " + menu.getItem(i).getTitle());
		}

		// On a device each view draws into a canvas of its own size; drawn in one piece here, the
		// chart gets that through a layer of its own
		screen.findViewById(R.id.chartView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The bitmap matches the decor view. At w411dp-h731dp with xhdpi's factor of 2, that is
		// about 822×1462 px.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A first frame starts the chart's animations (fade-in, axis width); the screen is
		// drawn again once they are over, as a device keeps drawing frames
		screen.draw(canvas);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Clears the first frame so the second is drawn on an empty bitmap, not over the
		// half-faded first one.
		bitmap.eraseColor(0);
		screen.draw(canvas);

		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View dialogView = dialog.getWindow().getDecorView();
			System.out.println("== Dialog");
			printTexts(dialogView);
			// Dims everything drawn so far with black at alpha 0x99 before the dialog goes on top.
			canvas.drawARGB(0x99, 0, 0, 0);
			// Centres the dialog. For example, an 822 px screen and a 600 px dialog give an x
			// offset of (822 − 600) / 2 = 111.
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}

		String file = System.getProperty("screenshot", "target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	/**
	 * Walks the view tree depth first and prints each non-empty TextView text in layout order.
	 * isShown() is false when the view or any ancestor is hidden, so a hidden group is skipped
	 * along with all its children.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
