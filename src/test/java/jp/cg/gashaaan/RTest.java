/*
 * Uses reflection to check that the generated R class is consistent with itself. The first test
 * covers every nested class except styleable. Each one must use package byte 0x7f and a type byte
 * that no other class shares, and its entry numbers must run 0..n-1. The second test ties each
 * styleable index constant to its int[] set and checks that the slot it names holds the R.attr id
 * of the same name.
 */
package jp.cg.gashaaan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class RTest {

    /** Each id is 0x7fTTEEEE: one type byte per class, and the entries of a class run 0..n-1. */
    @Test
    public void resourceIdsKeepOneTypeByteAndDistinctEntriesPerClass() throws IllegalAccessException {
        Set<Integer> typeBytes = new HashSet<>();
        Set<String> classes = new TreeSet<>();
        for (Class<?> type : R.class.getClasses()) {
            // Styleable holds int[] sets and slot indexes rather than resource ids, so it has its
            // own test below.
            if (type == R.styleable.class) {
                continue;
            }
            String name = type.getSimpleName();
            classes.add(name);
            Field[] fields = type.getFields();
            // The first field fixes the class's upper half, for example 0x7f030005 >>> 16 gives
            // 0x7f03, and a further >>> 8 leaves 0x7f.
            int packageAndType = fields[0].getInt(null) >>> 16;
            assertEquals(name + " package", 0x7f, packageAndType >>> 8);
            assertTrue(name + " shares its type byte with another class", typeBytes.add(packageAndType));
            List<Integer> entries = new ArrayList<>();
            for (Field field : fields) {
                int id = field.getInt(null);
                assertEquals(name + "." + field.getName() + " package and type", packageAndType, id >>> 16);
                entries.add(id & 0xffff);
            }
            Collections.sort(entries);
            // After sorting, entry i must equal i. For example, {2,0,1} becomes {0,1,2} and
            // passes, while {0,2} fails at i=1.
            for (int i = 0; i < entries.size(); i++) {
                assertEquals(name + " entries repeat or leave a gap", i, (int) entries.get(i));
            }
        }
        // TreeSet keeps the names sorted, so this comparison does not depend on the order
        // getClasses returns.
        assertEquals("[attr, bool, color, dimen, drawable, id, integer, layout, string, style, xml]",
                classes.toString());
    }

    /** R.styleable.X[X_y] == R.attr.y, and each slot of X has exactly one index constant. */
    @Test
    public void styleableIndexesPointAtTheirAttrsAndCoverEverySlot() throws ReflectiveOperationException {
        Map<String, int[]> sets = new HashMap<>();
        Map<String, Set<Integer>> slotsTaken = new HashMap<>();
        for (Field field : R.styleable.class.getFields()) {
            if (field.getType() == int[].class) {
                sets.put(field.getName(), (int[]) field.get(null));
                slotsTaken.put(field.getName(), new HashSet<Integer>());
            }
        }
        for (Field field : R.styleable.class.getFields()) {
            if (field.getType() != int.class) {
                continue;
            }
            String name = field.getName();
            String set = null;
            for (String candidate : sets.keySet()) {
                // The longest matching prefix wins, so with sets Foo and Foo_Bar, Foo_Bar_baz goes
                // to Foo_Bar and looks up attr baz.
                if (name.startsWith(candidate + "_") && (set == null || candidate.length() > set.length())) {
                    set = candidate;
                }
            }
            assertNotNull(name + " names no styleable set", set);
            int slot = field.getInt(null);
            int attr = R.attr.class.getField(name.substring(set.length() + 1)).getInt(null);
            assertEquals(name, attr, sets.get(set)[slot]);
            // add returns false when the slot was already claimed.
            assertTrue(name + " takes a slot that another index holds", slotsTaken.get(set).add(slot));
        }
        assertEquals(5, sets.size());
        for (Map.Entry<String, int[]> set : sets.entrySet()) {
            // Each recorded slot already indexed the array at the check above, so a count equal to
            // the length means every slot is covered.
            assertEquals(set.getKey() + " slots without an index", set.getValue().length, slotsTaken.get(set.getKey()).size());
        }
    }
}
