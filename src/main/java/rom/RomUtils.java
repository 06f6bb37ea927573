package rom;

public final class RomUtils {
    public static String romName;

    /** The system property's value: empty when it is not set, null when it cannot be read. */
    public static String getProp(String name) {
        try {
            // Reached by reflection; any failure to find or call it yields null.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            return (String) systemProperties.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
