package com.telsavan.common.compare;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionCompareTest {

    @Test
    public void betweenComparesVersionsPartByPart() {
        assertTrue(CompareUtil.qualifies(Datatype.VERSION, Operator.BETWEEN, "1.5", "1.2;1.10"));
        assertFalse(CompareUtil.qualifies(Datatype.VERSION, Operator.BETWEEN, "1.11", "1.2;1.10"));
        // without an upper bound, any later version qualifies
        assertTrue(CompareUtil.qualifies(Datatype.VERSION, Operator.BETWEEN, "10.11", "10.9"));
    }
}
