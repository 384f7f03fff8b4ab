package com.hs.tribuntv1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.tribuntv1.Utils.AppUtils;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Starts the stand-in server, signs the app with a test certificate and fills prefs. */
final class AppHarness {
    private static ApiServer server;

    static ApiServer server() throws Exception {
        if (server == null) {
            server = ApiServer.start(0, Paths.get("stubs/data"));
        }
        AppUtils.baseUrl = server.baseUrl();
        return server;
    }

    /** A server of its own whose config has the given key/value overrides. */
    static ApiServer serverWith(String... overrides) throws Exception {
        Path dir = Files.createTempDirectory("data");
        Map<String, String> config = new Gson().fromJson(Files.readString(Paths.get("stubs/data/config.json")), new TypeToken<Map<String, String>>() {}.getType());
        for (int i = 0; i < overrides.length; i += 2) {
            config.put(overrides[i], overrides[i + 1]);
        }
        Files.writeString(dir.resolve("config.json"), new Gson().toJson(config));
        ApiServer own = ApiServer.start(0, dir);
        AppUtils.baseUrl = own.baseUrl();
        return own;
    }

    /** Calls a private method, as the steps after the signature check are run behind it. */
    static Object call(Object target, String method) throws Exception {
        java.lang.reflect.Method step = target.getClass().getDeclaredMethod(method);
        step.setAccessible(true);
        return step.invoke(target);
    }

    /** A certificate of a test build: it is not the release certificate. */
    static void signWithTestCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream pem = AppHarness.class.getResourceAsStream("/test-cert.pem")) {
            byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(pem).getEncoded();
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            info.signatures = new Signature[]{new Signature(der)};
        }
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("adpref", 0);
    }

    /** The config as the server answers it. */
    static Map<String, String> config() throws Exception {
        try (InputStream in = new URL(server().baseUrl() + "config_get.php").openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
        }
    }

    /** The server's config in prefs as the splash stores it, then the given key/value overrides. */
    static SharedPreferences loadConfig(String... overrides) throws Exception {
        signWithTestCertificate();
        SharedPreferences.Editor editor = prefs().edit();
        config().forEach(editor::putString);
        for (int i = 0; i < overrides.length; i += 2) {
            editor.putString(overrides[i], overrides[i + 1]);
        }
        editor.commit();
        return prefs();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
