package com.telsavan.assess.pojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telsavan.app.xpc.workflow.block.FindProfileBlock;
import com.telsavan.assess.pojo.Condition.ConditionKey;
import com.telsavan.assess.pojo.Condition.ConditionOperator;

import java.util.Arrays;

import org.junit.Test;

public class ConditionTest {

    private static Profile profile(String name, ConditionKey key, ConditionOperator operator, String value) {
        Profile profile = new Profile();
        profile.setName(name);
        profile.addCondition(key, operator, value);
        return profile;
    }

    private static String names(Profile[] profiles) {
        StringBuilder sb = new StringBuilder();
        for (Profile p : profiles) {
            sb.append(sb.length() > 0 ? "," : "").append(p.getName());
        }
        return sb.toString();
    }

    /** The conditions FindProfileBlock builds for this Mac: its OS, its version and the chosen interface's type. */
    private static final Condition[] EL_CAPITAN_WIFI = {
        new Condition(ConditionKey.OS, ConditionOperator.EQ, "mac"),
        new Condition(ConditionKey.VERSION, ConditionOperator.EQ, "10.11"),
        new Condition(ConditionKey.TYPE, ConditionOperator.EQ, "2") };

    @Test
    public void profilesOfTheItemAreKeptWhenEveryConditionHoldsForThisMac() {
        NetworkItem item = new NetworkItem("Staff");
        item.addProfile(profile("mac", ConditionKey.OS, ConditionOperator.EQ, "mac"));
        item.addProfile(profile("windows", ConditionKey.OS, ConditionOperator.EQ, "windows"));
        item.addProfile(profile("anyOs", ConditionKey.OS, ConditionOperator.EQ, "*"));
        item.addProfile(profile("notTiger", ConditionKey.VERSION, ConditionOperator.NE, "10.4"));
        item.addProfile(profile("notElCapitan", ConditionKey.VERSION, ConditionOperator.NE, "10.11"));
        // every operator but NE asks for the same value
        item.addProfile(profile("lt", ConditionKey.VERSION, ConditionOperator.LT, "10.11"));
        item.addProfile(profile("le", ConditionKey.VERSION, ConditionOperator.LE, "10.12"));
        item.addProfile(profile("ge", ConditionKey.VERSION, ConditionOperator.GE, "10.9"));
        item.addProfile(profile("wifi", ConditionKey.TYPE, ConditionOperator.EQ, "2"));
        item.addProfile(profile("wired", ConditionKey.TYPE, ConditionOperator.EQ, "1"));
        item.addProfile(profile("notWired", ConditionKey.TYPE, ConditionOperator.NE, "1"));

        assertEquals("mac,anyOs,notTiger,lt,wifi,notWired", names(item.getPotentialProfiles(EL_CAPITAN_WIFI)));
        // before an interface is chosen, a TYPE condition does not rule a profile out
        Condition[] noInterfaceYet = Arrays.copyOf(EL_CAPITAN_WIFI, 2);
        assertEquals("mac,anyOs,notTiger,lt,wifi,wired,notWired", names(item.getPotentialProfiles(noInterfaceYet)));
    }

    @Test
    public void typeConditionsNarrowTheInterfaceTypesAProfileCanUse() {
        Profile wifiOnly = profile("wifi", ConditionKey.TYPE, ConditionOperator.EQ, "2");
        Profile notWired = profile("notWired", ConditionKey.TYPE, ConditionOperator.NE, "1");
        notWired.addCondition(ConditionKey.TYPE, ConditionOperator.NE, 3);
        Profile noNumber = profile("junk", ConditionKey.TYPE, ConditionOperator.EQ, "wired");
        Profile macOnly = profile("mac", ConditionKey.OS, ConditionOperator.EQ, "mac");

        assertArrayEquals(new int[] { 2 }, FindProfileBlock.getSupportedInterfaceTypes(new Profile[] { wifiOnly }));
        assertArrayEquals(new int[] { 0, 2 }, sorted(FindProfileBlock.getSupportedInterfaceTypes(new Profile[] { notWired })));
        assertArrayEquals(new int[] { 1 }, FindProfileBlock.getSupportedInterfaceTypes(new Profile[] { noNumber }));
        assertArrayEquals(new int[] { 0, 1, 2, 3 }, sorted(FindProfileBlock.getSupportedInterfaceTypes(new Profile[] { macOnly })));
        assertArrayEquals(new int[] { 1, 2 }, sorted(FindProfileBlock.getSupportedInterfaceTypes(new Profile[] { wifiOnly, noNumber })));
    }

    private static int[] sorted(int[] values) {
        Arrays.sort(values);
        return values;
    }
}
