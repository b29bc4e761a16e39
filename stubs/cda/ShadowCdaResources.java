/*
 * Stand-in for the device's vendor (CDA) resources, which belong to the device and are not rebuilt
 * here. A Robolectric shadow of Resources.getValue(String, TypedValue, boolean): it answers the
 * values that a test puts in VALUES, as strings, and for any other name throws
 * Resources.NotFoundException, as the host does. Use it with @Config(shadows = ShadowCdaResources.class).
 */
package cda;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;

@Implements(Resources.class)
public class ShadowCdaResources extends ShadowResources {
    /** The device's values by name, such as "@FIHCDA@isCDAValid" to "true". */
    public static final Map<String, String> VALUES = new HashMap<>();

    @Implementation
    protected void getValue(String name, TypedValue outValue, boolean resolveRefs) {
        String value = VALUES.get(name);
        if (value == null) {
            throw new Resources.NotFoundException("String resource name " + name);
        }
        // Every value comes back as TYPE_STRING and resolveRefs is ignored, whereas Android's
        // Resources gives each resource's own type.
        outValue.type = TypedValue.TYPE_STRING;
        outValue.string = value;
    }
}
