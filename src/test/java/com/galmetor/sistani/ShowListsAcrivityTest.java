/*
 * Walks from dashboard buttons into the section lists and checks how groups expand, which taps
 * open a text, and how the Quranic section reaches its question list. Taps go through
 * ExpandableListView flat positions, which shift once a group above is expanded, so each tap
 * converts a packed group or child position at the moment it is made.
 */
package com.galmetor.sistani;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ShowListsAcrivityTest
{
	private static String text(TextView view)
	{
		return view.getText().toString();
	}

	private static void tapGroup(ExpandableListView list, int group)
	{
		// Converting from the packed position keeps the index right when an earlier group is open:
		// with group 1 expanded and holding two children, group 2 sits at flat position 4, not 2.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		list.performItemClick(null, position, 0);
	}

	@Test
	public void sectionButtonListsTheSectionsGroupsAndOpensTheirTexts() throws Exception
	{
		DashboardActivity dashboard = AppTestSupport.launchDashboard();
		dashboard.findViewById(R.id.olama_btn).performClick();
		ShowListsAcrivity lists = AppTestSupport.startNext(dashboard, ShowListsAcrivity.class);

		assertEquals("علما", text(lists.findViewById(R.id.page_title_show_lists)));
		ExpandableListView list = lists.findViewById(R.id.expandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		assertEquals("سخنان علما", text((TextView) adapter.getGroupView(1, false, null, list)));

		// Opening another group collapses the one that was open, so at most one group is expanded
		// at a time.
		tapGroup(list, 0);
		assertTrue(list.isGroupExpanded(0));
		tapGroup(list, 1);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals("خدمت به مردم", text((TextView) adapter.getChildView(1, 1, true, null, list)));

		// Tapping group 2 opens text 14 in the reader instead of expanding, and group 1 stays
		// open.
		tapGroup(list, 2);
		assertEquals(14, AppTestSupport.startNext(lists, ShowTextActivity.class).getIntent().getIntExtra("id", -1));
		assertFalse(list.isGroupExpanded(2));
		assertTrue(list.isGroupExpanded(1));

		// The child is found only after group 1 is expanded, because a collapsed group's children
		// have no flat position.
		int child = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1));
		list.performItemClick(null, child, 0);
		assertEquals(13, shadowOf(lists).getNextStartedActivity().getIntExtra("id", -1));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void quranicSectionListsQuestionsByTheirSecondLine() throws Exception
	{
		DashboardActivity dashboard = AppTestSupport.launchDashboard();
		dashboard.findViewById(R.id.qurani_btn).performClick();
		// GlossaryActivity starts the list screen for the Quranic root in question mode and
		// finishes at once.
		GlossaryActivity glossary = AppTestSupport.startNext(dashboard, GlossaryActivity.class);
		assertTrue(glossary.isFinishing());
		ShowListsAcrivity lists = AppTestSupport.startNext(glossary, ShowListsAcrivity.class);
		assertEquals("قرآنی", text(lists.findViewById(R.id.page_title_show_lists)));

		tapGroup(lists.findViewById(R.id.expandableListView), 0);
		// In question mode, tapping a group opens ShowPorseshesActivity instead of expanding it.
		ShowPorseshesActivity questions = AppTestSupport.startNext(lists, ShowPorseshesActivity.class);

		assertEquals("پرسش‌های سوره‌ها", text(questions.findViewById(R.id.page_title_show_porseshes)));
		ListView list = questions.findViewById(R.id.list_show_porseshes);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("سوره‌ی حمد چند آیه دارد؟", text((TextView) list.getAdapter().getView(0, null, list)));
		assertEquals("سوره‌ی توحید از چه سخن می‌گوید؟", text((TextView) list.getAdapter().getView(1, null, list)));
		// With no saved size: (32 - 14) / 3 + 14 = 20 scaled points, 40 pixels on this screen.
		assertEquals(40f, ((TextView) list.getAdapter().getView(0, null, list)).getTextSize(), 0.01f);

		AppTestSupport.clickRow(list, 1);
		// Tapping the second question opens its text, id 22.
		assertEquals(22, AppTestSupport.startNext(questions, ShowTextActivity.class).getIntent().getIntExtra("id", -1));
	}
}
