package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.evrovan.map.android.maps.pad.input.BusInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusRouteTest {

	@Test
	public void busTransfer() throws Exception {
		MainActivity a = StartMap.open().get();
		MapLayout m = a.mapLayout;
		((View) Screen.field(m.getTitleBar(), "busBtn")).performClick();
		StartMap.run(2000);
		BusInputView in = Screen.field(m.getInputView(), "busInputView");
		System.out.println("after bus: " + Screen.texts(in));
		((EditText) Screen.field(in, "busStartTxt")).setText("西单商场");
		((EditText) Screen.field(in, "busEndTxt")).setText("北京站");
		((View) Screen.field(in, "searchBtn")).performClick();
		StartMap.run(3000);
		System.out.println("result: " + Screen.texts(m.getInfoFrame()));
	}
}
