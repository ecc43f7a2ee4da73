/*
 * Tests of member registration. One test walks the full flow: from the login screen, it picks a
 * grid through TreeActivity and a party through SelectPartyActivity, registers, and logs in as the
 * new member. The other checks that bad ID-card and phone input stops the request. Each picker's
 * result is handed back with pick, and the registration is confirmed by asking the test back-end
 * directly.
 */
package com.lordelia.shqzyfw.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.lordelia.shqzyfw.android.AppTestBase;
import com.lordelia.shqzyfw.android.R;
import com.lordelia.shqzyfw.android.gridtree.TreeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Hands the picker's result back to the screen that started it. */
	private static void pick(Activity from, Activity picker) {
		// The picker is built separately, so the result it set has to be delivered to the starting
		// screen as if the system returned it.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void newMemberRegistersThroughThePickersAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		// Robolectric keeps no focus of its own: the name field has it, as on a device.
		shadowOf(register).setCurrentFocus(register.findViewById(R.id.name));
		register.findViewById(R.id.sswg_btn).performClick();
		Intent treeIntent = shadowOf(register).getNextStartedActivity();
		assertEquals(TreeActivity.class.getName(), treeIntent.getComponent().getClassName());
		TreeActivity tree = Robolectric.buildActivity(TreeActivity.class, treeIntent).setup().get();
		ListView rows = (ListView) tree.findViewById(R.id.frame_listview_address);
		// The tree loads asynchronously, and the top level has two rows.
		waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		rows.performItemClick(null, 0, 0); // 城关街道 opens
		assertEquals(4, rows.getAdapter().getCount());
		// Picking a centre instead of a community is refused with a message, and the tree stays
		// open.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.tree_right_layout).performClick(); // a centre
		waitFor(() -> shows(tree, "请选择到社区"));
		assertFalse(tree.isFinishing());
		rows.performItemClick(null, 1, 1); // 城关社区服务中心 opens
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.tree_right_layout).performClick(); // 东门社区
		// Picking 东门社区 closes the tree with sq_id 111. The register screen then shows the
		// community's name.
		waitFor(tree::isFinishing);
		assertEquals("111", shadowOf(tree).getResultIntent().getStringExtra("sq_id"));
		pick(register, tree);
		assertEquals("东门社区", ((EditText) register.findViewById(R.id.sswg)).getText().toString());

		register.findViewById(R.id.party_btn).performClick();
		SelectPartyActivity party = Robolectric.buildActivity(SelectPartyActivity.class,
				shadowOf(register).getNextStartedActivity()).setup().get();
		ExpandableListView parties = (ExpandableListView) party.findViewById(R.id.lv_party);
		// The party list loads asynchronously. The wait is for group 1 to hold its two
		// organisations.
		waitFor(() -> parties.getExpandableListAdapter().getChildrenCount(1) == 2);
		parties.performItemClick(null, 1, 0); // 区直工委直属党组织 opens
		parties.performItemClick(null, 3, 0); // its second organisation
		// Choosing an organisation closes the picker at once.
		assertTrue(party.isFinishing());
		pick(register, party);

		type(register, R.id.name, "赵敏");
		type(register, R.id.card, "110101199003077774");
		type(register, R.id.phone, "13700000007");
		register.findViewById(R.id.register).performClick();
		waitFor(register::isFinishing);
		assertEquals("报到注册成功，请登录", ShadowToast.getTextOfLatestToast());
		java.util.Map<String, String> who = new java.util.HashMap<>();
		who.put("username", "赵敏");
		who.put("user_phone", "13700000007");
		// The back-end is queried by name and phone, so the stored record names the party chosen
		// in the picker.
		assertTrue(server.backend().call("user/registerInfo", who, null, "").toString().contains("PNAME=区卫健委党支部"));
		login("赵敏", "13700000007");
	}

	@Test
	public void registerChecksIdCardAndPhoneBeforeSending() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.name, "赵敏");
		// This ID number differs from the accepted one only in its last, check digit, so the
		// check-digit error is raised. The ten-digit phone is refused too.
		type(register, R.id.card, "110101199003077778");
		type(register, R.id.phone, "1370000000");
		type(register, R.id.party, "区卫健委党支部");
		type(register, R.id.sswg, "东门社区");
		register.findViewById(R.id.register).performClick();
		assertEquals("身份证校验码错误，不是合法的身份证号码",
				((EditText) register.findViewById(R.id.card)).getError().toString());
		assertEquals("不合法", ((EditText) register.findViewById(R.id.phone)).getError().toString());
		// No dialog appears, which shows that the request was never sent.
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}
}
