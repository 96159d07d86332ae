/*
 * Shows a version screen. An expandable list keeps one group open at a time, with the open group
 * highlighted, and a web view below it loads a fixed page. Each resume refreshes the connection
 * icon and, if the device is connected and the Bluetooth manager is not busy, requests the version
 * strings from the manager. The callback passes them as message 160 to messageHandler, which runs
 * on the main looper and rebuilds the first two groups' rows.
 */
package com.syveria.healthrecoder.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.adapter.VersionListAdapter;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.ble.callback.DataCallback;
import com.syveria.healthrecoder.calendar.CalendarUtils;

public class BanBenActivity extends BaseActivity {

    private Button backButton;
    private ExpandableListView groupList;
    /**
     * Created in initViews with the first row set; it also supplies the group views that the
     * expand and collapse listeners recolour.
     */
    private VersionListAdapter adapter;

    private TextView connStateView;
    private WebView webView;

    /**
     * Does nothing while disconnected or while the manager reports busy, so the list then keeps
     * whatever rows it already showed.
     */
    private void fetchVersion() {
        try {
            if (!BleManager.INSTANCE.getCurrentDevice().getConnectState()) {
                return;
            }
            if (BleManager.INSTANCE.busy) {
                return;
            }
            // Failure is ignored, leaving the existing rows unchanged.
            BleManager.INSTANCE.fetchVersion(null, new DataCallback<Object>() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(Object... objects) {
                    if (objects != null) {
                        Log.e("", "version complete..." + objects[0] + " " + objects[1]);
                        // Message.obtain binds the message to messageHandler. The results are
                        // copied into a String array so the main-looper handler can build both
                        // rows from them.
                        Message msg = Message.obtain(messageHandler);
                        msg.what = 160;
                        msg.obj = new String[]{(String) objects[0], (String) objects[1]};
                        messageHandler.sendMessage(msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        try {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            groupList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Assumes adapter.getViews() holds one view per group in position order, so
                    // the index matches groupPosition.
                    View groupView = adapter.getViews().get(groupPosition);
                    TextView text = (TextView) groupView.findViewById(R.id.banben_group);
                    LinearLayout lay = (LinearLayout) groupView.findViewById(R.id.banben_l_bg);
                    ImageView iv = (ImageView) groupView.findViewById(R.id.banben_iv);
                    text.setTextColor(Color.parseColor("#006DDD"));
                    iv.setBackgroundResource(R.drawable.varrow1);
                    lay.setBackgroundColor(Color.parseColor("#006DDD"));
                    // Collapsing every other group leaves only the newly expanded one open; the
                    // collapse listener resets the styling of any group that closes.
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (groupPosition != i) {
                            groupList.collapseGroup(i);
                        }
                    }
                }
            });

            groupList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
                @Override
                public void onGroupCollapse(int groupPosition) {
                    View groupView = adapter.getViews().get(groupPosition);
                    TextView text = (TextView) groupView.findViewById(R.id.banben_group);
                    LinearLayout lay = (LinearLayout) groupView.findViewById(R.id.banben_l_bg);
                    ImageView iv = (ImageView) groupView.findViewById(R.id.banben_iv);
                    // Restores the unselected text colour, arrow and background, undoing the
                    // expand listener's styling.
                    text.setTextColor(Color.parseColor("#9BA5AB"));
                    iv.setBackgroundResource(R.drawable.varrow0);
                    lay.setBackgroundColor(Color.parseColor("#1E1E1E"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        try {
            backButton = (Button) findViewById(R.id.banben_back);
            groupList = (ExpandableListView) findViewById(R.id.banben_expandableListView1);
            connStateView = (TextView) findViewById(R.id.iv_banben_connstate);
            // Three groups with one child row each; a later message 160 replaces the first two
            // rows with values from the device.
            String[][] childData = {{"1.0"}, {"1.0"}, {"2019-07-17"}};
            adapter = new VersionListAdapter(BanBenActivity.this, childData);
            groupList.setAdapter(adapter);

            webView = (WebView) findViewById(R.id.wv_bb_load);
            webView.loadUrl("http://www.vendor.example/wristband/");//设置加载页面（在网页上加载出来）
            webView.getSettings().setJavaScriptEnabled(true);
            // The client reloads the start page on key events instead of letting the page handle
            // them.
            webView.setWebViewClient(new ReloadWebViewClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 160:
                    try {
                        Log.e("", "FRESH");
                        if (msg.obj instanceof String[]) {
                            String[] v = (String[]) msg.obj;
                            // Each of the first two rows becomes the first string, then " v", then
                            // the second string; results A and 1.2 give "A v1.2". The third row
                            // keeps its fixed text.
                            String[][] childData = {{v[0] + " v" + v[1]}, {v[0] + " v" + v[1]}, {"2019-07-17"}};
                            Log.i("", "VERSION:" + v[0] + " v" + v[1]);
                            adapter.setChildItems(childData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.banben);
            MyApplication.getInstance().addActivity(this);
            initViews();
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every return to the screen, so the icon state and the version request are
            // refreshed each time.
            CalendarUtils.updateConnectionState(appContext, connStateView);
            CalendarUtils.bindConnectionIcon(appContext, connStateView);
            fetchVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //任何按键事件都重新加载首页
    private class ReloadWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            webView.loadUrl("http://www.vendor.example/wristband/");
            return true;
        }
    }
}
