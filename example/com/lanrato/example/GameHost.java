/*
 * Drives the app under Robolectric the way a game and its Android host would. start clears static
 * state left by earlier runs, starts the game-server stub and publishes its URL, optionally sets
 * the publish platform, creates the application, connects the billing bind intent to
 * BillingServiceStub, adds the products, and launches the launcher activity. run turns one text
 * line into an engine, host or SqUtil call. It then calls settle, which pumps the main looper
 * until things go quiet and turns every side effect into an event string. The events list is
 * filled by launch, run and settle and is emptied only by takeEvents; activities is the back
 * stack, with index 0 the first activity launched and the last entry the top.
 */
package com.lanrato.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvelor.mysdk.UnityPlayer1;
import com.alvelor.mysdk.UnitySplashSDK;
import com.google.firebase.messaging.RemoteMessage;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.lanrato.riversdk.core.firebase.SdkFirebaseMessagingService;
import com.lanrato.riversdk.games37.Games37Application;
import com.lanrato.sdkjc.SqUtil;
import com.lanrato.stubs.billing.BillingServiceStub;
import com.lanrato.stubs.server.GameServerStub;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's and the host's part around the app under Robolectric: starts the game-server
 * and billing stand-ins, launches the app as Android would, runs the game's SqUtil calls and a few
 * engine and host actions, and collects what the game object receives, every activity started,
 * dialog shown and notification posted, and every URL the web view loads.
 */
public class GameHost {

    /**
     * Its URL is published as the riversdk.server system property in start, before the application
     * is created.
     */
    public final GameServerStub server = new GameServerStub();
    /**
     * Controllers in launch order: player() reads index 0 and top() reads the last entry. settle
     * removes finishing activities but never the one at index 0.
     */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Filled by launch, run and settle, and emptied only by takeEvents, so each event is returned
     * once.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Notifications already reported. settle compares the full posted list against this one so
     * that each notification gives one event.
     */
    private final List<Notification> notificationsSeen = new ArrayList<>();
    /**
     * How many entries of ShadowDialog.getShownDialogs have already been reported. That list only
     * grows, so new dialogs start at this index.
     */
    private int dialogsSeen;
    /**
     * The URL seen on the previous settle pass. A URL is reported only when it differs from that
     * value.
     */
    private String lastUrl;

    /**
     * platform: the RiverSDK.PublishPlatform to run as, or null for the manifest's.
     */
    public GameHost start(String platform) throws Exception {
        // Runs first so that singletons and SqUtil state from a previous start cannot carry into
        // the new app instance.
        resetSingletons();
        server.start(0);
        // Set before Games37Application.onCreate and the launch, so anything that reads the
        // property during startup sees this server.
        System.setProperty("riversdk.server", server.getUrl());
        Application app = RuntimeEnvironment.getApplication();
        if (platform != null) {
            // Overwrites the RiverSDK.PublishPlatform meta-data of the installed package before
            // the application is created. A null platform leaves the manifest value as it is.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString("RiverSDK.PublishPlatform", platform);
        }
        // The application's onCreate is called by hand on the Robolectric application object.
        new Games37Application().onCreate(app);
        // A bindService with this action and package is answered with the BillingServiceStub
        // binder, so billing connects in-process.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingServiceStub.class.getName()),
                Robolectric.setupService(BillingServiceStub.class).onBind(bind));
        // The billing stub's catalogue: two in-app products and one subscription.
        BillingServiceStub.addProduct("gem_60", "0.99", "USD", "inapp");
        BillingServiceStub.addProduct("gem_300", "4.99", "USD", "inapp");
        BillingServiceStub.addProduct("vip_month", "9.99", "USD", "subs");
        // Cleared first so that repeated starts don't add the same product again.
        HMSAgent.Pay.PRODUCTS.clear();
        HMSAgent.Pay.PRODUCTS.add(new ProductDetail("gem_60", "60 gems", "60 gems", "USD 0.99"));
        // Starts the activity the launcher would start; launch records it and pushes it onto
        // activities.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Lets work queued at launch finish before start returns, so the first takeEvents shows
        // the launch's effects.
        settle();
        return this;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Runs one line as the game would and returns what followed it: "game ..." for each message
     * the game object received, "activity ..." for each activity started, "dialog ..." (its texts)
     * for each dialog shown, "notification <title>: <text>" for each notification posted, "url ..."
     * for each page loaded, "return ..." for a value returned to the game.
     */
    public List<String> run(String line) throws Exception {
        // Splits at the first run of whitespace. "send hello world" gives parts[0] = "send" and
        // arg = "hello world"; a bare word leaves arg null.
        String[] parts = line.trim().split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : null;
        switch (parts[0]) {
            case "showSoftInput":
                // showSoftInput is not public on UnityPlayer1, so it is found by its
                // seven-parameter signature and made accessible. The argument is the initial text,
                // and null becomes "".
                Method show = UnityPlayer1.class.getDeclaredMethod("showSoftInput", String.class, int.class,
                        boolean.class, boolean.class, boolean.class, boolean.class, String.class);
                show.setAccessible(true);
                show.invoke(player(), arg == null ? "" : arg, 100, false, false, false, false, "");
                break;
            case "send":
                // send and emoji act on the most recently shown dialog, which must be the one
                // showSoftInput opened.
                Dialog keyboard = ShadowDialog.getLatestDialog();
                ((EditText) keyboard.findViewById(1057292289)).setText(arg == null ? "" : arg);
                click(keyboard.getWindow().getDecorView(), "keyboard_send");
                break;
            case "emoji":
                click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "keyboard_emoji");
                break;
            case "click":
                Dialog dialog = null;
                // Picks the last shown dialog that is still showing and whose owning activity is
                // the top one. ContextWrappers are unwrapped down to that activity. With no such
                // dialog, the click goes to the top activity's own window.
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    Context owner = shown.getContext();
                    while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                        owner = ((ContextWrapper) owner).getBaseContext();
                    }
                    // Each match overwrites the previous one, so the latest qualifying dialog
                    // wins.
                    dialog = shown.isShowing() && owner == top() ? shown : dialog;
                }
                click((dialog != null ? dialog.getWindow() : top().getWindow()).getDecorView(), arg);
                break;
            case "hideSplash":
                UnitySplashSDK.getInstance().onHideSplash();
                break;
            case "push":
                // The push line is JSON with title, body and data. optString gives the text of
                // data whether it is an object or a string, and each data value is read with
                // getString.
                JSONObject push = new JSONObject(arg);
                JSONObject fields = new JSONObject(push.optString("data", "{}"));
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, fields.getString(key));
                }
                // The message goes to a freshly set-up messaging service with the
                // NOTIFICATION_CLICK click action, just as a received push would.
                Robolectric.setupService(SdkFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                        push.optString("title"), push.optString("body"), "com.lanrato.sdkjc.NOTIFICATION_CLICK", data));
                break;
            case "tap":
                // tap sends the content intent of the last posted notification. It then takes the
                // activity start that caused and gives it as a new intent to each running activity
                // of the resolved class. Because getNextStartedActivity consumes that intent,
                // settle does not launch a second instance.
                List<Notification> posted = shadowOf(notifications()).getAllNotifications();
                posted.get(posted.size() - 1).contentIntent.send();
                Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0).activityInfo.name;
                for (ActivityController<? extends Activity> running : activities) {
                    if (running.get().getClass().getName().equals(target)) {
                        running.newIntent(tap);
                    }
                }
                break;
            case "js":
                String[] js = arg.split("\\s+", 2);
                // The bridge is registered under the name sdkCtrl. "js name" calls that public
                // no-argument method; "js name json" calls callSDKMethod(name, json).
                Object bridge = shadowOf(webView()).getJavascriptInterface("sdkCtrl");
                if (js.length == 1) {
                    bridge.getClass().getMethod(js[0]).invoke(bridge);
                } else {
                    bridge.getClass().getMethod("callSDKMethod", String.class, String.class).invoke(bridge, js[0], js[1]);
                }
                break;
            case "wait":
                // Advances the main looper's clock by the given seconds and runs the tasks that
                // fall due. For example, "wait 3" fires anything posted with a delay of up to 3 s.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(arg)));
                break;
            case "back":
                top().onBackPressed();
                break;
            default:
                // The fallback finds a public SqUtil method by name. It needs zero parameters when
                // there is no argument, or exactly one String parameter when there is one. If
                // several overloads match, the last one getMethods lists is used.
                Method method = null;
                for (Method m : SqUtil.class.getMethods()) {
                    if (m.getName().equals(parts[0]) && m.getParameterCount() == (arg == null ? 0 : 1)
                            && (arg == null || m.getParameterTypes()[0] == String.class)) {
                        method = m;
                    }
                }
                if (method == null) {
                    throw new IllegalArgumentException("no SqUtil method " + parts[0] + (arg == null ? "()" : "(String)"));
                }
                // Called statically with a null receiver. Only String results are reported, as
                // "return <value>"; void and other results add nothing.
                Object value = method.invoke(null, arg == null ? new Object[0] : new Object[]{arg});
                if (method.getReturnType() == String.class) {
                    events.add("return " + value);
                }
        }
        // Every action ends with settle, so the returned events include everything it set off.
        settle();
        return takeEvents();
    }

    /**
     * What happened since the last call.
     */
    public List<String> takeEvents() {
        // Copies before clearing, so the caller owns the list and the next call sees only newer
        // events.
        List<String> result = new ArrayList<>(events);
        events.clear();
        return result;
    }

    /**
     * Lets the main looper run until the SDK has answered: until nothing happened for a while.
     */
    public void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The loop ends once 400 ms pass with no busy pass, or 20 s after it started. For example,
        // if the last busy pass ends at 1.2 s, settle returns at about 1.6 s.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < deadline) {
            boolean busy = false;
            // idle runs every main-looper task that is currently due, including tasks posted by
            // those tasks.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
            Intent started;
            // Every activity started since the last pass is launched, or only listed if it is
            // implicit, before the other checks run.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                launch(started);
                busy = true;
            }
            // Walks from the top down to index 1, so removals don't shift entries not yet visited.
            // Each finishing activity is then driven through pause, stop and destroy.
            for (int i = activities.size() - 1; i > 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    activities.remove(i).pause().stop().destroy();
                    busy = true;
                }
            }
            // Holds the list's lock while copying and clearing, so each message the game object
            // received is reported exactly once.
            synchronized (UnityPlayer.RECEIVED) {
                for (String message : UnityPlayer.RECEIVED) {
                    events.add("game " + message);
                }
                busy |= !UnityPlayer.RECEIVED.isEmpty();
                UnityPlayer.RECEIVED.clear();
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Dialogs with no visible text still count as activity but produce no event.
            for (; dialogsSeen < shown.size(); dialogsSeen++) {
                List<String> texts = texts(shown.get(dialogsSeen).getWindow().getDecorView(), new ArrayList<String>());
                if (!texts.isEmpty()) {
                    events.add("dialog " + String.join(" | ", texts));
                }
                busy = true;
            }
            for (Notification notification : shadowOf(notifications()).getAllNotifications()) {
                if (!notificationsSeen.contains(notification)) {
                    notificationsSeen.add(notification);
                    // A missing title or text prints as "null".
                    events.add("notification " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                            + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                    busy = true;
                }
            }
            // The URL comes only from a web view in the top activity; webView() gives null while
            // there is a single activity.
            WebView web = webView();
            String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
            if (url != null && !url.equals(lastUrl)) {
                events.add("url " + url);
                busy = true;
            }
            lastUrl = url;
            // A quiet pass sleeps 20 ms instead of spinning, and quietSince keeps its old value so
            // the 400 ms window can run out.
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(20);
            }
        }
    }

    public Activity top() {
        // The last controller is the newest activity still running. With an empty back stack this
        // throws.
        return activities.get(activities.size() - 1).get();
    }

    public UnityPlayer1 player() {
        // The player view is searched in the first activity's view tree, whatever is currently on
        // top.
        return find(activities.get(0).get().getWindow().getDecorView(), UnityPlayer1.class);
    }

    public WebView webView() {
        // Needs at least two activities, so a web view in the first activity is never used.
        return activities.size() < 2 ? null : find(top().getWindow().getDecorView(), WebView.class);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The non-empty texts of the visible text views and buttons under view, in layout order.
     */
    private static List<String> texts(View view, List<String> texts) {
        // An invisible view hides its whole subtree. Buttons are TextViews, so their labels are
        // collected too.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check is in the loop condition, so a view that is not a group visits no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    private static <T> T find(View view, Class<T> type) {
        // Depth-first in child order, checking the view itself first; the first match is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Presses the view under root whose id is idName, this app's id or else the platform's (an alert
     * dialog's button1, button2).
     */
    private static void click(View root, String idName) {
        View view = null;
        // Looks in this app's ids first, then the platform's. getIdentifier gives 0 when the name
        // is absent, and the first view found under root wins. For example, "button1" resolves to
        // the platform's alert-dialog button when the app has no id of that name.
        for (String owner : new String[]{root.getContext().getPackageName(), "android"}) {
            int id = root.getResources().getIdentifier(idName, "id", owner);
            view = view == null && id != 0 ? root.findViewById(id) : view;
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName + " here");
        }
        view.performClick();
    }

    /**
     * Starts an activity of this app as the system would; any other intent is only listed.
     */
    private void launch(Intent intent) throws Exception {
        // Explicit intents are recorded as "activity <class>", implicit ones as "activity <action>
        // <data>". Only explicit intents are built and pushed.
        events.add("activity " + (intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + " " + intent.getData()));
        if (intent.getComponent() != null) {
            // asSubclass throws if the named class is not an Activity. setup drives the activity
            // through create, start, resume and becoming visible.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(type, intent).setup());
        }
    }

    /**
     * The app's singletons outlive a Robolectric test; each start begins with none, as a new
     * process would.
     */
    private static void resetSingletons() throws Exception {
        // Four parent steps go from the SqUtil.class file (package com/lanrato/sdkjc) up to the
        // root of the compiled classes. This needs the classes to be a directory on disk.
        File classes = new File(SqUtil.class.getResource("SqUtil.class").toURI()).getParentFile().getParentFile()
                .getParentFile().getParentFile();
        List<File> files = new ArrayList<>();
        collect(classes, files);
        for (File file : files) {
            // The path relative to that root, for example "com/lanrato/sdkjc/SqUtil.class",
            // becomes "com.lanrato.sdkjc.SqUtil" once the 6 characters of ".class" are dropped.
            String name = classes.toURI().relativize(file.toURI()).getPath();
            // Loaded without initialization, so scanning a class that has no field to reset runs
            // none of its static code.
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                    SqUtil.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Resets static non-final fields whose type is their declaring class, plus every
                // static non-final field of SqUtil except rewardKey. boolean fields get false and
                // all others null.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && (field.getType() == type || type == SqUtil.class && !field.getName().equals("rewardKey"))) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
        // Drops game messages left over from before this start.
        UnityPlayer.RECEIVED.clear();
    }

    private static void collect(File dir, List<File> files) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                collect(file, files);
            } else if (file.getName().endsWith(".class") && !file.getName().contains("$")) {
                files.add(file);
            }
        }
    }
}
