/*
 * Inflates every generated view binding found in two binding packages of the compiled classes, and
 * collects the failures instead of stopping at the first one. For each class, inflate finds a
 * static inflate method by reflection and calls it against a throwaway FrameLayout inside a
 * Robolectric activity. Each failure is recorded as the class name with its cause. All of them are
 * reported together in one AssertionError at the end.
 */
package com.evlevan.remixlive;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Every view binding in the build inflates its layout: each id it binds is there, with its view type. */
@RunWith(RobolectricTestRunner.class)
public class BindingLayoutsTest {

    @Test
    public void everyBindingInflatesItsLayout() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<>();
        for (String pkg : new String[] {"com/evlevan/common/databinding", "com/evlevan/remixlive/databinding"}) {
            // Only binding classes compiled into target/classes are found. Nested class files such
            // as FooBinding$1.class do not end in Binding.class, so the filter skips them.
            File[] classes = new File("target/classes/" + pkg).listFiles((d, n) -> n.endsWith("Binding.class"));
            for (File file : classes) {
                Class<?> type = Class.forName(pkg.replace('/', '.') + "." + file.getName().replace(".class", ""));
                try {
                    ViewBinding binding = inflate(type, inflater, new FrameLayout(activity));
                    assertNotNull(binding.getRoot());
                } catch (Throwable e) {
                    // Method.invoke wraps an inflation error in an InvocationTargetException, so
                    // the cause is reported when there is one.
                    failures.add(type.getSimpleName() + ": " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        }
        if (!failures.isEmpty()) {
            throw new AssertionError(String.join("\n", failures));
        }
    }

    private static ViewBinding inflate(Class<?> type, LayoutInflater inflater, FrameLayout parent) throws Exception {
        for (Method m : type.getMethods()) {
            // The three-argument form takes inflater, parent and attachToParent. Passing false
            // keeps the parent empty. Merge layouts have only the two-argument form below.
            if (m.getName().equals("inflate") && m.getParameterCount() == 3) {
                return (ViewBinding) m.invoke(null, inflater, parent, false);
            }
        }
        // merge layouts: inflate(inflater, parent)
        return (ViewBinding) type.getMethod("inflate", LayoutInflater.class, android.view.ViewGroup.class)
                .invoke(null, inflater, parent);
    }
}
