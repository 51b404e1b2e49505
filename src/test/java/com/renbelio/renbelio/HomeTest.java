/*
 * Tests for the home flow. DataLoad fills the static category list Db.al_cat and then opens Home,
 * whose category grid and cart footer are checked. The other tests fill Db.al_cat directly before
 * opening Home or Search. They check images in reused rows, case-insensitive category search, and
 * the closed-service notice, which finishes Home when it is dismissed.
 */
package com.renbelio.renbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import com.renbelio.renbelio.Data.Db;
import com.renbelio.renbelio.Frame.F_Cat;
import com.renbelio.renbelio.Main.DataLoad;
import com.renbelio.renbelio.Main.Home;
import com.renbelio.renbelio.Main.Orders;
import com.renbelio.renbelio.Main.Search;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void dataLoadFillsTheHomeGridAndFooter() throws Exception {
        loggedIn();
        // One cart line with quantity 2 gives the footer "1" and "1 Items", so the footer counts
        // lines, not units.
        cart().addRemoveData(product("2", 2));
        open(intent(DataLoad.class));
        until(() -> Start.top() instanceof Home);
        Home home = (Home) Start.top();
        // The three categories from the backend must land in the static list that Home's grid
        // reads.
        assertEquals(3, Db.al_cat.size());
        assertEquals(3, count(home, R.id.gvCat));
        assertEquals("Dairy", ((F_Cat) ((GridView) home.findViewById(R.id.gvCat)).getAdapter().getItem(1)).getName());
        assertEquals("1", text(home, R.id.tvCount));
        assertEquals("1 Items", text(home, R.id.tvItems));
        home.findViewById(R.id.llOrder).performClick();
        until(() -> Start.top() instanceof Orders);
    }

    @Test
    public void anErrorPageClosesTheLoadingDialog() throws Exception {
        loggedIn();
        errorPage();
        // Home and DataLoad each make their own request, and each must close its loading dialog
        // when it gets the error page.
        open(intent(Home.class));
        untilLoaded();
        open(intent(DataLoad.class));
        untilLoaded();
    }

    @Test
    public void aCategoryWithoutImageShowsNoneInAReusedRow() throws Exception {
        // Db.al_cat is static and still holds categories from earlier runs, so it is cleared
        // before the test rows are added.
        Db.al_cat.clear();
        for (String image : new String[]{"cat1.png", "null"}) {
            F_Cat cat = new F_Cat();
            // The name is set to the image value so that the two rows can be told apart.
            cat.setName(image);
            cat.setImg(image);
            Db.al_cat.add(cat);
        }
        Home home = open(intent(Home.class));
        reusedRowShowsNoImage((GridView) home.findViewById(R.id.gvCat), R.id.ivCat, 0, 1);
    }

    @Test
    public void closedServiceShowsItsNoticeAndCloses() throws Exception {
        // A service_status of "1" makes Home show a notice with the backend's service_description;
        // closing the notice must finish Home.
        backend.info.put("service_status", "1");
        Home home = open(intent(Home.class));
        until(() -> dialog() != null && dialog().findViewById(R.id.tvText) != null);
        Dialog notice = dialog();
        assertEquals(backend.info.get("service_description"), ((android.widget.TextView) notice.findViewById(R.id.tvText)).getText().toString());
        notice.findViewById(R.id.tvClose).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchFindsCategoriesByName() throws Exception {
        Db.al_cat.clear();
        for (String name : new String[]{"Grocery", "Dairy", "Bakery"}) {
            F_Cat cat = new F_Cat();
            cat.setName(name);
            Db.al_cat.add(cat);
        }
        Search search = open(intent(Search.class));
        // The grid stays hidden until something is typed into the search field.
        assertEquals(View.GONE, search.findViewById(R.id.gvCat).getVisibility());
        // "dAI" matches only "Dairy", which shows that case is ignored.
        type(search, R.id.etSearch, "dAI");
        until(() -> count(search, R.id.gvCat) == 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.gvCat).getVisibility());
        assertEquals("Dairy", ((F_Cat) ((GridView) search.findViewById(R.id.gvCat)).getAdapter().getItem(0)).getName());
    }
}
