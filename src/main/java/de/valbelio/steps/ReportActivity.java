/*
 * Shows a chart of the stored personal entries one week at a time in portrait and one month at a
 * time in landscape, with prev and next buttons stepping through the buckets. Each load method
 * reads the profile type from shared preferences, fetches the buckets from PersonalInfoDataSource,
 * picks the index to show and calls init, which sets button visibility and calls updateChart.
 * updateChart turns the shown bucket into four lines of x,y pairs for a Chart view and calls
 * updateView for the title, the day labels and, in portrait, the day buttons whose notes showNote
 * displays. The fields calendar, index and weekIndex are shared across these calls and across
 * orientation changes.
 */
package de.valbelio.steps;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class ReportActivity extends Activity {
	/**
	 * Scratch calendar shared by init, updateChart and updateView; loadLandscape reads the date it
	 * was last left at to choose the month.
	 */
	private Calendar calendar;
	/**
	 * Week of year of the first entry in the shown bucket, printed in the portrait title; init
	 * sets it from the current time when there is no data.
	 */
	private int currentWeek;
	private int currentMonth;
	/**
	 * Position of the shown bucket in dataList; -1 until a load method sets it, and it stays -1
	 * when there are no buckets.
	 */
	private int index = -1;
	
	/**
	 * Read from preferences on each load; 1 selects sleep duration and the b legend, any other
	 * value restlessness and the s legend.
	 */
	private int profileType;
	private SharedPreferences pref;
	
	private TextView title;
	private LinearLayout holder;
	private Button prev;
	private Button next;
	private EditText note;
	
	private PersonalInfoDataSource datasource;
	private TreeMap<String, List<PersonalInfo>> datasourceList;
	/**
	 * Buckets in the TreeMap's key order, so index 0 is the first key and the last index the last
	 * key.
	 */
	private List<List<PersonalInfo>> dataList = new ArrayList<List<PersonalInfo>>();
	
	private List<Button> weekButtons = new ArrayList<Button> ();
	private List<TextView> textLabels = new ArrayList<TextView> ();
	
	/**
	 * Calendar field and bucket width that updateChart uses to turn a date into an x position and
	 * to shift the points of neighbouring buckets.
	 */
	private int dayOf;
	private int distance;
	private Chart chartView;
	private int chartType;
	
	/**
	 * Week position kept across pauses and turns to landscape; -1 means none, so loadPortrait
	 * shows the last week.
	 */
	private int weekIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pref = getSharedPreferences("profileType", MODE_PRIVATE);
		
		// Any other orientation value leaves the content view unset.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			loadPortrait();
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadLandscape();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/* if we change profile of the user while he is in the selected week */
		if(profileType != pref.getInt("profileType", 0)) {
			weekIndex = -1;
		}
		
		// Rebuilds the whole view, so the buckets and profile type are read again on every return.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			loadPortrait();
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			loadLandscape();
		}	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Keeps the shown week so that onResume reopens it instead of the most recent one. In
		// landscape index holds a month position, so the week saved on turning stays.
		if(chartType == Chart.PORTRAIT) {
			weekIndex = index;
		}
	}
	
	/**
	 * Builds the weekly view: binds the seven day buttons and their labels in list order, loads
	 * the week buckets and shows the saved week or, without one, the last.
	 */
	protected void loadPortrait() {
		
		setContentView(R.layout.report);
		
		profileType = pref.getInt("profileType", 0);

		// The neighbouring weeks are offset by 7.
		dayOf = Calendar.DAY_OF_WEEK;
		distance = 7;
		chartType = Chart.PORTRAIT;
		
		title = (TextView) findViewById(R.id.title);
		holder = (LinearLayout) findViewById(R.id.chart);
		prev = (Button) findViewById(R.id.prev);
		next = (Button) findViewById(R.id.next);
		
		ImageView image = (ImageView)findViewById(R.id.image_chart);
		if(profileType==1) {
			image.setImageResource(R.drawable.bgr_legend_b);
		} else {
			image.setImageResource(R.drawable.bgr_legend_s);
		}
		
		weekButtons.clear();		
		weekButtons.add((Button) findViewById(R.id.Button01));
		weekButtons.add((Button) findViewById(R.id.Button02));
		weekButtons.add((Button) findViewById(R.id.Button03));
		weekButtons.add((Button) findViewById(R.id.Button04));
		weekButtons.add((Button) findViewById(R.id.Button05));
		weekButtons.add((Button) findViewById(R.id.Button06));
		weekButtons.add((Button) findViewById(R.id.Button07));
		
		textLabels.clear();
		textLabels.add((TextView) findViewById(R.id.monday));
		textLabels.add((TextView) findViewById(R.id.tuesday));
		textLabels.add((TextView) findViewById(R.id.wednesday));
		textLabels.add((TextView) findViewById(R.id.thursday));
		textLabels.add((TextView) findViewById(R.id.friday));
		textLabels.add((TextView) findViewById(R.id.saturday));
		textLabels.add((TextView) findViewById(R.id.sunday));
		
		note = (EditText) findViewById(R.id.note);
		
		datasource = PersonalInfoDataSource.getInstance(this);
		datasourceList = datasource.getByWeek(profileType);
		
		dataList.clear();
		// The list is rebuilt on each load, so index values refer to the buckets just read.
		dataList = new ArrayList<List<PersonalInfo>>(datasourceList.values());
		
		/* we have saved week, so we don't need to load most recent one  */
		if(weekIndex != -1) {
			index = weekIndex;
		} else {
			// With no weeks this gives -1, and updateChart then takes its empty branch.
			index = dataList.size()-1;
		}
		
		init();
		
		// prev hides itself on reaching the first bucket and next on the last; the listeners do no
		// other bound check on index.
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next.setVisibility(View.VISIBLE);
				index--;
				
				if(index == 0) {
					prev.setVisibility(View.INVISIBLE);
				} else {
					prev.setVisibility(View.VISIBLE);
				}
				
				updateChart();				
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prev.setVisibility(View.VISIBLE);
				index++;
				
				if(index == dataList.size()-1) {
					next.setVisibility(View.INVISIBLE);
				} else {
					next.setVisibility(View.VISIBLE);
				}
				
				updateChart();				
			}
		});
	}
	
	/**
	 * Builds the monthly view with five labels, using the date calendar was left at to find which
	 * month to open.
	 */
	protected void loadLandscape() {
		setContentView(R.layout.report);	
		
		pref = getSharedPreferences("profileType", MODE_PRIVATE);
		profileType = pref.getInt("profileType", 0);
		
		// The neighbouring months are offset by 31.
		dayOf = Calendar.DAY_OF_MONTH;
		distance = 31;
		chartType = Chart.LANDSCAPE;
		
		title = (TextView) findViewById(R.id.title);
		holder = (LinearLayout) findViewById(R.id.chart);
		prev = (Button) findViewById(R.id.prev);
		next = (Button) findViewById(R.id.next);
		
		ImageView image = (ImageView)findViewById(R.id.image_chart);
		if(profileType==1) {
			image.setImageResource(R.drawable.bgr_legend_b);
		} else {
			image.setImageResource(R.drawable.bgr_legend_s);
		}
		
		textLabels.clear();
		textLabels.add((TextView) findViewById(R.id.TextView01));
		textLabels.add((TextView) findViewById(R.id.TextView02));
		textLabels.add((TextView) findViewById(R.id.TextView03));
		textLabels.add((TextView) findViewById(R.id.TextView04));
		textLabels.add((TextView) findViewById(R.id.TextView05));
		
		datasource = PersonalInfoDataSource.getInstance(this);
		datasourceList = datasource.getByMonth(profileType);
		
		dataList.clear();
		dataList = new ArrayList<List<PersonalInfo>>(datasourceList.values());
		
		/* started directly in landscape: no calendar yet */
		if(calendar == null) {
			calendar = Calendar.getInstance();
		}
		
		// Looks up the key built from calendar's year and zero-based Calendar.MONTH among the
		// bucket keys; when no bucket has it, the last month is shown, or -1 with no data. After
		// portrait, calendar holds the last day set by the week loop, so turning from a week
		// ending on 3 May opens May if that key exists.
		String key = String.format("%04d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
		ArrayList<String> keys = new ArrayList<String>();
		keys.addAll(datasourceList.keySet());
		index = keys.indexOf(key);
		if(index == -1) {
			index = dataList.size()-1;
		}
		
		init();
		
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next.setVisibility(View.VISIBLE);
				index--;
				
				if(index == 0) {
					prev.setVisibility(View.INVISIBLE);
				} else {
					prev.setVisibility(View.VISIBLE);
				}
				
				updateChart();				
			}
		});
		
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prev.setVisibility(View.VISIBLE);
				index++;
				
				if(index == dataList.size()-1) {
					next.setVisibility(View.INVISIBLE);
				} else {
					next.setVisibility(View.VISIBLE);
				}
				
				updateChart();				
			}
		});
	}

	/**
	 * Saving index before landscape lets loadPortrait reopen the same week on turning back, since
	 * in landscape index is overwritten with a month position.
	 */
	protected void UILoad(int orientation) {
		switch(orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			loadPortrait();
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			weekIndex = index;
			loadLandscape();
			break;
		}
	}
	
	/**
	 * Resets calendar to now so currentWeek is defined even with no data; updateChart overwrites
	 * both calendar and currentWeek when buckets exist.
	 */
	protected void init() {		
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		currentMonth = calendar.get(Calendar.MONTH);
		
		// next shows only when a later bucket exists and prev only when an earlier one does; with
		// one bucket both stay hidden.
		if(index != dataList.size()-1 && index != -1) {
			next.setVisibility(View.VISIBLE);
		} else {
			next.setVisibility(View.INVISIBLE);
		}
		
		if(dataList.size() > 1 && index > 0) {
			prev.setVisibility(View.VISIBLE);
		} else {
			prev.setVisibility(View.INVISIBLE);
		}
		
		updateChart();
	}
	
	/**
	 * Fills the title and labels from the bucket's first entry date, or today for an empty list,
	 * and leaves calendar moved to the last date it set.
	 */
	protected void updateView(final List<PersonalInfo> list) {
		
		if(list.size() == 0) {
			calendar.setTimeInMillis(System.currentTimeMillis());
		} else {
			calendar.setTimeInMillis(list.get(0).getDateInMilliseconds());
		}
		
		SimpleDateFormat bsdf = new SimpleDateFormat("EEE dd.M");
		SimpleDateFormat lsdf = new SimpleDateFormat("dd.M.");
		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			// The week number comes from currentWeek as set in updateChart, not from calendar.
			title.setText(String.format(getResources().getString(R.string.week), currentWeek));
			int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
			// The first button steps back to the Sunday that starts the week, since
			// Calendar.SUNDAY is 1, and each further button one day on, so that a week across
			// two months keeps the month of each day.
			// Button i shows DAY_OF_WEEK i+1, which is the same mapping showNote uses with
			// getDayOfWeek()-1.
			for(int i=0; i<weekButtons.size(); i++) {
				calendar.add(Calendar.DAY_OF_MONTH, i == 0 ? 1 - currentDay : 1);
				weekButtons.get(i).setText(bsdf.format(calendar.getTime()));
				weekButtons.get(i).setSelected(false);
				textLabels.get(i).setText(lsdf.format(calendar.getTime()));
				weekButtons.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						showNote(v, list);
					}
				});
			}
			// Selects the first day and shows its note each time the bucket changes.
			weekButtons.get(0).setSelected(true);
			showNote(weekButtons.get(0), list);
			
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			// Shows the one-based month and its day count; a bucket starting in April gives 4 and
			// 30.
			title.setText(String.format(getResources().getString(R.string.month), calendar.get(Calendar.MONTH)+1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			
			int day = 1;
			// Labels fall on days 1, 8, 15, 22 and 29; in a 28-day February the lenient default
			// Calendar turns 29 into 1 March.
			for(int i=0; i<textLabels.size(); i++) {
				calendar.set(Calendar.DAY_OF_MONTH, day+i*7);
				textLabels.get(i).setText(lsdf.format(calendar.getTime()));
			}
			
		}
	}
	
	/**
	 * Finds the entry whose day of week minus one equals the button's position and shows its
	 * comment; the else branch clears the note for each non-matching entry met before a match, and
	 * break keeps later entries from clearing it. An empty list leaves the note unchanged.
	 */
	protected void showNote(View v, List<PersonalInfo> list) {
		for(PersonalInfo info: list) {
			if(info.getDayOfWeek()-1 == weekButtons.indexOf(v)) {
				note.setText(info.getComment());
				break;
			} else {
				note.setText("");
			}
		}
		
		for(Button button: weekButtons) {
			button.setSelected(false);
		}
		v.setSelected(true);
	}
	
	/**
	 * Builds the chart for dataList.get(index): keys 0 to 3 of lines are mood, sleep duration or
	 * restlessness, concentration and stress, each a flat list of x then y values, and entries
	 * with id -1 add no points.
	 */
	protected void updateChart() {
		
		if(dataList.size() != 0) {
			
			// Takes the first entry of the shown bucket, so each bucket is expected to hold at
			// least one entry.
			calendar.setTimeInMillis(dataList.get(index).get(0).getDateInMilliseconds());
			currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
						
			TreeMap<Integer, List<Integer>> lines = new TreeMap<Integer, List<Integer>>();
			lines.clear();
			
			// Takes the last entry of the following bucket and shifts its x by +distance so the
			// line runs past the right edge. In portrait, dayOf is Calendar.DAY_OF_WEEK, so an
			// entry on a Monday (2) is drawn at x = 9.
			if(index != dataList.size()-1) {
				int last = dataList.get(index+1).size()-1;
				if(dataList.get(index+1).get(last).getId() != -1L) {
					calendar.setTimeInMillis(dataList.get(index+1).get(last).getDateInMilliseconds());
					int day = calendar.get(dayOf);
					
					List<Integer> line = lines.get(0);
					if(line == null)
						line = new ArrayList<Integer>();
					line.add(day + distance);
					line.add(dataList.get(index+1).get(last).getMood());
					lines.put(0, line);					
					
					List<Integer> line1 = lines.get(1);
					if(line1 == null)
						line1 = new ArrayList<Integer>();
					line1.add(day + distance);
					line1.add(profileType==1?dataList.get(index+1).get(last).getSleepDuration():dataList.get(index+1).get(last).getRestlessness());
					lines.put(1, line1);	
					
					List<Integer> line2 = lines.get(2);
					if(line2 == null)
						line2 = new ArrayList<Integer>();
					line2.add(day + distance);
					line2.add(dataList.get(index+1).get(last).getConcentration());
					lines.put(2, line2);	
					
					List<Integer> line3 = lines.get(3);
					if(line3 == null)
						line3 = new ArrayList<Integer>();
					line3.add(day + distance);
					line3.add(dataList.get(index+1).get(last).getStress());
					lines.put(3, line3);
				}
			}			
			
			// Adds each plotted entry of the shown bucket at its own day number, after the point
			// taken from the following bucket.
			for(int i=0; i<dataList.get(index).size(); i++) {
				
				calendar.setTimeInMillis(dataList.get(index).get(i).getDateInMilliseconds());
				int dayNumber = calendar.get(dayOf);
				
				if(dataList.get(index).get(i).getId() != -1L) {
					
					List<Integer> line = lines.get(0);
					if(line == null)
						line = new ArrayList<Integer>();
					line.add(dayNumber);
					line.add(dataList.get(index).get(i).getMood());
					lines.put(0, line);					
					
					List<Integer> line1 = lines.get(1);
					if(line1 == null)
						line1 = new ArrayList<Integer>();
					line1.add(dayNumber);
					line1.add(profileType==1?dataList.get(index).get(i).getSleepDuration():dataList.get(index).get(i).getRestlessness());
					lines.put(1, line1);	
					
					List<Integer> line2 = lines.get(2);
					if(line2 == null)
						line2 = new ArrayList<Integer>();
					line2.add(dayNumber);
					line2.add(dataList.get(index).get(i).getConcentration());
					lines.put(2, line2);	
					
					List<Integer> line3 = lines.get(3);
					if(line3 == null)
						line3 = new ArrayList<Integer>();
					line3.add(dayNumber);
					line3.add(dataList.get(index).get(i).getStress());
					lines.put(3, line3);
				}
			}
			
			// Appends the first entry of the previous bucket shifted left by distance;
			// lines.size()>0 means all four lists exist, as they are always filled together. In
			// landscape an entry on day 28 of the prior month lands at x = -3.
			if(index != 0 && lines.size()>0) {
				calendar.setTimeInMillis(dataList.get(index-1).get(0).getDateInMilliseconds());
				int day = calendar.get(dayOf);
				
				lines.get(0).add(day - distance);
				lines.get(0).add(dataList.get(index-1).get(0).getMood());			

				lines.get(1).add(day - distance);
				lines.get(1).add(profileType==1?dataList.get(index-1).get(0).getSleepDuration():dataList.get(index-1).get(0).getRestlessness());
				
				lines.get(2).add(day - distance);
				lines.get(2).add(dataList.get(index-1).get(0).getConcentration());
				
				lines.get(3).add(day - distance);
				lines.get(3).add(dataList.get(index-1).get(0).getStress());
			}
			
			updateView(dataList.get(index));
			
			// A new Chart replaces the old view on every call rather than the old one being
			// updated.
			chartView = new Chart(holder.getContext(), lines, chartType);
			holder.removeAllViews();
			holder.addView(chartView);
			
		} else {
			// With no data the chart area is emptied and the labels show the current week or
			// month.
			holder.removeAllViews();
			updateView(new ArrayList<PersonalInfo>());
		}
	}

	/**
	 * Rebuilds the layout for the new orientation through UILoad; as this runs on the same
	 * instance, fields such as calendar and weekIndex carry over.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UILoad(newConfig.orientation);
	}
}
