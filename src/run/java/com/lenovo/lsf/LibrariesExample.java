package com.lenovo.lsf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lenovo.lsf.dispatch.DispatchAgent.PsServerInfo;
import com.lenovo.lsf.util.PsDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import stub.lds.LdsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of the libraries: asks the address server stand-in for two services, then
 * prints the device identity and a few descriptors. Run with
 * {@code mvn -q test -Dtest=LibrariesExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesExample {

    /**
     * Installs a package with a data folder of its own, as the device would, and gives that folder.
     */
    public static File installWithDataDir(Context context, String packageName) throws IOException {
        File dataDir = Files.createTempDirectory(packageName).toFile();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.dataDir = dataDir.getPath();
        shadowOf(context.getPackageManager()).installPackage(info);
        return dataDir;
    }

    /** Points the address lookup at a server, through the first line of its lds.cfg setting. */
    public static void pointAt(Context context, String ldsUrl) throws IOException {
        File cfg = new File(installWithDataDir(context, "com.lenovo.ChangeServerAddress"),
                "files/lds.cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), (ldsUrl + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void example() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LdsServer lds = new LdsServer(Map.of(
                "rpay001", "https://pay.example.test/",
                "rwthr01", "http://weather.example.test/"), 3600);
        try {
            pointAt(context, lds.url());
            System.out.println("address server: " + lds.url());
            for (String sid : new String[] {"pay", "wth"}) {
                String url = PsServerInfo.queryServerUrl(context, sid);
                System.out.println(sid + " -> " + url + " (HTTP " + PsServerInfo.getLastError() + ")");
            }
        } finally {
            lds.stop();
        }
        System.out.println("device id type: " + PsDeviceInfo.getDeviceidType(context));
        System.out.println("device id: " + PsDeviceInfo.getDeviceId(context));
        System.out.println("source: " + PsDeviceInfo.getSource(context));
        System.out.println("language: " + PsDeviceInfo.getLanguage(context));
        System.out.println("firmware: " + PsDeviceInfo.getFirmwareVersion(context));
        System.out.println("brand/model: " + PsDeviceInfo.getDeviceBrand(context) + " / "
                + PsDeviceInfo.getDeviceModel(context));
        System.out.println("OS: " + PsDeviceInfo.getOsName(context) + " "
                + PsDeviceInfo.getOsVersion(context) + " (SDK " + PsDeviceInfo.getOsSdkVersion(context) + ")");
    }
}
