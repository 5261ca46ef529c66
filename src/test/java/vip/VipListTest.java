package vip;

import static org.junit.Assert.assertEquals;

import model.VipList;

import org.junit.Test;

/** The order-time arithmetic that the VIP order screen passes on with a package. */
public class VipListTest {

    @Test
    public void getTimeAddsAndSubtractsMonthsAndYears() {
        assertEquals("2024-02-29", VipList.getTime("2024-01-31", 0, 1));
        assertEquals("2025-02-28", VipList.getTime("2024-02-29", 1, 1));
        assertEquals("2023-12-31", VipList.getTime("2024-01-31", 2, 1));
        assertEquals("2023-05-01", VipList.getTime("2024-05-01", 3, 1));
        // A text that is not a date comes back unchanged.
        assertEquals("null", VipList.getTime("null", 1, 1));
    }
}
