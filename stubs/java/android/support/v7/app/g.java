// Stand-in for android.support.v7.app.AppCompatDelegate (obfuscated as app.g), static use only.
package android.support.v7.app;

public abstract class g {

    /** setCompatVectorFromResourcesEnabled(boolean): the platform reads vector drawables from resources itself. */
    public static void a(boolean enabled) {
    }
}
