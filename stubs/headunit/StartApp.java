// The start of the app in Robolectric, its host here, with the head-unit stand-in; compiled with the tests only.
package headunit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obdetia.dualiplug.ConnectedTest;
import com.obdetia.dualiplug.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in Robolectric, its host here, with the head-unit stand-in paired under
 * the model name in -Dmodel. It starts SplashActivity as Android's launcher does, lets it connect,
 * opens the screen the app starts, prints that screen and the frames exchanged, and saves a PNG of
 * the screen as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ConnectedTest {

	@Test
	public void start() throws Exception {
		Activity screen = launch(System.getProperty("model", "MGH37BT")).get();
		Intent[] next = new Intent[1];
		// The app gives a unit that does not answer 20 s.
		for (int i = 0; i < 5 && next[0] == null; i++) {
			HeadUnit.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		}
		if (next[0] != null && next[0].getComponent() != null) {
			Class<? extends Activity> started = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(started, next[0]).setup().get();
			HeadUnit.until(() -> false);
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName()
				+ (screen instanceof SplashActivity && screen.isFinishing() ? " (closed)" : ""));
		for (String frame : unit.log) {
			System.out.println(frame);
		}
		View view = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
