/*
 * Lists the stored packs by name and opens a tapped pack's puzzle grid. When started with an
 * "item_id" extra, it also shows a progress bar that Back cannot dismiss while PacksController
 * downloads that purchased item. packs_names is filled in the same order as packModels, so a row's
 * position indexes both lists.
 */
package com.minevo.game;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minevo.controllers.PacksController;
import com.minevo.models.PackModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of stored packs. PacksController refreshes packModels, packs_names and packsAdapter
 * once a purchased pack is applied.
 */
public class PacksActivity extends ListActivity {
	public List<PackModel> packModels;
	public List<String> packs_names = new ArrayList<String>();
	public ArrayAdapter<String> packsAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packs_main);

		PacksController pc = new PacksController(this);
		packModels = pc.getPackModels();
		for (int i = 0; i < packModels.size(); i++) {
			packs_names.add(packModels.get(i).packName);
		}
		// The adapter is built over packs_names itself, so names the controller later adds to that
		// list can appear in the rows.
		packsAdapter = new ArrayAdapter<String>(this, R.layout.packs_row, R.id.packName, packs_names);
		setListAdapter(packsAdapter);

		// Sent by a locked puzzle's "Do you want to buy it?": the purchased pack's object ID
		String itemId = getIntent().getStringExtra("item_id");
		// Without the extra this is a plain visit, and only the list is shown.
		if (itemId != null) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Downloading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The controller receives the dialog, so closing it is left to the download.
			pc.getPurchasedItem(itemId, progressDialog);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, PuzzlesActivity.class);
		// The tapped row's position picks the name from packs_names, and the next screen finds the
		// pack by that name.
		intent.putExtra("pack_name", packs_names.get(position));
		startActivity(intent);
	}
}
