/*
 * Displays one news post full screen: its title, posted date and a scrollable body. All three are
 * read from a JSON object string passed in the "json" extra. Both the action bar home button and
 * the back key go through onBackPressed, which finishes with a slide-out-to-right animation.
 */
package com.dorvanix.listen2myradio.content;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import com.dorvanix.listen2myradio.BaseClassActivity;
import com.dorvanix.listen2myradio.CommonCode;
import com.dorvanix.listen2myradio.R;

import org.json.JSONObject;

public class FullScreenNewsActivity extends BaseClassActivity {

	private TextView title,dateTextView;
	private TextView fulNewsBodyTextView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this has to precede
		// super.onCreate and setContentView or Android throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_news_layout);
		initViews();
	}

	public void onBackPressed() {
		super.onBackPressed();
		// Replaces the default exit animation with a slide to the right, matching the
		// slide-in-left used when news or gallery screens open detail views.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home (up) arrow is handled like the back key, so both exits animate the same way.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();

		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public int getActionBarTitle() {
		return R.string.title_news;
	}

	private void initViews() {


		CommonCode.getInstance().setCommonColor(this);

		initActionBar();

		title = findViewById(R.id.fullNewsTitleTextView);
		dateTextView = findViewById(R.id.fullNewsDateTextView);
		fulNewsBodyTextView = findViewById(R.id.fulNewsBodyTextView);

		title.setTextColor(Color.WHITE);
		dateTextView.setTextColor(Color.LTGRAY);
		fulNewsBodyTextView.setTextColor(Color.LTGRAY);

		String jsonString = getIntent().getStringExtra("json");
		try {
			JSONObject newsObject = new JSONObject(jsonString);

			title.setText(newsObject.getString(News.post_title));
			// posted_on is in Unix seconds, shown as dd-MM-yyyy like the list's date.
			dateTextView.setText(DateFormat.format("dd-MM-yyyy", Long.parseLong(newsObject.getString(News.posted_on)) * 1000));
			fulNewsBodyTextView.setText(newsObject.getString(News.post_body));

			// Lets the body TextView scroll its own text, so long posts stay readable without an
			// enclosing ScrollView.
			fulNewsBodyTextView.setMovementMethod(new ScrollingMovementMethod());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
