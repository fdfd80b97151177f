package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BridaLix.org.BridaLix;
import com.dallanex.huafubao.plugin.android.R;
import com.dallanex.huafubao.plugin.android.ui.MainActivity;
import com.tortevio.pay.ui.GltPayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import testsupport.Wait;

/**
 * Starts each program under Robolectric with the stand-in server on loopback and prints what its
 * screen, dialogs and toasts show (see README): mvn -q test -Dtest='Start#game' (or plugin, paysdk).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The game: its start, registration and the beginner-gift offer. */
	@Test
	public void game() throws Exception {
		BridaLix game = Robolectric.buildActivity(BridaLix.class).setup().get();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null);
		show("screen", game.getWindow().getDecorView());
		show("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The plug-in's demo: its check button, without the billing app installed. */
	@Test
	public void plugin() throws Exception {
		Activity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		show("screen", demo.getWindow().getDecorView());
		demo.findViewById(R.id.btnCheck).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null);
		show("dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/** The pay SDK as a caller app opens it, on a device with a China Mobile SIM. */
	@Test
	public void paysdk() throws Exception {
		Wait.sim("460001234567890");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GltPayActivity.class);
		intent.putExtra("excutFlag", "0");
		intent.putExtra("orderData", "appid=1&uid=1510&channel=101&goodsName=钻石&goodsDesc=description&goodsPrice=300");
		intent.putExtra("isDebug", "0");
		intent.putExtra("customData", "order-1");
		intent.putExtra("paytype", "0");
		Activity pay = Robolectric.buildActivity(GltPayActivity.class, intent).setup().get();
		show("screen", pay.getWindow().getDecorView());
		show("dialog", Wait.dialogWith(com.tortevio.pay.R.id.butsmsok).getWindow().getDecorView());
	}

	@After
	public void showToast() {
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Prints each text in the view tree, buttons' texts in brackets. */
	private static void show(String where, View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			String text = ((TextView) view).getText().toString();
			System.out.println(where + ": " + (view instanceof android.widget.Button ? "[" + text + "]" : text));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(where, ((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
