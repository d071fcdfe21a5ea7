/*
 * Robolectric tests that drive the coupon shop tab of the main screen against the test server.
 * They cover the home banner, category grid and paged list, category tabs with sort headers,
 * search with hot words and history, coupon exchange and the order list. Each test signs in and
 * opens the tab through openShop, then follows screens the app starts. next takes each started
 * intent off Robolectric's queue and checks its target class, and start then builds that screen.
 * Screen contents are compared as flattened strings from rowText and texts, where each shown text
 * is followed by "|". settle runs after each action so HTTP answers are on screen before an
 * assertion reads them.
 */
package com.tormeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcWebActivity;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.activity.MainActivity;
import com.tormeria.activity.WebViewActivity;
import com.tormeria.activity.tbk.AliSdkWebViewProxyActivity;
import com.tormeria.activity.tbk.ItemActivity;
import com.tormeria.activity.tbk.ItemsActivity;
import com.tormeria.activity.tbk.OrderActivity;
import com.tormeria.activity.tbk.SearchActivity;
import com.tormeria.activity.tbk.TbkClsActivity;
import com.tormeria.activity.tbk.TbkShopFragment;
import com.tormeria.view.RefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The coupon shop, from the main screen's shop tab. */
public class ShopTest extends StandInTest {

    /**
     * Status "0" is set on seeded order 601 before the tab opens, and the order dot is then
     * expected to be visible. The list is checked page by page: 16 item rows at first, 18 after
     * one scroll to the end, still 18 after a second scroll, and 16 again after a refresh.
     */
    @Test
    public void shopHomeShowsBannerCategoriesPagesOfItemsAndOrderDot() {
        server.state.find("shopOrders", "id", "601").put("status", "0");
        View shop = openShop();
        assertEquals(View.VISIBLE, shop.findViewById(R.id.icon_unread).getVisibility());
        String led = ((TextView) shop.findViewById(R.id.ledTextView)).getText().toString();
        // The first argument of assertTrue is the failure message, so a mismatch reports the text
        // the marquee actually showed.
        assertTrue(led, led.startsWith("话费兑换优惠券") && led.contains("用户138****0001用话费兑换了每日坚果混合果仁30包礼盒"));
        AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.gridView);
        // Each grid cell flattens to its text plus "|", so the first three cells concatenate to
        // "女装|美食|数码|".
        assertEquals("女装|美食|数码|", rowText(grid, 0) + rowText(grid, 1) + rowText(grid, 2));

        ListView list = (ListView) shop.findViewById(R.id.listView);
        assertEquals(16, rows(list));
        // rowText goes through the list's own adapter, whose positions count header rows too;
        // rows() leaves them out.
        assertEquals("20W快充数据线苹果安卓通用|16.90|淘宝价：19.90|可抵扣：3元|销量：30200|", rowText(list, 1));
        scrollToEnd(list);
        assertEquals(18, rows(list));
        // After the second page loads, adapter position 18 holds the last item row, so it must be
        // the newly added item.
        assertTrue(rowText(list, 18), rowText(list, 18).startsWith("云南普洱熟茶饼357克"));
        scrollToEnd(list);
        assertEquals(18, rows(list));
        refresh(list);
        assertEquals(16, rows(list));

        // The banner widget's first child is the ViewPager, and a click on its first page opens
        // the web screen for that banner's item.
        ViewPager banners = (ViewPager) ((ViewGroup) shop.findViewById(R.id.myViewPagerBanners)).getChildAt(0);
        banners.getChildAt(0).performClick();
        Intent web = next(WebViewActivity.class);
        assertEquals("商家推荐", web.getStringExtra("title"));
        assertEquals(server.baseUrl() + "/tbk/page/item/600000000016", web.getStringExtra("url"));
    }

    /**
     * The first grid cell opens the category screen with one tab per sub-category. The sort
     * headers reorder the list, and two clicks on couponPriceLayout give opposite orders, so that
     * header switches direction on each click.
     */
    @Test
    public void categoryTabsListSortedItemsOfEachSubCategory() {
        View shop = openShop();
        AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // next asserts that the started intent targets TbkClsActivity, and start then builds that
        // screen from the same intent.
        TbkClsActivity cls = start(TbkClsActivity.class, next(TbkClsActivity.class));
        assertEquals("女装", title(cls));
        TabLayout tabs = (TabLayout) cls.findViewById(R.id.tl);
        assertEquals(2, tabs.getTabCount());
        assertEquals("连衣裙", tabs.getTabAt(0).getText());
        assertEquals("T恤", tabs.getTabAt(1).getText());

        ViewPager pager = (ViewPager) cls.findViewById(R.id.viewpager);
        View page = page(pager, 0);
        ListView list = (ListView) page.findViewById(R.id.listView);
        assertEquals("法式复古方领泡泡袖连衣裙,夏季碎花雪纺连衣裙女中长款,冰丝针织吊带连衣裙修身显瘦", titles(list));
        // clickView settles after the click, so the reordered list is read only once the sorted
        // answer has arrived.
        clickView(page, R.id.quanLayout);
        assertEquals("冰丝针织吊带连衣裙修身显瘦,夏季碎花雪纺连衣裙女中长款,法式复古方领泡泡袖连衣裙", titles(list));
        clickView(page, R.id.volumeLayout);
        assertEquals("冰丝针织吊带连衣裙修身显瘦,夏季碎花雪纺连衣裙女中长款,法式复古方领泡泡袖连衣裙", titles(list));
        clickView(page, R.id.couponPriceLayout);
        assertEquals("法式复古方领泡泡袖连衣裙,夏季碎花雪纺连衣裙女中长款,冰丝针织吊带连衣裙修身显瘦", titles(list));
        clickView(page, R.id.couponPriceLayout);
        assertEquals("冰丝针织吊带连衣裙修身显瘦,夏季碎花雪纺连衣裙女中长款,法式复古方领泡泡袖连衣裙", titles(list));

        // The second tab's fragment fills its list only after the page switch, so settle runs
        // before its view is read.
        pager.setCurrentItem(1);
        settle();
        ListView tees = (ListView) page(pager, 1).findViewById(R.id.listView);
        assertEquals("莫代尔打底T恤女长袖,印花宽松情侣T恤夏季新款,纯棉圆领短袖T恤女宽松百搭", titles(tees));
        tees.performItemClick(null, 2, 2);
        assertEquals(600000000004L, next(ItemActivity.class).getLongExtra(ItemActivity.NUM_IID, 0));
    }

    /**
     * A typed word opens the result screen titled with the word and adds it to the history. In
     * this list, the first volume click leaves the order unchanged and the second reverses it. A
     * hot word searches without touching the history, and clearing the history also empties it for
     * a search screen opened afterwards.
     */
    @Test
    public void searchByWordHotWordAndHistory() {
        View shop = openShop();
        SearchActivity search = openSearch(shop);
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.flowLayout);
        assertEquals("连衣裙|T恤|坚果|茶|蓝牙耳机|充电宝|", texts(hot));
        ((EditText) search.findViewById(R.id.search_input)).setText("蓝牙");
        click(search, R.id.searchButton);
        ItemsActivity items = start(ItemsActivity.class, next(ItemsActivity.class));
        assertEquals("蓝牙", title(items));
        ListView list = (ListView) items.findViewById(R.id.listView);
        assertEquals("真无线蓝牙耳机降噪长续航,便携蓝牙音箱防水户外", titles(list));
        click(items, R.id.volumeLayout);
        assertEquals("真无线蓝牙耳机降噪长续航,便携蓝牙音箱防水户外", titles(list));
        click(items, R.id.volumeLayout);
        assertEquals("便携蓝牙音箱防水户外,真无线蓝牙耳机降噪长续航", titles(list));
        // The history is read on the earlier search screen, which is still alive, so it already
        // shows the word just searched.
        ViewGroup history = (ViewGroup) search.findViewById(R.id.flowLayoutLocal);
        assertEquals("蓝牙|", texts(history));

        // Child 3 of the hot words is "茶", the fourth entry in the order checked above.
        hot.getChildAt(3).performClick();
        items = start(ItemsActivity.class, next(ItemsActivity.class));
        assertEquals("杭州龙井明前绿茶250克,云南普洱熟茶饼357克,冷泡花果茶组合24袋装", titles((ListView) items.findViewById(R.id.listView)));
        // back on the search screen later: the history is kept, and a tap on it searches again
        search = openSearch(shop);
        history = (ViewGroup) search.findViewById(R.id.flowLayoutLocal);
        history.getChildAt(0).performClick();
        assertEquals("蓝牙", next(ItemsActivity.class).getStringExtra("q"));
        // Both the cleared view and a freshly opened search screen must show no history entries,
        // so the clear is expected to persist.
        click(search, R.id.clear_history);
        assertEquals(0, history.getChildCount());
        assertEquals(0, ((ViewGroup) openSearch(shop).findViewById(R.id.flowLayoutLocal)).getChildCount());
    }

    /**
     * An empty query uses the generic title "搜索结果", pages through all 18 items like the home list
     * and adds nothing to the history. A word with no matching items yields zero rows.
     */
    @Test
    public void emptySearchListsEveryItemAndIsNotKept() {
        SearchActivity search = openSearch(openShop());
        ((EditText) search.findViewById(R.id.search_input)).setText("");
        click(search, R.id.searchButton);
        ItemsActivity items = start(ItemsActivity.class, next(ItemsActivity.class));
        assertEquals("搜索结果", title(items));
        ListView list = (ListView) items.findViewById(R.id.listView);
        assertEquals(16, rows(list));
        scrollToEnd(list);
        assertEquals(18, rows(list));
        assertEquals(0, ((ViewGroup) search.findViewById(R.id.flowLayoutLocal)).getChildCount());

        ((EditText) search.findViewById(R.id.search_input)).setText("拖鞋");
        click(search, R.id.searchButton);
        items = start(ItemsActivity.class, next(ItemsActivity.class));
        assertEquals(0, rows((ListView) items.findViewById(R.id.listView)));
    }

    /**
     * The seed's first user confirms a 3 yuan exchange and ends with 62.50 credit. A new order for
     * item 600000000013 with status "0" is expected, and the coupon page is opened on a URL ending
     * in that order's id. The item area then opens the item's detail page.
     */
    @Test
    public void exchangeSpendsCreditAndOpensCouponThenItemPage() {
        ItemActivity item = openItem("13800000001", "123456");
        assertEquals("20W快充数据线苹果安卓通用|淘宝价：19.90元|月销量：30200件|可抵扣：3元|16.90",
                String.join("|", text(item, R.id.itemTitle), text(item, R.id.price), text(item, R.id.volume),
                        text(item, R.id.quan), text(item, R.id.couponPrice)));
        click(item, R.id.submit);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("此操作不可撤销，请确认3元话费兑换此抵扣卷", ((TextView) confirm.findViewById(android.R.id.message)).getText());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button only sends the request, so settle waits for its answer before the
        // toast and credit are read.
        settle();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(new BigDecimal("62.50"), credit("10001"));
        JSONObject order = server.state.find("shopOrders", "numIid", 600000000013L);
        assertEquals("0", order.getString("status"));
        Intent coupon = next(AlibcWebActivity.class);
        assertEquals(server.baseUrl() + "/tbk/page/coupon/" + order.get("id"), coupon.getStringExtra("url"));
        AlibcWebActivity couponPage = start(AlibcWebActivity.class, coupon);
        // webView takes the first child of the content view, which the coupon screen is expected
        // to be a WebView.
        assertEquals(coupon.getStringExtra("url"), shadowOf(webView(couponPage)).getLastLoadedUrl());

        click(item, R.id.ll);
        AliSdkWebViewProxyActivity page = start(AliSdkWebViewProxyActivity.class, next(AliSdkWebViewProxyActivity.class));
        assertEquals("商品详情", title(page));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl()) && url.endsWith("/tbk/page/item/600000000013"));
    }

    /**
     * This user's balance is 0.00, so the exchange is refused with a toast. The order table keeps
     * only its single seeded order, and no screen is started.
     */
    @Test
    public void exchangeWithoutEnoughCreditIsRefused() {
        ItemActivity item = openItem("13800000003", "654321");
        click(item, R.id.submit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("话费余额不足，兑换需要3元话费，当前余额0.00元", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.state.list("shopOrders").size());
        assertNull(nextStarted());
    }

    /**
     * A second, unbought order 602 for user 10001 is added to the seed before the list opens.
     * Unbought rows end with "..." and bought ones with "已购". From the same seed the exchange test
     * ends at 62.50 after spending 3, so 65.50 here means a re-exchange of an existing order
     * charges nothing.
     */
    @Test
    public void ordersReExchangeMarkBoughtDeleteAndTaobaoPages() {
        JSONObject unbought = new JSONObject();
        unbought.put("id", 602);
        unbought.put("userId", "10001");
        unbought.put("numIid", 600000000001L);
        unbought.put("ecallEduction", 20);
        unbought.put("status", "0");
        unbought.put("created", "2026-12-06 12:00:00");
        server.state.list("shopOrders").add(unbought);
        View shop = openShop();
        shop.findViewById(R.id.tbkOrder).performClick();
        OrderActivity orders = start(OrderActivity.class, next(OrderActivity.class));
        ListView list = (ListView) orders.findViewById(R.id.listView);
        assertEquals("夏季碎花雪纺连衣裙女中长款|69.00|淘宝价：89.00|已抵扣：20元|话费：20元|...|", rowText(list, 0));
        assertEquals("每日坚果混合果仁30包礼盒|69.00|淘宝价：99.00|已抵扣：30元|话费：30元|已购|", rowText(list, 1));

        list.performItemClick(null, 0, 0);
        settle();
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals(server.baseUrl() + "/tbk/page/coupon/602", next(AlibcWebActivity.class).getStringExtra("url"));
        assertEquals(new BigDecimal("65.50"), credit("10001"));

        // "已购" turns the order's status to "1" and the row's last field to "已购".
        contextMenu(list, 0, "已购");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", server.state.find("shopOrders", "id", "602").getString("status"));
        assertTrue(rowText(list, 0).endsWith("|已购|"));
        // "删除" sets order 601's status to "2" rather than removing it, and the list then shows one
        // row.
        contextMenu(list, 1, "删除");
        assertEquals("2", server.state.find("shopOrders", "id", "601").getString("status"));
        assertEquals(1, list.getCount());

        Toolbar toolbar = (Toolbar) orders.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_item1, 0);
        assertEquals("我的购物车", next(AlibcWebActivity.class).getStringExtra("title"));
        toolbar.getMenu().performIdentifierAction(R.id.menu_item2, 0);
        assertEquals("我的订单", next(AlibcWebActivity.class).getStringExtra("title"));
    }

    // ---- helpers ----

    /** Signs in, opens the main screen and its shop tab; returns the tab's view. */
    private static View openShop(String phone, String password) {
        // Sign-in runs on its own login screen before MainActivity is built, so the main screen
        // starts signed in.
        signIn(phone, password);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.find);
        // Drains every screen started so far, so later next calls see only screens that the test
        // itself triggers.
        while (nextStarted() != null) {
            // screens the main screen opened by itself
        }
        // The tab's view is taken from whichever attached fragment is a TbkShopFragment, and the
        // test fails if there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TbkShopFragment) return f.getView();
        }
        throw new AssertionError("no shop tab");
    }

    /**
     * Uses the same account as signIn(), whose wallet the credit assertions check as user 10001.
     */
    private static View openShop() {
        return openShop("13800000001", "123456");
    }

    private static SearchActivity openSearch(View shop) {
        shop.findViewById(R.id.tbkSearch).performClick();
        return start(SearchActivity.class, next(SearchActivity.class));
    }

    /** The first recommended item of the shop tab (20W快充数据线, 3 yuan coupon). */
    private static ItemActivity openItem(String phone, String password) {
        // Position 1 is the first item row, as in the home test, so every caller gets the 3 yuan
        // coupon item.
        ListView list = (ListView) openShop(phone, password).findViewById(R.id.listView);
        list.performItemClick(null, 1, 1);
        return start(ItemActivity.class, next(ItemActivity.class));
    }

    /**
     * nextStarted takes the intent off the queue, so each call consumes one started screen. An
     * empty queue fails the assertion by comparing against null instead of throwing.
     */
    private static Intent next(Class<? extends Activity> c) {
        Intent i = nextStarted();
        assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /**
     * Sums the balance of every wallet entry for the user. The scale is set to 2 because
     * BigDecimal.equals compares scale, so 62.5 would not equal new BigDecimal("62.50").
     */
    private static BigDecimal credit(String userId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : server.state.list("wallets")) {
            JSONObject w = (JSONObject) o;
            if (userId.equals(w.getString("userId"))) sum = sum.add(w.getBigDecimal("balance"));
        }
        return sum.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    private static WebView webView(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static View page(ViewPager pager, int i) {
        // Reads the view of the fragment that the pager's adapter gives for index i, so the page
        // must already be created and laid out.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    private static void clickView(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /** Item rows of a list, without its header and footer rows. */
    private static int rows(ListView list) {
        // For example, 18 entries with one header and no footer give 17 item rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Keeps the first "|"-separated field of each item row, which is the title, and joins the
     * titles with commas in list order.
     */
    private static String titles(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(rowText(list, i).split("\\|")[0]);
        }
        return sb.toString();
    }

    /** Scrolls to the last row and lets the list come to rest there, as a fling would. */
    private static void scrollToEnd(ListView list) {
        // Selecting the last row loads it, and the idle scroll state is then passed straight to
        // the RefreshLayout parent, whose listener starts the next page load. The final settle
        // waits for that page.
        list.setSelection(list.getCount() - 1);
        settle();
        ((RefreshLayout) list.getParent()).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    private static void refresh(ListView list) {
        // The list's direct parent must be a SwipeRefreshLayout; swipeRefresh calls its refresh
        // listener and then settles.
        swipeRefresh((SwipeRefreshLayout) list.getParent());
    }

    /** Long-presses row position and picks the context menu item titled title. */
    private static void contextMenu(ListView list, int position, String title) {
        // The selection brings the row on screen, since only visible rows are children. The child
        // index is relative to the first visible row: position 1 with first visible 0 gives child
        // 1.
        list.setSelection(position);
        settle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        // The context menu appears as a framework AlertDialog, not the support one, and every
        // entry whose text equals title is clicked.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) shadowOf(menu).clickOnItem(i);
        }
        settle();
    }

    /** The texts of row position as the list shows it. */
    private static String rowText(AdapterView<?> list, int position) {
        // With a null convertView the adapter builds a fresh row, so the text reflects the
        // adapter's current data rather than a recycled view on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * Walks the tree depth-first and appends each TextView's text plus "|". Buttons and EditTexts
     * are TextViews too, so a row with a title and a price yields "title|price|".
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
