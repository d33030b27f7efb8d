/*
 * Robolectric tests of bus queries against the stub server. bus stores tactic 8, presses the title
 * bar's bus button and waits until the input view's loading layout hides. search fills start and
 * end, presses search and waits through answered, which polls until the snapshot from state
 * differs. A reply can be a route, an error toast or a choice dialog, so the wait covers all
 * three. The tests cover a transfer route and stepping through its legs, the result menu, a city
 * without bus support, choosing between similar starts, error toasts, line and station search, and
 * a trip from the GPS fix to a favourite.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.pad.bus.BusQueryState;
import com.evrovan.map.android.maps.pad.bus.BusTransforView;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.input.BusInputView;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.domain.Poi;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BusRouteTest {

	/**
	 * Set by openBus, or directly by a test, before bus runs, since bus reads the title bar and
	 * input view from it.
	 */
	private MapLayout m;
	/**
	 * The bus input view, looked up again on each bus call.
	 */
	private BusInputView in;

	/** Opens the map without a location fix, presses 公交 and waits for the city check. */
	private void openBus() throws Exception {
		// Cleared before the activity opens.
		LocationGain.clearInstance();
		m = StartMap.open().get().mapLayout;
		bus();
	}

	private void bus() throws Exception {
		// Tactic 8 is stored before the button press; busTransfer later expects 4 after pressing
		// minWalkBtn, so that button rewrites the stored tactic.
		BusQueryState state = BusQueryState.instance(BeanStore.storeService);
		state.setTactic(8);
		state.persist(BeanStore.storeService);
		((View) Screen.field(m.getTitleBar(), "busBtn")).performClick();
		in = Screen.field(m.getInputView(), "busInputView");
		View loading = Screen.field(in, "loadingLayout");
		// Waits for the city check behind the loading layout to end, then gives the UI another 300
		// ms to settle.
		StartMap.until(() -> loading.getVisibility() != View.VISIBLE);
		StartMap.run(300);
	}

	/** What a bus answer changes: the route shown, the toasts, the latest dialog. */
	private Object[] state() {
		return new Object[] { m.busManager.busDetail, ShadowToast.shownToastCount(), ShadowDialog.getLatestDialog() };
	}

	/** Waits until a bus answer (a route, an error toast or a choice of places) came after the given state. */
	private void answered(Object[] before) throws Exception {
		// Arrays.equals compares element by element with equals, so a new route object, a higher
		// toast count or a different latest dialog ends the wait.
		StartMap.until(() -> !Arrays.equals(state(), before));
		StartMap.run(300);
	}

	private String search(String start, String end) throws Exception {
		((EditText) Screen.field(in, "busStartTxt")).setText(start);
		((EditText) Screen.field(in, "busEndTxt")).setText(end);
		// The snapshot is taken after both fields are filled and before the click, so only the
		// reply can change it.
		Object[] before = state();
		((View) Screen.field(in, "searchBtn")).performClick();
		answered(before);
		return Screen.texts(m.getInfoFrame());
	}

	@Test
	public void busTransfer() throws Exception {
		openBus();
		String shown = search("西单商场", "北京站");
		assertTrue(shown, shown.contains("公交换乘") && shown.contains("票价3.0元,换乘1次") && shown.contains("上：西单"));
		// This stub route is shown as four BusTransforView legs.
		assertEquals(4, Screen.find(m.getInfoFrame(), BusTransforView.class).size());
		Object[] before = state();
		((View) Screen.field(m.busManager, "minWalkBtn")).performClick();
		answered(before);
		assertEquals(4, BusQueryState.instance(BeanStore.storeService).getTactic());
		assertTrue(Screen.texts(m.getInfoFrame()).contains("公交换乘"));
		// assertSame checks identity with the entries of busDetail.transferinfo: tapping leg 1
		// selects entry 1, nextBtn moves to entry 2 and startBtn goes back to entry 0.
		Screen.find(m.getInfoFrame(), BusTransforView.class).get(1).performClick();
		StartMap.run(500);
		assertSame(m.busManager.busDetail.transferinfo.get(1), m.busManager.stepBusTransfor);
		((View) Screen.field(m.getInfoFrame().bottomFrame, "nextBtn")).performClick();
		StartMap.run(500);
		assertSame(m.busManager.busDetail.transferinfo.get(2), m.busManager.stepBusTransfor);
		((View) Screen.field(m.getInfoFrame().bottomFrame, "startBtn")).performClick();
		StartMap.run(500);
		assertSame(m.busManager.busDetail.transferinfo.get(0), m.busManager.stepBusTransfor);
	}

	@Test
	public void busMenu() throws Exception {
		openBus();
		search("西单商场", "北京站");
		Object[] before = state();
		Screen.click(m.getInfoFrame(), "返程线路");
		answered(before);
		String back = Screen.texts(m.getInfoFrame());
		assertTrue(back, back.contains("1、步行29米至北京站") && back.contains("到达西单商场"));
		before = state();
		Screen.click(m.getInfoFrame(), "更新线路");
		answered(before);
		// 更新线路 must reproduce exactly the return route text.
		assertEquals(back, Screen.texts(m.getInfoFrame()));
		Screen.click(m.getInfoFrame(), "自驾方案");
		StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("驾车路线"));
		String drive = Screen.texts(m.getInfoFrame());
		assertTrue(drive, drive.contains("驾车路线") && drive.contains("从北京站出发") && drive.contains("终点西单商场"));
	}

	@Test
	public void busNotSupported() throws Exception {
		m = StartMap.open().get().mapLayout;
		// Moves the map to a point at level 11 before pressing bus; the warning expected below
		// names 广东.
		m.getMapView().zoomTo(12400000, 2800000, 11);
		StartMap.run(500);
		Object[] before = state();
		((View) Screen.field(m.getTitleBar(), "busBtn")).performClick();
		answered(before);
		View warn = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Screen.texts(warn).startsWith("[广东] [暂不支持公交查询"));
		Screen.click(warn, "选择城市");
		View choose = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Screen.texts(choose).startsWith("[ 已开通公交的城市列表]"));
		// The first click opens the S group of the city list and the second picks the city in it.
		Screen.click(choose, "S  上海");
		Screen.click(choose, "上海");
		StartMap.until(() -> Screen.texts(m.getTitleBar()).startsWith("[上海]"));
		assertTrue(Screen.texts(m.getTitleBar()).startsWith("[上海]"));
		// Choosing the city moves the map centre there, to x within 1 of 13522390.
		assertEquals(13522390, m.getMapView().getCenter().getX(), 1);
	}

	@Test
	public void busInterim() throws Exception {
		openBus();
		search("公园", "北京站");
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(Screen.texts(d).contains("[有多个与起点相近的结果，请选择：] [天坛公园-公园] [北海公园-公园]"));
		Screen.click(d, "北海公园");
		// The snapshot is taken after picking a row and before 确定, since confirming is what sends
		// the new query.
		Object[] before = state();
		Screen.click(d, "确定");
		answered(before);
		// the chosen start goes out with the new query; the stub finds no stop near it (201)
		assertTrue(ShadowToast.showedToast("抱歉, 当前城市中，在起点附近无法找到上车车站！"));
		assertEquals("北海公园", m.getInputView().getBusStart().name);
	}

	@Test
	public void busErrors() throws Exception {
		openBus();
		// Each case holds start, end and the expected toast; the two extra values in the last
		// cases are map x and y zoomed to at level 11 first, so the same 外滩 to 豫园 words get a
		// different answer in each place.
		String[][] cases = {{"西单商场", "城市银行", "抱歉，您查询的起终点距离过近，步行即可！"},
				{"不存在的地方", "北京站", "抱歉，未找到您输入的起点相关信息，请尝试更换起点查询词！"},
				{"西单商场", "不存在的地方", "抱歉，未找到您输入的终点相关信息，请尝试更换终点查询词！"},
				{"北京南站", "北京站", "抱歉, 当前城市中，在起点附近无法找到上车车站！"},
				{"西单商场", "北京南站", "抱歉, 当前城市中，在终点附近无法找到上车车站！"},
				{"外滩", "豫园", "抱歉, 在起终点之间无法找到可行线路！", "13522424", "3640504"},
				{"外滩", "豫园", "抱歉, 所在城市不支持公交换乘！", "13046644", "4706768"}};
		for (String[] q : cases) {
			if (q.length > 3) {
				m.getMapView().zoomTo(Integer.parseInt(q[3]), Integer.parseInt(q[4]), 11);
				StartMap.run(500);
			}
			// Reset, so showedToast sees only this query's toast and not one from an earlier case.
			ShadowToast.reset();
			search(q[0], q[1]);
			assertTrue(q[2], ShadowToast.showedToast(q[2]));
			// An error answer must not leave a transfer route on screen.
			assertFalse(Screen.texts(m.getInfoFrame()).contains("公交换乘"));
		}
	}

	@Test
	public void busLineAndStation() throws Exception {
		openBus();
		((View) Screen.field(in, "lineBtn")).performClick();
		((EditText) Screen.field(in, "busLineTxt")).setText("西单");
		((View) Screen.field(in, "searchBtn")).performClick();
		// Polls the texts of the whole map layout, since the line detail is checked outside the
		// info frame below.
		StartMap.until(() -> Screen.texts(m).contains("[1 公主坟]"));
		String shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.startsWith("[线站结果] [西单] [西单(地铁1号线)] [西单(22路)]"));
		shown = Screen.texts(m);
		assertTrue(shown, shown.contains("[单一票制，全程2元] [首车05:10，末车23:15] [1 公主坟]"));
	}

	@Test
	public void busLineAndStationMixed() throws Exception {
		openBus();
		((View) Screen.field(in, "lineBtn")).performClick();
		((EditText) Screen.field(in, "busLineTxt")).setText("北京站");
		((View) Screen.field(in, "searchBtn")).performClick();
		StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("[1 天安门东]"));
		String shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.startsWith("[线站结果] [2路(天安门东-北京站)] [") && shown.contains("[1 天安门东]"));
		Screen.click(m.getInfoFrame(), "北京站口东");
		StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("[北京站口东(2路)]"));
		shown = Screen.texts(m.getInfoFrame());
		assertTrue(shown, shown.contains("[北京站口东] [北京站口东(2路)]") && !shown.contains("[1 天安门东]"));
		// Once a station is chosen, the manager's private m_lastLineFeatures is expected to be
		// null.
		assertNull(Screen.field(m.busManager.m_busStopAndLineManager, "m_lastLineFeatures"));
		StartMap.until(() -> Screen.texts(m).contains("[北京站口东(2路)] [总长3.7公里] [单一票制，全程1元，刷卡优惠]"));
		assertTrue(Screen.texts(m).contains("[北京站口东(2路)] [总长3.7公里] [单一票制，全程1元，刷卡优惠]"));
		Screen.click(m, "设为起点");
		StartMap.run(500);
		assertEquals("北京站口东(2路)", m.getInputView().getDriveStart().name);
	}

	@Test
	public void busFromGpsToFavourite() throws Exception {
		LocationManager lm = LocationScreenTest.locationManager();
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Poi home = new Poi();
		home.setDataID("fav-home");
		home.setName("站前的家");
		home.setGeo(new Coordinate(12960594, 4824600));
		LocationGain.clearInstance();
		ActivityController<MainActivity> c = StartMap.open();
		m = c.get().mapLayout;
		// The finally block destroys the activity and removes MAP_LEAVE_STATE even when an
		// assertion fails.
		try {
			MyFavorite.addFavoritePois(home);
			shadowOf(lm).simulateLocation(LocationScreenTest.fix(116.374, 39.907, 30));
			StartMap.run(100);
			// Locate me is pressed after the fix is simulated, so the bus input opened next fills
			// its start with 我的位置.
			m.getToolLayout().locationBtn.performClick();
			StartMap.run(1000);
			bus();
			assertEquals("我的位置", ((EditText) Screen.field(in, "busStartTxt")).getText().toString());
			((EditText) Screen.field(in, "busEndTxt")).requestFocus();
			StartMap.run(1000);
			Screen.click(m.getInputHintLayout(), "收藏的位置");
			Screen.click(m.getInputHintLayout(), "站前的家");
			StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("到达地图上的点"));
			String shown = Screen.texts(m.getInfoFrame());
			// the favourite goes out as a coordinate, which the answer names 地图上的点
			assertTrue(shown, shown.contains("[1、步行85米至西单地铁站]") && shown.contains("[ 下：北京站] [4、步行159.0米到达地图上的点]"));
			// stepping to the closing walk shows the walk to the end
			List<BusTransforView> legs = Screen.find(m.getInfoFrame(), BusTransforView.class);
			// The last leg is the closing walk to the favourite.
			legs.get(legs.size() - 1).performClick();
			StartMap.run(500);
			assertNotNull(SearchViews.text(m.getInfoFrame().bottomFrame, "4、步行159米至地图上的点"));
			StartMap.run(3000);
			// A new fix near 116.3975, 39.9087; after 更新线路 the route must start from there, with a
			// first walk of 480 m to 天安门东公交车站.
			shadowOf(lm).simulateLocation(LocationScreenTest.fix(116.3975, 39.9087, 30));
			StartMap.run(1500);
			Screen.click(m.getInfoFrame(), "更新线路");
			StartMap.until(() -> Screen.texts(m.getInfoFrame()).contains("天安门东公交车站"));
			String again = Screen.texts(m.getInfoFrame());
			assertTrue(again, again.contains("[1、步行480米至天安门东公交车站]"));
		} finally {
			c.pause().stop().destroy();
			BeanStore.storeService.remove(StoreKeys.MAP_LEAVE_STATE);
		}
	}
}
