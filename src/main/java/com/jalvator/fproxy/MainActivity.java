/*
 * Main screen of a proxy client: it shows stored settings (API key, location, proxy type), writes
 * each edit back through JniConfig, and connects, replaces or disconnects proxies when buttons are
 * pressed. Proxy details are shown by updateCurrentProxy, which both the button handlers and the
 * bound RotateProxyService's onProxyChange callback feed. The service is bound in onStart and
 * unbound in onStop, so rotateProxyService is null until the first onServiceConnected. The three
 * countdown timers are shared fields, so each display update first cancels the previous ones.
 */
package com.jalvator.fproxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.captaindroid.tvg.Tvg;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.jalvator.fproxy.adapter.LocationsAdapter;
import com.jalvator.fproxy.databinding.ActivityMainBinding;
import com.jalvator.fproxy.jni.JniConfig;
import com.jalvator.fproxy.model.Location;
import com.jalvator.fproxy.model.ProxyInfo;
import com.jalvator.fproxy.popup.SettingsPopup;
import com.jalvator.fproxy.service.RotateProxyService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements RotateProxyService.ServiceCallback {

    /**
     * One of these pages is picked at random by onOpenCheckIPClick.
     */
    private static final String[] CHECK_IP_URL = new String[] {"https://whoer.net/en" ,"https://diachiip.com/", "https://checkip.com.vn/", "https://whatismyipaddress.com/", "https://2ip.io/"};

    private ActivityMainBinding binding;
    private boolean isBound = false;
    private RotateProxyService rotateProxyService;
    /**
     * Each timer drives one countdown label; they are replaced, never reused, on every
     * updateCurrentProxy call.
     */
    private CountDownTimer autoChangeTimer, waitingTimer, dieTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is inflated and before any other JniConfig call in this class,
        // since the widgets below are filled from its stored values.
        JniConfig.init(this);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Tvg.change(binding.tvAppName, new int[] {Color.parseColor("#FF0000"), Color.parseColor("#FF5722"), Color.parseColor("#1C0D90")});

        EditText apiKey = binding.edtApiKey;
        apiKey.setText(JniConfig.getCurrentApiKey());
        apiKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke stores the whole current text as the key and re-checks it, so
                // the text color tracks validity as the user types.
                JniConfig.updateCurrentApiKey(charSequence.toString());
                if (JniConfig.isApiKeyValid()) {
                    apiKey.setTextColor(Color.parseColor("#4DC801"));
                }else{
                    apiKey.setTextColor(Color.parseColor("#000000"));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        List<Location> locations = JniConfig.getLocations();
        Location location = JniConfig.getCurrentLocation();
        ArrayAdapter<Location> locationsAdapter = new LocationsAdapter(this, locations);
        locationsAdapter.setDropDownViewResource(R.layout.spinner_item);

        Spinner spLocations = binding.spLocations;
        spLocations.setAdapter(locationsAdapter);
        // The saved location is matched by id rather than by object identity; the loop does not
        // stop at a match, so if ids repeat the last matching row is selected.
        if (location != null) {
            for(int i = 0; i < locations.size(); i++) {
                if (locations.get(i).getId() == location.getId()) {
                    spLocations.setSelection(i);
                }
            }
        }
        spLocations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the same list the adapter was built from, so it maps
                // straight to a Location.
                JniConfig.updateLocation(locations.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<CharSequence> proxyTypeAdapter = ArrayAdapter.createFromResource(this, R.array.proxy_type, R.layout.spinner_item);
        proxyTypeAdapter.setDropDownViewResource(R.layout.spinner_item);
        Spinner spType = binding.spType;
        spType.setAdapter(proxyTypeAdapter);
        // indexOf gives -1 when the stored type string is not one of the resource array entries.
        spType.setSelection(Arrays.asList(getResources().getStringArray(R.array.proxy_type)).indexOf(JniConfig.getCurrentProxyType()));
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                JniConfig.updateProxyType(Objects.requireNonNull(proxyTypeAdapter.getItem(i)).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A live connection is only redrawn; otherwise a reconnect is attempted when that option
        // is on, passing null because the handler ignores its view.
        if (JniConfig.isProxyConnected()) {
            updateCurrentProxy(JniConfig.getCurrentProxyInfo());
        }else if (JniConfig.isAutoReconnectCurrentProxy()) {
            onCurrentProxyClick(null);
        }
    }

    private void updateCurrentProxy(ProxyInfo proxyInfo) {
        TextView tvReplaceAfter = binding.tvReplaceAfter;
        TextView tvIPProxy = binding.tvIPProxy;
        TextView tvAllowIP = binding.tvAllowIP;
        TextView tvDieAfter = binding.tvDieAfter;
        TextView tvLocation = binding.tvLocation;
        TextView tvAutoChangeAfter = binding.tvAutoChangeAfter;

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so service callbacks arriving on another thread can still touch the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Cancelling first keeps an older proxy's timers from writing over the new values.
                if (waitingTimer != null) {
                    waitingTimer.cancel();
                }
                if (dieTimer != null) {
                    dieTimer.cancel();
                }
                if (autoChangeTimer != null) {
                    autoChangeTimer.cancel();
                }

                if (proxyInfo != null) {

                    // Times are numeric strings in seconds; for example "120" gives a 120000 ms
                    // timer that ticks every second, and a tick with 45500 ms left shows "45
                    // seconds" through integer division. A non-numeric string makes parseLong
                    // throw.
                    if (Long.parseLong(proxyInfo.getWaiting_time()) <= 300) {
                        waitingTimer = new CountDownTimer(Long.parseLong(proxyInfo.getWaiting_time()) * 1000, 1000) {
                            @Override
                            public void onTick(long leftTime) {
                                tvReplaceAfter.setText(leftTime / 1000 + " seconds");
                            }

                            @Override
                            public void onFinish() {
                                tvReplaceAfter.setText("Can change Proxy");
                            }
                        }.start();
                    }

                    if (Long.parseLong(proxyInfo.getWaiting_time()) <= 300) {
                        // Its length comes from the die time, but whether it starts depends on the
                        // waiting time.
                        dieTimer = new CountDownTimer(Long.parseLong(proxyInfo.getTime_die()) * 1000, 1000) {
                            @Override
                            public void onTick(long leftTime) {
                                tvDieAfter.setText(leftTime / 1000 + " seconds");
                            }

                            @Override
                            public void onFinish() {
                                tvDieAfter.setText("Can change Proxy");
                            }
                        }.start();
                    }

                    if (proxyInfo.getCount_down() > 0) {
                        // Multiplying by 1000L makes the product a long, so a large int count-down
                        // cannot overflow; a count-down of 30 gives 30000 ms.
                        autoChangeTimer = new CountDownTimer(proxyInfo.getCount_down() * 1000L, 1000) {
                            @Override
                            public void onTick(long leftTime) {
                                tvAutoChangeAfter.setText(leftTime / 1000 + " seconds");
                            }

                            @Override
                            public void onFinish() {
                                tvAutoChangeAfter.setText("Loading...");
                            }
                        }.start();
                    }

                    // These fixed texts are set after the timers start; each running timer's ticks
                    // then replace its label, so the die label shows the raw die time only until
                    // its first tick.
                    tvReplaceAfter.setText("Can change Proxy");
                    tvIPProxy.setText(proxyInfo.getIp());
                    tvAllowIP.setText(proxyInfo.getIp_allow());
                    tvDieAfter.setText(proxyInfo.getTime_die());
                    tvLocation.setText(proxyInfo.getLocation());

                }else{
                    tvReplaceAfter.setText("");
                    tvIPProxy.setText("");
                    tvAllowIP.setText("");
                    tvDieAfter.setText("");
                    tvLocation.setText("");
                }
            }
        });
    }

    public void onCurrentProxyClick(View view) {

        try {
            // Does nothing when a proxy is already connected; errors from the connect call appear
            // as a short error toast.
            if (!JniConfig.isProxyConnected()) {
                ProxyInfo currentProxy = JniConfig.connectCurrentProxy(this);
                if (currentProxy != null) {
                    updateCurrentProxy(currentProxy);
                    if (JniConfig.isApiKeyValid()) {
                        binding.edtApiKey.setTextColor(Color.parseColor("#4DC801"));
                    }
                }
            }
        }catch (Exception exception) {
            FancyToast.makeText(this,exception.getMessage(), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    public void onSettingsClick(View view) {

        SettingsPopup popup = new SettingsPopup(this);
        popup.show();
    }

    public void onDisconnectClick(View view) {

        JniConfig.disconnectProxy();
        JniConfig.stopRotateProxy();
        updateCurrentProxy(null);
    }

    public void onNewProxyClick(View view) {

        try {
            // With automatic IP change, rotation is started only if no service is bound yet or it
            // is idle, and new proxies then arrive through onProxyChange rather than here.
            if (JniConfig.isAutoIPChange()) {
                if (rotateProxyService == null || !rotateProxyService.isRunning()) {
                    JniConfig.connectRotateProxy();
                }
            } else {
                // In manual mode any running rotation is stopped first so it cannot replace the
                // proxy fetched next.
                if (rotateProxyService != null) {
                    if (rotateProxyService.isRunning()) {
                        rotateProxyService.stopService();
                    }
                }

                ProxyInfo newProxy = JniConfig.connectNewProxy();
                if (newProxy != null) {
                    updateCurrentProxy(newProxy);

                    if (JniConfig.isApiKeyValid()) {
                        binding.edtApiKey.setTextColor(Color.parseColor("#4DC801"));
                    }
                    FancyToast.makeText(this,"Proxy change successful.", FancyToast.LENGTH_SHORT, FancyToast.SUCCESS, false).show();
                }else{
                    // A null result clears the display instead of leaving the old proxy shown.
                    updateCurrentProxy(null);
                }
            }
        }catch(Exception exception) {
            FancyToast.makeText(this,exception.getMessage(), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    @Override
    public void onCountDown(int countdown) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, RotateProxyService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binding completes later in
        // onServiceConnected.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        // Each onStart bind is matched by this unbind; rotateProxyService keeps its last reference
        // afterwards.
        super.onStop();
        // Unbind from service
        unbindService(serviceConnection);
        isBound = false;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            isBound = true;
            // The cast assumes the service returns its MyBinder, which only holds when the service
            // runs in this process.
            RotateProxyService.MyBinder binder = (RotateProxyService.MyBinder) service;
            rotateProxyService = binder.getService();
            // Registering makes the service call onProxyChange and onCountDown on this activity.
            rotateProxyService.registerCallback(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isBound = false;
        }
    };

    @Override
    public void onProxyChange(ProxyInfo proxyInfo) {
        // Proxy changes pushed by the rotation service take the same display path as manual
        // changes.
        updateCurrentProxy(proxyInfo);
    }

    public void onHomePageClick(View view) {
        try {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            openUrlIntent.setData(Uri.parse("https://homepage.example/"));
            startActivity(openUrlIntent);
        }catch (Throwable exception) {
            FancyToast.makeText(this, exception.getMessage(), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }

    public void onOpenCheckIPClick(View view) {
        try {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            // nextInt(length) yields 0 to length-1, so any entry of the array can be opened and
            // the index stays in range.
            openUrlIntent.setData(Uri.parse(CHECK_IP_URL[new Random().nextInt(CHECK_IP_URL.length)]));
            startActivity(openUrlIntent);
        }catch (Throwable exception) {
            FancyToast.makeText(this, exception.getMessage(), FancyToast.LENGTH_SHORT, FancyToast.ERROR, false).show();
        }
    }
}
