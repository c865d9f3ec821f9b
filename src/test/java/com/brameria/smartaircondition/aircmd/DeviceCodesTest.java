package com.brameria.smartaircondition.aircmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdarix.uhome.ukong.R;

import org.junit.Test;

/** The device codes the panels build and read back, and what a device type name gives. */
public class DeviceCodesTest {

	@Test
	public void codesAndTextsOfTheAirConditionerFields() {
		assertEquals("000800", AirCmdBuilder.getDefaultKGHW());
		// a temperature is two hex digits of (℃ - 16), with or without its unit
		assertEquals("08", AirCmdBuilder.getCmdCode(3, "24"));
		assertEquals("0A", AirCmdBuilder.getCmdCode(3, "26℃"));
		assertEquals("10", AirCmdBuilder.getCmdCode(3, "32度"));
		assertEquals("", AirCmdBuilder.getCmdCode(3, "15"));
		assertEquals("26", AirCmdBuilder.getStrCode(3, "0a"));
		assertEquals("3", AirCmdBuilder.getCmdCode(2, "除湿"));
		assertEquals("高风", AirCmdBuilder.getStrCode(4, "3"));
		assertEquals("低风向", AirCmdBuilder.getStrCode(5, "1"));
		// no such code, no such field, nothing
		assertEquals("", AirCmdBuilder.getStrCode(5, "9"));
		assertEquals("", AirCmdBuilder.getCmdCode(6, "自动"));
		assertEquals("", AirCmdBuilder.getStrCode(2, null));
	}

	@Test
	public void lastInstructionOfAPush() {
		// a socket carries its state in the action id, an appliance in the instruction
		assertEquals("2", CmdAction.setInfra("", "2"));
		assertEquals("110800", CmdAction.setInfra(" 110800 ", "6"));
		assertNull(CmdAction.setInfra(null, " "));
		assertNull(CmdAction.getCmdAction(""));
		assertEquals("0", CmdAction.getCmdAction(" 0"));
	}

	@Test
	public void bigTypeAndIconOfATypeName() {
		assertEquals("KGHW", DeviceTypeUtil.getBigTypeByTypeName("空调"));
		assertEquals("KGHW", DeviceTypeUtil.getBigTypeByTypeName("卧室空调"));
		assertEquals("KGKJ", DeviceTypeUtil.getBigTypeByTypeName("空净"));
		assertEquals("KG", DeviceTypeUtil.getBigTypeByTypeName("台灯"));
		// an appliance the table does not know is on a plain socket
		assertEquals("KG", DeviceTypeUtil.getBigTypeByTypeName("鱼缸"));
		assertNull(DeviceTypeUtil.getBigTypeByTypeName(null));

		assertEquals(R.drawable.mydevice_kongtiao, DeviceTypeUtil.getDeviceIcon(null, "A004", "客厅空调", "KGHW"));
		assertEquals(R.drawable.mydevice_kongtiao_off, DeviceTypeUtil.getDeviceIcon(null, "A003", "空调", "KGHW"));
		assertEquals(R.drawable.mydevice_kongtiao_unwork, DeviceTypeUtil.getDeviceIcon(null, "A002", "空调", "KGHW"));
		assertEquals(R.drawable.mydevice_kongtiao_n, DeviceTypeUtil.getDeviceIcon(null, "A005", "空调", "KGHW"));
		// the longer name wins over the name it contains
		assertEquals(R.drawable.mydevice_dianshihezi_off, DeviceTypeUtil.getDeviceIcon(null, "A003", "电视机顶盒", "KGHW"));
		assertEquals(R.drawable.mydevice_chazuo_off, DeviceTypeUtil.getDeviceIcon(null, "A003", "鱼缸", "KG"));
		assertEquals(R.drawable.default_avatar, DeviceTypeUtil.getDeviceIcon(null, "A003", "鱼缸", null));
	}
}
