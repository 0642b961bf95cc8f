/*
 * Checks under Robolectric that the built app matches its resources: the launcher opens
 * MainActivity with the expected title and background, every generated R constant resolves to a
 * real resource or attribute, and styled attributes parse their enum, float and boolean values.
 * Other tests inflate a notification layout and read the config XML, manifest meta-data and
 * permissions through the PackageManager.
 */
package co.alvaria.app;

import static android.R.attr.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.*;
import android.content.res.*;
import android.view.LayoutInflater;
import android.widget.*;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Shared by every test and built from the Robolectric application, so resource and package
     * lookups go through this app's package.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();
    private final PackageManager pm = context.getPackageManager();

    @Test
    public void launcherStartsMainActivity() {
        var launch = pm.getLaunchIntentForPackage("co.alvaria.app");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through creation to a resumed state, so onCreate has already
        // set the window background before it is read below.
        var activity = buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("Alvaria", activity.getTitle());
        var background = shadowOf(activity.getWindow()).getBackgroundDrawable();
        // The shadow records which resource id built the drawable, tying the background back to
        // R.drawable.screen set in onCreate.
        assertEquals(R.drawable.screen, shadowOf(background).getCreatedFromResId());
    }

    @Test
    public void everyConstantOfRIsInTheApp() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // For a styleable index such as SignInButton_buttonSize, group is SignInButton,
                // the name of the array that index points into.
                String name = field.getName(), group = name.split("_")[0];
                if (type != R.styleable.class) {
                    // Each plain constant must equal the id found by its name under its class as
                    // resource type, e.g. activity_name looked up as a string.
                    assertEquals(name, field.getInt(null), res.getIdentifier(name, type.getSimpleName(), "co.alvaria.app"));
                } else if (field.getType() == int.class) {
                    int[] attrs = (int[]) type.getField(group).get(null);
                    // The array entry at the index must be the attribute named after the
                    // underscore, e.g. attrs[SignInButton_buttonSize] equals R.attr.buttonSize;
                    // the int[] arrays themselves are skipped by the type check above.
                    assertEquals(name, R.attr.class.getField(name.substring(group.length() + 1)).get(null), attrs[field.getInt(null)]);
                }
            }
        }
    }

    @Test
    public void textsCarryTheAppName() {
        assertEquals("Alvaria needs Google Play services.",
                res.getString(R.string.common_google_play_services_install_text, res.getString(R.string.activity_name)));
    }

    @Test
    public void signInButtonLook() {
        var dark = res.getColorStateList(R.color.common_google_signin_btn_text_dark, null);
        // An empty state set yields a different colour than getDefaultColor, so the list keeps
        // separate entries for the stateless case and the fallback.
        assertEquals(0x1F000000, dark.getColorForState(new int[0], 0));
        assertEquals(0xFFCCCCCC, dark.getColorForState(new int[] {state_enabled, state_pressed}, 0));
        assertEquals(0xFF000000, dark.getColorForState(new int[] {state_enabled, state_focused}, 0));
        assertEquals(0xFFFFFFFF, dark.getDefaultColor());
        // Values are given as strings, so enum names must resolve through the attribute
        // declarations to their numbers.
        TypedArray a = context.obtainStyledAttributes(buildAttributeSet().addAttribute(R.attr.buttonSize, "wide")
                .addAttribute(R.attr.colorScheme, "auto").addAttribute(R.attr.scopeUris, "email").build(), R.styleable.SignInButton);
        // Enum names map to their declared numbers: wide to 1 and auto to 2.
        assertEquals(1, a.getInt(R.styleable.SignInButton_buttonSize, 0));
        assertEquals(2, a.getInt(R.styleable.SignInButton_colorScheme, 0));
        assertEquals("email", a.getString(R.styleable.SignInButton_scopeUris));
    }

    @Test
    public void loadingImageAttributes() {
        TypedArray a = context.obtainStyledAttributes(buildAttributeSet().addAttribute(R.attr.imageAspectRatioAdjust, "adjust_height")
                .addAttribute(R.attr.imageAspectRatio, "1.5").addAttribute(R.attr.circleCrop, "true").build(), R.styleable.LoadingImageView);
        // adjust_height resolves to 2, and the string 1.5 must parse as a float.
        assertEquals(2, a.getInt(R.styleable.LoadingImageView_imageAspectRatioAdjust, 0));
        assertEquals(1.5f, a.getFloat(R.styleable.LoadingImageView_imageAspectRatio, 0), 0);
        assertTrue(a.getBoolean(R.styleable.LoadingImageView_circleCrop, false));
    }

    @Test
    public void backgroundImageNotification() throws Exception {
        var root = LayoutInflater.from(context).inflate(R.layout.onesignal_bgimage_notif_layout, null);
        assertTrue(root.findViewById(R.id.os_bgimage_notif_bgimage_align_layout) instanceof LinearLayout);
        assertTrue(root.findViewById(R.id.os_bgimage_notif_bgimage) instanceof ImageView);
        assertTrue(root.findViewById(R.id.os_bgimage_notif_bgimage_right_aligned) instanceof ImageView);
        assertTrue(root.findViewById(R.id.os_bgimage_notif_title) instanceof TextView);
        assertTrue(root.findViewById(R.id.os_bgimage_notif_body) instanceof TextView);
        // The raw keep list must name the layout and the fallback drawable together,
        // comma-separated, in that order.
        String keep = new String(res.openRawResource(R.raw.consumer_onesignal_keep).readAllBytes());
        assertTrue(keep.contains("@layout/onesignal_bgimage_notif_layout,@drawable/ic_os_notification_fallback_white_24dp"));
    }

    @Test
    public void appConfig() throws Exception {
        var config = res.getXml(R.xml.config);
        // Skips the document start and any other events until the root element, whose name and id
        // attribute are read next.
        while (config.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("widget", config.getName());
        assertEquals("co.alvaria.app", config.getAttributeValue(null, "id"));
        var meta = pm.getApplicationInfo("co.alvaria.app", PackageManager.GET_META_DATA).metaData;
        // The manifest meta-data must carry the same version number as the integer resource.
        assertEquals(res.getInteger(R.integer.google_play_services_version), meta.get("com.google.android.gms.version"));
    }

    @Test
    public void permissions() throws Exception {
        var requested = Arrays.asList(pm.getPackageInfo("co.alvaria.app", PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Every permission constant the app generates must be requested, declared by this same
        // package, and protected at signature level.
        for (Field field : Manifest.permission.class.getFields()) {
            String name = (String) field.get(null);
            assertTrue(name, requested.contains(name));
            var declared = pm.getPermissionInfo(name, 0);
            assertEquals("co.alvaria.app", declared.packageName);
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE, declared.getProtection());
        }
    }
}
