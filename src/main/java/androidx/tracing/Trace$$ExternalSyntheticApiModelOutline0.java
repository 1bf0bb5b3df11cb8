/*
 * Static helpers that each make one Android or Material call on the object passed in. They
 * construct a framework object, read window insets, or set an editor, pager or app-bar property.
 * Most share the name m and are told apart only by their parameter types.
 */
package androidx.tracing;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static android.content.res.loader.ResourcesLoader m() {
        return new android.content.res.loader.ResourcesLoader();
    }

    public static android.view.WindowInsets m(androidx.drawerlayout.widget.DrawerLayout layout) {
        return layout.getRootWindowInsets();
    }

    public static android.view.accessibility.AccessibilityNodeInfo.TouchDelegateInfo m(java.util.Map map) {
        return new android.view.accessibility.AccessibilityNodeInfo.TouchDelegateInfo(map);
    }

    public static void noOp() {
    }

    public static void m(android.view.inputmethod.EditorInfo info, java.lang.String[] contentMimeTypes) {
        // Stores the caller's array reference itself, so later changes to that array are seen
        // through info.
        info.contentMimeTypes = contentMimeTypes;
    }

    public static void m(androidx.viewpager2.widget.ViewPager2 pager, android.content.Context context, int[] styleable, android.util.AttributeSet attrs, android.content.res.TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        pager.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }

    public static void m(com.google.android.material.appbar.AppBarLayout layout, boolean cluster) {
        layout.setKeyboardNavigationCluster(cluster);
    }

    public static void m(com.google.android.material.bottomappbar.BottomAppBar bar, int color) {
        bar.setOutlineAmbientShadowColor(color);
    }

    /**
     * Takes the same parameters as the overload above, so it needs a distinct name; it sets the
     * spot shadow colour rather than the ambient one.
     */
    public static void m$1(com.google.android.material.bottomappbar.BottomAppBar bar, int color) {
        bar.setOutlineSpotShadowColor(color);
    }
}
