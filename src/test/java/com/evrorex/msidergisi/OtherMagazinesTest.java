/*
 * Robolectric test of the Other Magazines tab: tapping a row's button starts a view intent whose
 * URI carries the current magazine's name as an encoded referrer parameter.
 */
package com.evrorex.msidergisi;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OtherMagazinesTest extends AppTestBase {

    @Test
    public void tappingAnOtherMagazineOpensItsPageWithTheReferrer() throws Exception {
        MainActivity main = startApp(new Intent()).get();
        selectTab(main, "Other Magazines");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_list_view);
        // Two rows from the API must exist before the first one's button is clicked.
        waitForRows(list, 2);

        // The adapter gives each row's button its position as id.
        list.getChildAt(0).findViewById(0).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The space in the name is encoded as %20 in the URI, and getQueryParameter decodes it
        // again.
        assertEquals("https://example.com/mag?id=1&referrer=MSI%20Dergisi", opened.getData().toString());
        assertEquals("MSI Dergisi", opened.getData().getQueryParameter("referrer"));
    }
}
