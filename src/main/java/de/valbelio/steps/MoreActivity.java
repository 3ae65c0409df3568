/*
 * Shows the settings and help screen: two toggles switch the stored profile, which also picks the
 * help file the info button opens. Help pages read from JSON assets are pushed onto a ViewFlipper,
 * which acts as a page stack alongside three parallel stacks. historyTitle gets an entry for every
 * page, while history and historyList get one only for list pages. doPop records whether the top
 * page is a list, so goBack knows whether to pop the list stacks; text pages offer no further
 * links, so they can only be the top page.
 */
package de.valbelio.steps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends Activity {
	private Button imprint;
	private Button info;
	private Button back;
	private LayoutInflater inflater;
	private ViewFlipper flipper;
	/**
	 * Item arrays and their list containers for each open list page, kept in step; their tops
	 * belong to the list currently shown.
	 */
	private Stack<JSONArray> history;
	private Stack<ViewGroup> historyList;
	private Stack<String> historyTitle;
	private TextView title;
	/**
	 * True after a list page opens and false after a text page, so goBack pops the list stacks
	 * only when leaving a list.
	 */
	private boolean doPop;
	/**
	 * Help file name without extension; it stays null while no profile is stored, since the switch
	 * below sets it only for 1 or 2.
	 */
	protected String infoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		ToggleButton bBipolar = (ToggleButton) findViewById(R.id.bipolar);
		ToggleButton bSchizo = (ToggleButton) findViewById(R.id.schizophrenic);
		info = (Button) findViewById(R.id.info);

		// read shared preferences
		SharedPreferences settings = getSharedPreferences("profileType",
				MODE_PRIVATE);
		int profileType = settings.getInt("profileType", 0);
		// One editor serves both toggle listeners, and each listener commits its own value
		// immediately.
		final SharedPreferences.Editor editor = settings.edit();

		// set state for ToggleButton
		switch (profileType) {
		case 1:
			setActive(bBipolar, bSchizo);
			info.setText(R.string.informationBiopolar);
			infoFile = "bipolar";
			break;
		case 2:
			setActive(bSchizo, bBipolar);
			info.setText(R.string.informationSchizophrenia);
			infoFile = "schizo";
			break;
		}

		// event listener for ToggleButton
		bBipolar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putInt("profileType", 1);
				editor.commit();
				info.setText(R.string.informationBiopolar);
				infoFile = "bipolar";
				setActive(bBipolar, bSchizo);
			}
		});

		bSchizo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editor.putInt("profileType", 2);
				editor.commit();
				info.setText(R.string.informationSchizophrenia);
				infoFile = "schizo";
				setActive(bSchizo, bBipolar);
			}
		});

		imprint = (Button) findViewById(R.id.imprint);
		back = (Button) findViewById(R.id.back);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		title = (TextView) findViewById(R.id.title);

		history = new Stack<JSONArray>();
		historyList = new Stack<ViewGroup>();
		historyTitle = new Stack<String>();
		// The starting title sits at the bottom of the stack so goBack can restore it after the
		// last page is popped.
		historyTitle.push(title.getText().toString());
		inflater = getLayoutInflater();

		// custom backbutton behavior
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack(v);
			}
		});

		// open list help/schizo.json or help/bipolar.json
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addListView(infoFile);
			}
		});

		imprint.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addTextView("app");
			}
		});
	}

	public void goBack(View v) {
		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.left_right_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.left_right_out));
		flipper.showPrevious();
		// After moving back, the page just left sits right after the current one and is removed,
		// so the flipper holds only the path from the start page.
		flipper.removeViewAt(flipper.indexOfChild(flipper.getCurrentView()) + 1);
		// Example: start, list A, text T leaves history [A] and titles [start, A, T] with doPop
		// false. Back from T pops only the title and sets doPop; back from A then pops A from both
		// list stacks, leaving titles [start].
		if (doPop) {
			history.pop();
			historyList.pop();
		} else {
			doPop = true;
		}

		// A single child is the start page, so there is nowhere further back.
		if (flipper.getChildCount() == 1) {
			v.setVisibility(View.INVISIBLE);
		}
		historyTitle.pop();
		title.setText(historyTitle.lastElement());
	}

	/**
	 * @param file
	 *            - name of json file without extension
	 */
	public void addListView(String file) {
		doPop = true;
		// The file must hold a title, a body and an items array whose entries carry title, isList
		// and file.
		JSONObject data = loadJson("help/" + file + ".json");
		View helpList = inflater.inflate(R.layout.help_list, null);

		try {
			title.setText(data.getString("title"));
			historyTitle.push(data.getString("title"));

			TextView textHolder = (TextView) helpList.findViewById(R.id.help_text);
			if (data.getString("body") != "null") {
				textHolder.setVisibility(View.VISIBLE);
				textHolder.setText(data.getString("body"));
			} else {
				textHolder.setVisibility(View.GONE);
			}

			JSONArray items = data.getJSONArray("items");
			// Pushed before the items get listeners, which read these stack tops when tapped.
			history.push(items);
			ViewGroup listView = (LinearLayout) helpList.findViewById(R.id.help_list);
			historyList.push(listView);
			for (int i = 0; i < items.length(); i++) {
				View item = inflater.inflate(R.layout.list_item, null);
				// set drawable for items
				if (i == 0) {
					item.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.iphone_item_selector_first));
				} else if (i == items.length() - 1) {
					item.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.iphone_item_selector_last));
				}

				TextView text = (TextView) item.findViewById(R.id.item_text);
				text.setText(items.getJSONObject(i).getString("title"));

				item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The tapped view's position in the shown list equals its index in items,
						// since views are added in array order.
						int vIndex = historyList.lastElement().indexOfChild(v);
						try {
							// isList 1 opens a nested list page and any other value opens a text
							// page, each named by the item's file.
							if (history.lastElement().getJSONObject(vIndex).getInt("isList") == 1) {
								addListView(history.lastElement().getJSONObject(vIndex)
										.getString("file"));
							} else {
								addTextView(history.lastElement().getJSONObject(vIndex)
										.getString("file"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				listView.addView(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_left_out));
		flipper.addView(helpList);
		flipper.showNext();
		back.setVisibility(View.VISIBLE);
	}

	public void addTextView(String file) {
		// Marks the top page as text, so the next goBack leaves the list stacks alone.
		doPop = false;
		JSONObject data = loadJson("help/" + file + ".json");
		View helpView = inflater.inflate(R.layout.help_view, null);

		try {
			title.setText(data.getString("title"));
			historyTitle.push(data.getString("title"));

			// Each paragraph object gives a styled subtitle followed by its body in black.
			JSONArray paragraphs = data.getJSONArray("paragraphs");

			LinearLayout textHolder = (LinearLayout) helpView.findViewById(R.id.help_text);

			for (int i = 0; i < paragraphs.length(); i++) {
				TextView subtitle = new TextView(helpView.getContext());
				subtitle.setTextAppearance(helpView.getContext(), R.style.subtitle);
				subtitle.setText(paragraphs.getJSONObject(i).getString("title"));
				textHolder.addView(subtitle);

				TextView body = new TextView(helpView.getContext());
				body.setTextColor(Color.BLACK);
				body.setText(paragraphs.getJSONObject(i).getString("body"));
				textHolder.addView(body);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		flipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.right_left_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.right_left_out));
		flipper.addView(helpView);
		flipper.showNext();
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * @param file
	 *            - name of json file with extension
	 * @return json object
	 */
	protected JSONObject loadJson(String file) {
		StringBuilder builder = new StringBuilder();
		InputStream in;
		// Lines are joined without newlines; read errors are ignored, so the parser gets whatever
		// was read.
		try {
			in = this.getAssets().open(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line = "";
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			reader.close();
		} catch (Exception e) {
		}

		JSONObject jsonObject = null;
		// Returns null when the text does not parse.
		try {
			jsonObject = new JSONObject(builder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	protected void setActive(ToggleButton btn1, ToggleButton btn2) {
		// The two toggles act as one choice: the first is checked and the other cleared.
		btn1.setChecked(true);
		btn2.setChecked(false);
	}
}
