/*
 * Checks where PsDeviceInfo finds the device id and how it builds its descriptor strings. The id
 * and its type are held in static fields, so forgetFoundId clears them by reflection before each
 * test, and assertId clears them again after each check. That lets one test change a source and
 * look again. The expected order is a "type=id" line in device.cfg, then the upper-cased IMEI,
 * then Build.SERIAL for one manufacturer when it is not "unknown", then the Wi-Fi MAC.
 */
package com.lenovo.lsf.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.LibrariesExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PsDeviceInfoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The id and its type are kept for the process once found: each case starts afresh. */
    @Before
    public void forgetFoundId() throws Exception {
        for (String name : new String[] {"deviceType", "deviceID"}) {
            Field field = PsDeviceInfo.class.getDeclaredField(name);
            field.setAccessible(true);
            // The fields are static, so the target object is null. A renamed field makes
            // getDeclaredField throw NoSuchFieldException.
            field.set(null, null);
        }
    }

    private void assertId(String type, String id) throws Exception {
        assertEquals(type, PsDeviceInfo.getDeviceidType(context));
        assertEquals(id, PsDeviceInfo.getDeviceId(context));
        forgetFoundId();
    }

    private static void setSerial(String serial) {
        // Build.SERIAL is a static final field, which ReflectionHelpers overwrites anyway.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
    }

    @Test
    public void deviceCfgLineGivesTypeAndId() throws Exception {
        File cfg = new File(LibrariesExample.installWithDataDir(context, "com.lenovo.lsf"),
                "files/device.cfg");
        cfg.getParentFile().mkdirs();
        // The line splits at "=" into type "sn" and id "ABC-123". An IMEI is set as well, to show
        // that the file wins over it.
        Files.writeString(cfg.toPath(), "sn=ABC-123\n");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000001");

        assertId("sn", "ABC-123");
    }

    @Test
    public void withoutDeviceCfgImeiThenLenovoSerialThenMac() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowBuild.setManufacturer("LENOVO");
        setSerial("SN0042");

        shadowOf(telephony).setDeviceId("86000000000000a");
        // The lower-case "a" comes back as "A", so the IMEI is upper-cased.
        assertId("imei", "86000000000000A");

        shadowOf(telephony).setDeviceId(null);
        // With no IMEI the serial is used, since the manufacturer matches.
        assertId("sn", "SN0042");

        setSerial("unknown");
        // A serial of "unknown" is skipped, and the MAC is next.
        assertId("mac", "aa:bb:cc:dd:ee:ff");

        ShadowBuild.setManufacturer("Other");
        setSerial("SN0042");
        // For any other manufacturer the serial is ignored even when it is valid.
        assertId("mac", "aa:bb:cc:dd:ee:ff");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void descriptorsComeFromPackagesBuildAndLocale() {
        ShadowBuild.setModel("K1");
        ShadowBuild.setFingerprint("maker/k1/k1:4.0/IMM76");

        // The source is "android:", the package name, "-", and its version name.
        assertEquals("android:com.lenovo.leos.lenovoservicesetting-1.0",
                PsDeviceInfo.getSource(context));
        assertEquals("zh-CN", PsDeviceInfo.getLanguage(context));
        // The firmware is model, fingerprint and radio joined by underscores.
        assertEquals("K1_maker/k1/k1:4.0/IMM76_" + Build.RADIO, PsDeviceInfo.getFirmwareVersion(context));

        // With the store package absent, "unknown" is returned. Once it is installed, its
        // versionName is.
        assertEquals("unknown", PsDeviceInfo.getAppstoreVersion(context));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.lenovo.leos.appstore";
        store.versionName = "5.2.1";
        shadowOf(context.getPackageManager()).installPackage(store);
        assertEquals("5.2.1", PsDeviceInfo.getAppstoreVersion(context));
    }
}
