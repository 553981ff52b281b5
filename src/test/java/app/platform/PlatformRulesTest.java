/*
 * Robolectric tests of small platform rules, each calling one piece directly rather than through
 * the activity. DispatchRunnable and ActionSupplier take a trailing number that differs from test
 * to test together with the argument types. Each test checks the visible effect: the flag and
 * result list, the messenger's Dart handler, the Tika metadata or the returned authority.
 */
package app.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import channel.ScrollChannel;
import checks.CompletionFlag;
import kotlin.Unit;
import messaging.BinaryMessenger;
import messaging.KeyEventResponseHandler;
import plugins.BluetoothPlugin;
import plugins.SharePlugin;

import org.apache.tika.metadata.Metadata;
import org.apache.tika.parser.external.ExternalParser;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The rules the channel jobs rest on: reply areas, the dispatched tasks, key-event replies and the
 * share authority.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {
    @Test
    public void toRectTakesExactlyFourNumbers() {
        // Fractions are dropped: 10.7 gives 10 and 200.9 gives 200.
        assertEquals(new Rect(0, 10, 100, 200), ScrollCaptureController.toRect(List.of(0, 10.7, 100, 200.9)));
        // Three numbers give an empty Rect rather than an exception.
        assertTrue(ScrollCaptureController.toRect(List.of(1, 2, 3)).isEmpty());
        // A single string element, even "2", rejects the whole list.
        assertTrue(ScrollCaptureController.toRect(List.of(1, "2", 3, 4)).isEmpty());
        // Only a list is read; a comma-separated string is not parsed.
        assertTrue(ScrollCaptureController.toRect("0,0,1,1").isEmpty());
    }

    @Test
    public void timeoutActsOnce() {
        List<Object> results = new ArrayList<>();
        CompletionFlag flag = new CompletionFlag();
        // With the flag, an operation name and a callback, number 1 builds the timeout task.
        DispatchRunnable timeout = new DispatchRunnable(flag, "search", (kotlin.jvm.functions.Function1<Object, Object>) value -> {
            results.add(value);
            return Unit.INSTANCE;
        }, 1);
        timeout.run();
        // The second run finds the flag already set and does nothing, so the list keeps one entry.
        timeout.run();
        assertTrue(flag.completed);
        assertEquals(1, results.size());
    }

    @Test
    public void closedChannelDropsTheCall() {
        BinaryMessenger messenger = new BinaryMessenger();
        List<Object> delivered = new ArrayList<>();
        // The Dart handler records each delivery as "method arguments".
        messenger.setDartHandler("bluetooth", (call, result) -> delivered.add(call.method + " " + call.arguments));
        BluetoothPlugin host = new BluetoothPlugin();
        HashMap<String, Object> arguments = new HashMap<>(Map.of("id", 7));

        // host.methodChannel is still null here, so the call is only logged and nothing is
        // delivered.
        new DispatchRunnable(host, "onState", arguments, 2).run();
        assertTrue(delivered.isEmpty());
        // The dropped call's log line ends with the method name.
        assertTrue(ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg.endsWith("closed channel: onState"));

        host.methodChannel = new ScrollChannel(messenger, "bluetooth");
        // With a channel attached, the same kind of runnable reaches the Dart handler, and the map
        // prints as {id=7}.
        new DispatchRunnable(host, "onState", arguments, 2).run();
        assertEquals(List.of("onState {id=7}"), delivered);
    }

    @Test
    public void metadataComesFromMatchingLines() {
        ExternalParser parser = new ExternalParser();
        Map<Pattern, String> patterns = new LinkedHashMap<>();
        patterns.put(Pattern.compile("^Duration: (\\S+)"), "duration");
        // With an empty name, group 1 becomes the key and group 2 the value, so "depth=18" sets
        // depth to 18.
        patterns.put(Pattern.compile("^(\\w+)=(\\w+)$"), "");
        parser.setMetadataExtractionPatterns(patterns);
        Metadata metadata = new Metadata();
        // Each line is matched on its own; "no match here" matches neither pattern, so only two
        // names are set.
        byte[] output = "Duration: 00:42\ndepth=18\nno match here\n".getBytes(StandardCharsets.UTF_8);

        new DispatchRunnable(parser, new ByteArrayInputStream(output), metadata, 3).run();
        assertEquals("00:42", metadata.get("duration"));
        assertEquals("18", metadata.get("depth"));
        assertEquals(2, metadata.size());
    }

    @Test
    public void keyEventReplyUnpacksHandled() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // A 0 handler wrapping another 0 handler that passes each handled flag to the list.
        ChannelActionHandler reply = new ChannelActionHandler(new ChannelActionHandler((KeyEventResponseHandler) handled::add, 0), 0);
        reply.reply(new JSONObject("{\"handled\":true}"));
        // A non-boolean "handled", like a null reply on the next line, counts as false.
        reply.reply(new JSONObject("{\"handled\":\"later\"}"));
        reply.reply(null);
        assertEquals(List.of(true, false, false), handled);
    }

    @Test
    public void shareAuthorityFallsBackToTheSecondContext() {
        Context context = RuntimeEnvironment.getApplication();
        SharePlugin share = new SharePlugin();
        share.context = context;
        // The authority is the context's package name followed by ".flutter.share_provider".
        assertEquals("com.bad4iz.depthline.flutter.share_provider", new ActionSupplier(share, 2).invoke());
        share.context = null;
        // With context null, the activity field is used instead and gives the same authority.
        share.activity = context;
        assertEquals("com.bad4iz.depthline.flutter.share_provider", new ActionSupplier(share, 2).invoke());
    }
}
