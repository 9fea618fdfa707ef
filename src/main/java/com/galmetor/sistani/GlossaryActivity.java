package com.galmetor.sistani;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The Quranic section: its root record listed in question mode, where a group opens
 * ShowPorseshesActivity.
 */
public class GlossaryActivity extends Activity
{
	/** _id of the Quranic section's root record in the bundled database. */
	static final int QURANI_ROOT_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, ShowListsAcrivity.class).putExtra("id", QURANI_ROOT_ID).putExtra("porsesh", true));
		finish();
	}
}
