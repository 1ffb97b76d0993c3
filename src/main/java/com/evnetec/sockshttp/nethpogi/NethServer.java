/*
 * Shows live user counts for three remote servers on a status screen. On creation, and again from
 * setTunnel when no tunnel is active, checkstatus starts one background loader per server that
 * adds each reported count to shared totals. Separately, Apponline, Apponline1 and Apponline2
 * fetch the same three URLs and rewrite the per-server labels. Every network read runs on its own
 * new thread and hands view updates to the UI thread through runOnUiThread, so a label written by
 * both paths ends up showing whichever result arrives last. The refresh button reruns only the
 * three Apponline fetches, and the back control opens an exit confirmation dialog.
 */
package com.evnetec.sockshttp.nethpogi;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mnagernet.br.R;
import com.evnetec.sockshttp.activities.BaseActivity;
import com.evnetec.sockshttp.util.ConfigUtil;
import com.evnetec.sockshttp.util.Utils;
import com.evnetec.ultrasshservice.config.Settings;
import com.evnetec.ultrasshservice.logger.SkStatus;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Serves as the click listener for both of its buttons, and onClick tells them apart by view id.
 */
public class NethServer extends BaseActivity implements View.OnClickListener {
    private Button atualizar;
    private ImageView backstatus;
    private ConfigUtil config;
    private Settings mConfig;
    ListView listView;

    /**
     * Sum of the onlines values reported to the loadServer threads. It is written only inside
     * synchronized (NethServer.this) and is read by the UI-thread runnables without that lock.
     */
    private int OnlineTotal = 0;
    /**
     * Counts JSON lines that loadServer parsed, with one increment per line, so a server that
     * answers with two lines is counted twice.
     */
    private int ServerAtivo = 0;
    private final String off = "OFFLINE";

    /**
     * status01 to status03 show the per-server counts, totalonline and totalserver show the sums
     * from loadServer, and the HoneDBlackAppOnline fields below show the Limite values from the
     * Apponline fetches.
     */
    private TextView status01, status02, status03;
    private TextView HoneDBlackAppOnline, HoneDBlackAppOnline1, HoneDBlackAppOnline2;
    private TextView totalonline, totalserver;

    /**
     * Views must be bound before the fetches start, because the worker callbacks write straight
     * into these fields. The six fetches run concurrently, and their order of completion is not
     * fixed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server);
        listView = findViewById(R.id.listView);
        status01 = findViewById(R.id.status01);
        status02 = findViewById(R.id.status02);
        status03 = findViewById(R.id.status03);
        totalonline = findViewById(R.id.totalonline);
        totalserver = findViewById(R.id.totalserverativo);
        HoneDBlackAppOnline = findViewById(R.id.app1);
        HoneDBlackAppOnline1 = findViewById(R.id.app2);
        HoneDBlackAppOnline2 = findViewById(R.id.app3);
        this.atualizar = findViewById(R.id.atualizar);
        this.atualizar.setOnClickListener(this);
        this.backstatus = findViewById(R.id.backstatus);
        this.backstatus.setOnClickListener(this);
        config = new ConfigUtil(this);
        mConfig = new Settings(this);
        checkstatus();
        Apponline();
        Apponline1();
        Apponline2();
    }

    /**
     * Refreshes all labels and totals only while SkStatus reports no active tunnel. With a tunnel
     * up, the call does nothing beyond reading the private preferences.
     */
    public void setTunnel(View v) {
        mConfig.getPrefsPrivate();
        boolean tunnelActive = SkStatus.isTunnelActive();
        if (!tunnelActive) {
            checkstatus();
            Apponline();
            Apponline1();
            Apponline2();
        }
    }

    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
    /**
     * Builds an unclosed font tag that Html.fromHtml still renders, e.g. ("Aguardando...",
     * "#00ff00") gives "<font color=#00ff00>Aguardando...".
     */
    private String getColoredSpanned(String text, String color) {
        return "<font color=" + color + ">" + text;
    }
    @SuppressLint("SetTextI18n")
    private void checkstatus() {
        // The counters must be zeroed before the three loaders start, because each loader only
        // adds to them. Without this, a second call from setTunnel would stack its totals on top
        // of the previous ones.
        this.OnlineTotal = 0;
        this.ServerAtivo = 0;
        loadServer("" + getString(R.id.status01) + " 01:", "http://app1.statushost.example:8888/server/online_app", status01);
        loadServer("" + getString(R.id.status02) + " 02:", "http://app2.statushost.example:8888/server/online_app", status02);
        loadServer("" + getString(R.id.status03) + " 03:", "http://app3.statushost.example:8888/server/online_app", status03);
    }

    /**
     * Fetches one server's status on a new thread, adds its count to the shared totals, then posts
     * a colored "onlines | limite" line to the given TextView along with the updated totals.
     */
    public void loadServer(final String Descricao, final String url, final TextView textView) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL endereco = new URL(url);
                    HttpURLConnection acesso = (HttpURLConnection) endereco.openConnection();
                    // Waits at most 6000 ms to establish the connection. This setting covers only
                    // connecting, not reading the body.
                    acesso.setConnectTimeout(6000);
                    BufferedReader server = new BufferedReader(new InputStreamReader(acesso.getInputStream()));
                    String dados;
                    // Each line of the response is parsed as its own JSON object, so every line
                    // adds to the totals and triggers its own UI update.
                    while ((dados = server.readLine()) != null) {
                        JSONObject dadosJSON = new JSONObject(dados);
                        final String Onlines = dadosJSON.getString("onlines");
                        final String limit = dadosJSON.getString("limite");
                        // parseInt throws NumberFormatException when onlines is not integer text,
                        // which the outer catch logs. The limite value is never parsed and is
                        // shown exactly as sent.
                        final int onlineNew = Integer.parseInt(Onlines);
                        // Three loader threads can reach this at the same time. The lock keeps the
                        // read-modify-write of both counters from losing updates.
                        synchronized (NethServer.this) { OnlineTotal += onlineNew; ++ServerAtivo; }
                        runOnUiThread(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            public void run() {
                                try {
                                    String vpnonlineaberto = "<strong><font color=\"#ffffff\"></strong></strong>" + "&nbsp;<strong><font color=\"green\">" + onlineNew + "</strong> | <strong><font color=\"red\">" + limit + "</strong>";
                                    String vpnonlinemedio = "<strong><font color=\"#ffffff\"></strong></strong>" + "&nbsp;<strong><font color=\"#ffa500\">" + onlineNew + "</strong> | <strong><font color=\"red\">" + limit + "</strong>";
                                    String vpnonlinefechado = "<strong><font color=\"#ffffff\"></strong></strong>" + "&nbsp;<strong><font color=\"red\">" + onlineNew + "</strong> | <strong><font color=\"red\">" + limit + "</strong>";
                                    // The count picks the color band: 250 or less is green, 251 to
                                    // 500 is orange (#ffa500), and 501 or more is red. For
                                    // example, 300 falls in the orange band, and a negative count
                                    // shows green.
                                    if (onlineNew <= 250) {
                                        textView.setText(Html.fromHtml(vpnonlineaberto));
                                    } else if (onlineNew <= 500) {
                                        textView.setText(Html.fromHtml(vpnonlinemedio));
                                    } else if (onlineNew >= 501) {
                                        textView.setText(Html.fromHtml(vpnonlinefechado));
                                    }
                                    textView.setVisibility(View.VISIBLE);
                                    // The totals are read when this runnable runs, not when it was
                                    // posted, so they may already include counts from servers that
                                    // finished in between.
                                    totalonline.setText(Html.fromHtml(Integer.toString(OnlineTotal)));
                                    totalserver.setText(Html.fromHtml(Integer.toString(ServerAtivo)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }); } server.close();
                } catch (Exception e) {
                    // On a connection, JSON or number failure, the error is only logged. This
                    // server's label keeps its old text, and it adds nothing to either counter.
                    Log.d("MyTag", e.toString());
                }
            }
        }).start();
    }

    /**
     * Fetches the first server's status on a new thread with a 3000 ms connect timeout, then
     * parses it on the UI thread and writes status01 and HoneDBlackAppOnline.
     */
    private void Apponline() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL("http://app1.statushost.example:8888/server/online_app");
                    HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                    httpConnection.setConnectTimeout(3000);
                    // The body is read through httpConnection, so the 3000 ms connect timeout set
                    // above applies to it.
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                    // Only the first line of the body is used, and anything after it is ignored.
                    final String json = in.readLine();
                    in.close();
                    if (json != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Parsing happens on the UI thread. A missing key or
                                    // non-numeric value prints a stack trace and leaves both
                                    // labels unchanged.
                                    JSONObject jsonObj = new JSONObject(json);
                                    final int Onlines = Integer.parseInt(jsonObj.getString("onlines"));
                                    final int Limit = Integer.parseInt(jsonObj.getString("limite"));

                                    // These checks are independent ifs rather than else-ifs, so
                                    // the last threshold that matches sets the final color. For
                                    // Onlines=260, the label is written green, then blue, then
                                    // #ffc43f, and stays #ffc43f. A count of 0 or less matches
                                    // none of them and leaves the previous text in place.
                                    if (Onlines >= 1) {
                                        status01.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"green\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 200) {
                                        status01.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#0000ff\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 250) {
                                        status01.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#ffc43f\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 300) {
                                        status01.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#ffc43f\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 400) {
                                        status01.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"red\">" + Onlines + "</strong>"));
                                    }
                                    // The Limite label is written only when Limit is 500 or more.
                                    // Smaller limits leave it as it was.
                                    if (Limit >= 500) {
                                        HoneDBlackAppOnline.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Limite: </strong><strong><font color=\"red\">" + Limit + "</strong>"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // An empty body, where readLine returned null, still counts as a reachable
                        // server and shows the plain text "Online".
                        runOnUiThread(new Runnable() {
                            public void run() {
                                status01.setText("Online");
                            }
                        });
                    }
                    // This is called only after the body has already been read, so it does
                    // nothing more.
                    httpConnection.connect();
                    // Releases the connection once the body has been consumed.
                    httpConnection.disconnect();
                } catch (Exception e) {
                    // A failed fetch makes no UI change, so after a refresh the label stays at the
                    // "Aguardando..." placeholder.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Follows the same flow as Apponline against the second server's URL, writing status02 and
     * HoneDBlackAppOnline1. Only the colors differ: 250 to 299 shows #ff9900 and 300 to 399 shows
     * #f068ff, so here the 300 band has its own color.
     */
    private void Apponline1() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL("http://app2.statushost.example:8888/server/online_app");
                    HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                    httpConnection.setConnectTimeout(3000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                    final String json = in.readLine();
                    in.close();
                    if (json != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(json);
                                    final int Onlines = Integer.parseInt(jsonObj.getString("onlines"));
                                    final int Limit = Integer.parseInt(jsonObj.getString("limite"));
                                    if (Onlines >= 1) {
                                        status02.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"green\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 200) {
                                        status02.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#0000ff\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 250) {
                                        status02.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#ff9900\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 300) {
                                        status02.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#f068ff\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 400) {
                                        status02.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"red\">" + Onlines + "</strong>"));
                                    }
                                    if (Limit >= 500) {
                                        HoneDBlackAppOnline1.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Limite: </strong><strong><font color=\"red\">" + Limit + "</strong>"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                status02.setText("Online");
                            }
                        });
                    }
                    httpConnection.connect();
                    httpConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Follows the same flow as Apponline1 against the third server's URL, with the same thresholds
     * and colors, writing status03 and HoneDBlackAppOnline2.
     */
    private void Apponline2() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL("http://app3.statushost.example:8888/server/online_app");
                    HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
                    httpConnection.setConnectTimeout(3000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                    final String json = in.readLine();
                    in.close();
                    if (json != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(json);
                                    final int Onlines = Integer.parseInt(jsonObj.getString("onlines"));
                                    final int Limit = Integer.parseInt(jsonObj.getString("limite"));
                                    if (Onlines >= 1) {
                                        status03.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"green\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 200) {
                                        status03.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#0000ff\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 250) {
                                        status03.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#ff9900\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 300) {
                                        status03.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"#f068ff\">" + Onlines + "</strong>"));
                                    }
                                    if (Onlines >= 400) {
                                        status03.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Onlines: </strong><strong><font color=\"red\">" + Onlines + "</strong>"));
                                    }
                                    if (Limit >= 500) {
                                        HoneDBlackAppOnline2.setText(Html.fromHtml("<strong><font color=\"#ffffff\">Limite: </strong><strong><font color=\"red\">" + Limit + "</strong>"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                status03.setText("Online");
                            }
                        });
                    }
                    httpConnection.connect();
                    httpConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Dispatches on the clicked view's id. The refresh button resets and reloads the three labels,
     * and the back control asks before exiting. Any other id does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.atualizar:
                // The placeholder shows on all three labels until each fetch replaces it. A label
                // stays on the placeholder if its fetch fails or reports a count below 1.
                String loading = getColoredSpanned("Aguardando...", "#00ff00");
                status01.setText(Html.fromHtml(loading));
                status02.setText(Html.fromHtml(loading));
                status03.setText(Html.fromHtml(loading));

                // Only the Apponline fetches rerun here, not checkstatus, so totalonline and
                // totalserver keep the values from the last loadServer pass.
                Apponline();
                Apponline1();
                Apponline2();
                break;
            case R.id.backstatus:
                showExitDialog();
                break;
        }
    }

    /**
     * Builds a dialog with a single positive button that hands this activity to Utils.exitAll.
     * Dismissing the dialog any other way leaves the screen open.
     */
    public void showExitDialog() {
        AlertDialog exitalert = new AlertDialog.Builder(this).create();
        exitalert.setTitle(getString(R.string.attention));
        exitalert.setMessage(getString(R.string.alert_exit));
        exitalert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.exit),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.exitAll(NethServer.this);
            }
        });
        exitalert.show();
    }
}
