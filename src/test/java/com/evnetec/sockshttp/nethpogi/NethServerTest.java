/*
 * Checks NethServer's screen end to end: each test starts local status servers for the apps it
 * needs, builds the activity, then waits until the labels show what those servers' figures should
 * produce. Servers started by serve are kept in servers so that stopAll and the @After hook can
 * stop them. The tunnel flag is reset after each test because SkStatus holds it statically. await
 * and settle sleep for real time, because the answers come from real HTTP servers, and the main
 * looper only runs posted work when idle() is called.
 */
package com.evnetec.sockshttp.nethpogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.evnetec.ultrasshservice.logger.SkStatus;
import com.mnagernet.br.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import statushost.StatusServer;

/**
 * Runs NethServer as Robolectric starts it against the status server stand-ins, which the hosts
 * file given to the JVM puts at app1, app2 and app3.statushost.example.
 */
@RunWith(RobolectricTestRunner.class)
public class NethServerTest {
    /**
     * Every server started by serve, so stopAll can stop each one and clear the list before a test
     * starts servers with new figures.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    private NethServer activity;

    @After
    public void stopServers() {
        stopAll();
        // Without this reset, a test that set the static flag to true would leak it into the next
        // test.
        SkStatus.setTunnelActive(false);
    }

    private void serve(int app, String onlines, String limite) throws Exception {
        // A server for an app number that is never served is not started, so that app gets no
        // answer.
        servers.add(StatusServer.start("app" + app + ".statushost.example", onlines, limite));
    }

    private void stopAll() {
        for (HttpServer server : servers) {
            // A delay of 0 stops the server at once, so a test can serve the same host again
            // straight away.
            server.stop(0);
        }
        servers.clear();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second limit, and the loop ends early once the
        // condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails here with this message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Idles the main looper for a while, for results that must not come. */
    private void settle() throws InterruptedException {
        // 20 rounds of 50 ms, about one second, long enough for a late answer to show.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private NethServer open() {
        // setup takes the activity through create, start and resume, which already starts its
        // first load.
        activity = Robolectric.buildActivity(NethServer.class).setup().get();
        return activity;
    }

    @Test
    public void opensAndShowsTotalsAndLimits() throws Exception {
        serve(1, "120", "500");
        serve(2, "300", "600");
        serve(3, "450", "400");
        open();
        await(() -> text(R.id.totalserverativo).equals("3") && text(R.id.app2).length() > 0);
        // 120 + 300 + 450 = 870.
        assertEquals("870", text(R.id.totalonline));
        assertEquals("Limite: 500", text(R.id.app1));
        assertEquals("Limite: 600", text(R.id.app2));
        // A limit under 500 leaves the label as it was.
        assertEquals("", text(R.id.app3));
    }

    @Test
    public void totalsCountOnlyTheServersThatAnswer() throws Exception {
        serve(1, "120", "500");
        serve(3, "450", "400");
        open();
        await(() -> text(R.id.totalserverativo).equals("2"));
        settle();
        // 120 + 450 = 570; app2 never answered, so row 2 stays empty.
        assertEquals("570", text(R.id.totalonline));
        assertEquals("2", text(R.id.totalserverativo));
        assertEquals("", text(R.id.status02));
    }

    @Test
    public void nonNumberLeavesTheLabelsAsTheyWere() throws Exception {
        serve(1, "120", "abc");
        serve(2, "abc", "600");
        open();
        await(() -> text(R.id.totalserverativo).equals("1"));
        settle();
        // loadServer counts server 1, whose count is a number, and drops server 2.
        assertEquals("120", text(R.id.totalonline));
        assertEquals("", text(R.id.app1));
        assertEquals("", text(R.id.app2));
        // Only loadServer writes row 1: server 1's count, then its limit as it came.
        assertEquals("\u00a0120 | abc", text(R.id.status01));
        assertEquals("", text(R.id.status02));
    }

    @Test
    public void refreshRefillsTheRowsAndKeepsTheTotals() throws Exception {
        serve(1, "120", "500");
        serve(2, "300", "600");
        serve(3, "450", "400");
        open();
        await(() -> text(R.id.totalserverativo).equals("3"));
        settle();
        // The figures change: app1 drops to 50, app2 rises to 320, and app3 goes silent.
        stopAll();
        serve(1, "50", "500");
        serve(2, "320", "600");

        activity.findViewById(R.id.atualizar).performClick();
        // The click sets each row to the waiting text before any answer comes back.
        assertEquals("Aguardando...", text(R.id.status01));
        assertEquals("Aguardando...", text(R.id.status02));
        assertEquals("Aguardando...", text(R.id.status03));

        await(() -> text(R.id.status01).equals("Onlines: 50") && text(R.id.status02).equals("Onlines: 320"));
        settle();
        // Row 3 keeps the waiting text because app3 no longer answers.
        assertEquals("Aguardando...", text(R.id.status03));
        // The totals still show the first load's 870 over 3 servers, so the refresh rewrites only
        // the rows.
        assertEquals("870", text(R.id.totalonline));
        assertEquals("3", text(R.id.totalserverativo));
        // 320 stands in the 300 tier, coloured #f068ff on row 2.
        Spanned row2 = (Spanned) ((TextView) activity.findViewById(R.id.status02)).getText();
        // Takes the spans over the last character; the last of them is the colour that character
        // shows.
        ForegroundColorSpan[] spans = row2.getSpans(row2.length() - 1, row2.length(), ForegroundColorSpan.class);
        assertEquals(0xfff068ff, spans[spans.length - 1].getForegroundColor());
    }

    @Test
    public void exitButtonClosesTheScreen() throws Exception {
        open();
        activity.findViewById(R.id.backstatus).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.attention), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.alert_exit), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.exit), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Showing the dialog alone must not close the screen.
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so that work queued by the click runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reloadAllCountsAfreshOnlyWithoutTunnel() throws Exception {
        serve(1, "120", "500");
        open();
        await(() -> text(R.id.totalserverativo).equals("1"));
        stopAll();
        serve(1, "200", "500");
        serve(2, "300", "600");

        SkStatus.setTunnelActive(true);
        // With the tunnel active, this click must leave the first totals, 120 and 1, unchanged.
        activity.findViewById(R.id.totalonline).performClick();
        settle();
        assertEquals("120", text(R.id.totalonline));
        assertEquals("1", text(R.id.totalserverativo));

        SkStatus.setTunnelActive(false);
        // With the tunnel off, the click counts afresh: 200 + 300 = 500, over 2 servers.
        activity.findViewById(R.id.totalonline).performClick();
        await(() -> text(R.id.totalserverativo).equals("2"));
        assertEquals("500", text(R.id.totalonline));
    }

    @Test
    public void upArrowFinishesTheScreen() {
        open();
        // android.R.id.home is the menu item that the action bar's up arrow sends.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
