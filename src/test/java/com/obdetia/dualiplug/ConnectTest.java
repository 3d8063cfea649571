package com.obdetia.dualiplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdetia.dualiplug.common.Comm;

import org.junit.Test;

public class ConnectTest extends ConnectedTest {

	@Test
	public void twoWayUnitOpensMainMenu() throws Exception {
		mainMenu("MGH37BT");
		assertEquals("1.0.7", Comm.getInstance().NS_FIRMWARE_VER);
	}
}
