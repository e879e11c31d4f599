// Rewrites old support-library references (android.support.*) in unpacked AAR classes to their AndroidX names,
// as Android's Jetifier does for libraries published before AndroidX (SmartRefreshLayout 2.1.0).
import java.nio.file.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Tried in order, and the first matching prefix wins, so a specific name must come before a
 * broader prefix that covers it. ViewPager sits above android/support/v4/view/; otherwise it would
 * become androidx/core/view/ViewPager.
 */
public class Jetify {
    static final String[][] MAP = {
        {"android/support/annotation/", "androidx/annotation/"},
        {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
        {"android/support/v4/view/", "androidx/core/view/"},
        {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
        {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
        {"android/support/v4/content/", "androidx/core/content/"},
        {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
        {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"}};

    public static void main(String[] a) throws Exception {
        Remapper r = new Remapper() {
            @Override public String map(String n) {
                // Plain prefix match on internal names, so nested and longer names follow too:
                // android/support/v4/view/ViewPager$OnPageChangeListener becomes
                // androidx/viewpager/widget/ViewPager$OnPageChangeListener, and a name that
                // matches nothing comes back unchanged.
                for (String[] m : MAP) if (n.startsWith(m[0])) return m[1] + n.substring(m[0].length());
                return n;
            }
        };
        for (String dir : a) try (var s = Files.walk(Paths.get(dir))) {
            // The stream is turned into an Iterable so the loop body may throw the IOException of
            // readAllBytes, which a forEach lambda could not.
            for (Path p : (Iterable<Path>) s.filter(f -> f.toString().endsWith(".class"))::iterator) {
                byte[] b = Files.readAllBytes(p);
                // ISO-8859-1 maps each byte to one char, so the ASCII name is found byte for byte,
                // and classes without it are left untouched on disk.
                if (!new String(b, "ISO-8859-1").contains("android/support/")) continue;
                ClassWriter w = new ClassWriter(0);
                new ClassReader(b).accept(new ClassRemapper(w, r), 0);
                Files.write(p, w.toByteArray());
            }
        }
    }
}
